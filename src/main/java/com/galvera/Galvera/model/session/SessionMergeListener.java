package com.galvera.Galvera.model.session;

import com.galvera.Galvera.model.FileUtils;

/**
 * Clears the fetching flag, then consolidates the item and trims it using the path that
 * consolidation returns rather than the merged path. The merged file has then served its use and
 * is removed, so a later ask merges slot 0 with newer recordings.
 */
final class SessionMergeListener implements ItemMergeListener {
    final Session session;

    SessionMergeListener(Session session) {
        this.session = session;
    }

    @Override
    public final void onItemReady(MergeItem mergeItem, String mergedPath) {
        Session.getItemFetching(this.session).put(mergeItem, false);
        String consolidatedPath = Session.consolidateItemStatic(this.session, mergeItem, mergedPath);
        FileUtils.deleteFile(mergedPath);
        Session.trimItemStatic(this.session, mergeItem, consolidatedPath);
    }

    @Override
    public final void onItemFailed(MergeItem mergeItem, Exception error) {
        Session.notifyItemFailed(this.session, mergeItem, error);
    }
}
