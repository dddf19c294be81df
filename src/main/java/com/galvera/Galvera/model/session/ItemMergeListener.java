/*
 * Receives a MergeTask's outcome on the main thread: the merged path or the exception.
 */
package com.galvera.Galvera.model.session;

/**
 * Hears when an item's file is ready, or why it could not be made.
 */
public interface ItemMergeListener {
    void onItemReady(MergeItem item, String path);

    void onItemFailed(MergeItem item, Exception exception);
}
