/*
 * Timer task that resends the test id and alternative held by its SelectionResponseListener, using
 * the same path and URL as the first post.
 */
package com.galvera.Galvera.communication.abtest;

import java.util.TimerTask;

final class SelectionRetryTask extends TimerTask {
    final SelectionResponseListener selection;

    SelectionRetryTask(SelectionResponseListener selectionResponseListener) {
        this.selection = selectionResponseListener;
    }

    @Override
    public final void run() {
        AbTestManager.sendSelection(this.selection.testId, this.selection.alternative);
    }
}
