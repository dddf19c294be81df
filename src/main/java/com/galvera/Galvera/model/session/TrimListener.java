/*
 * Receives a trim task's callbacks for one item file and reports back to the session. Readiness is
 * announced when trimming starts and again when it ends, after the trimmed copy has replaced the
 * file at the original path.
 */
package com.galvera.Galvera.model.session;

import com.galvera.Galvera.model.FileUtils;

import java.io.IOException;

final class TrimListener implements TrimCallback {
    final Session session;
    final String path;
    final MergeItem itemType;

    TrimListener(Session session, String path, MergeItem itemType) {
        this.session = session;
        this.path = path;
        this.itemType = itemType;
    }

    @Override
    public final void onTrimStarted() {
        // notifyItemReady empties the queue, so listeners waiting now get the untrimmed path, and
        // the finish call reaches only listeners added later.
        Session.notifyItemReady(session, itemType, path);
    }

    @Override
    public final void onTrimFinished(MergeItem itemType, String newFileName) {
        if (newFileName != null) {
            try {
                FileUtils.deleteFile(path);
                FileUtils.copyFile(newFileName, path);
                session.removeItemFile(itemType, newFileName);
            } catch (IOException e) {
                e.printStackTrace();
                // The original is gone, so the item failed.
                Session.notifyItemFailed(session, this.itemType, e);
                return;
            }
        }
        
        Session.notifyItemReady(session, this.itemType, path);
    }

}
