package com.galvera.Galvera.model.session;

/**
 * Clears the fetching flag, then consolidates the item and trims it using the path that
 * consolidation returns rather than the merged path.
 */
final class SessionMergeListener implements ItemMergeListener {
    final Session session;

    SessionMergeListener(Session session) {
        this.session = session;
    }

    @Override // com.galvera.Galvera.model.session.ItemMergeListener
    public final void onItemReady(MergeItem mergeItem, String mergedPath) {
        Session.getItemFetching(this.session).put(mergeItem, false);
        String logMessage = "Completed item merge task: " + mergedPath;
        String consolidatedPath = Session.consolidateItemStatic(this.session, mergeItem, mergedPath);
        Session.trimItemStatic(this.session, mergeItem, consolidatedPath);
    }

    @Override // com.galvera.Galvera.model.session.ItemMergeListener
    public final void onItemFailed(MergeItem mergeItem, Exception error) {
        Session.notifyItemFailed(this.session, mergeItem, error);
    }
}
