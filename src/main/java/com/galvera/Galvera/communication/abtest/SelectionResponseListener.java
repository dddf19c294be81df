/*
 * Answers a selection post; each failure logs and schedules a SelectionRetryTask that gets this
 * same listener, so a post that keeps failing is retried every 10 s.
 */
package com.galvera.Galvera.communication.abtest;

import com.galvera.Galvera.communication.http.StringResponseListener;
import com.galvera.Galvera.debug.DebugLog;

import java.util.Timer;

/**
 * Answer of a selection post; a failed post is sent again 10 seconds later.
 */
final class SelectionResponseListener implements StringResponseListener {
    final String testId;
    /**
     * Kept with testId so that SelectionRetryTask, which receives this listener, can reach both
     * values.
     */
    final String alternative;

    SelectionResponseListener(String testId, String alternative) {
        this.testId = testId;
        this.alternative = alternative;
    }

    @Override
    public final void onProgress(long bytesDownloaded) {
    }

    @Override
    public final void onError(Exception exception) {
        DebugLog.info("Failed to post selection for " + testId + ", retry in 10 seconds");
        // A new Timer per failure runs its task once after 10000 ms.
        new Timer().schedule(new SelectionRetryTask(this), 10000);
    }

    @Override
    public final void onSuccess(Object result) {
    }
}
