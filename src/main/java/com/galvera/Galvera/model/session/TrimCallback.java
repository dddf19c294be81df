/*
 * Implemented by TrimTask callers; all three methods run on the main thread, as TrimTask calls
 * them from onPreExecute and onPostExecute.
 */
package com.galvera.Galvera.model.session;

/**
 * Hears a TrimTask: it starts, then either finishes with the target item's new file or fails.
 * Start and failure may be left unheard.
 */
public interface TrimCallback {
    default void onTrimStarted() {
    }

    void onTrimFinished(MergeItem itemType, String path);

    default void onTrimFailed() {
    }
}
