/*
 * Answers a conversion post; each failure logs and schedules a ConversionRetryTask that gets this
 * same listener, so a post that keeps failing is retried every 10 s.
 */
package com.galvera.Galvera.communication.abtest;

import com.galvera.Galvera.communication.http.StringResponseListener;
import com.galvera.Galvera.debug.DebugLog;

import java.util.Timer;

/**
 * Answer of a conversion post; a failed post is sent again 10 seconds later.
 */
final class ConversionResponseListener implements StringResponseListener {
    final String testId;

    ConversionResponseListener(String testId) {
        this.testId = testId;
    }

    @Override
    public final void onProgress(long bytesDownloaded) {
    }

    @Override
    public final void onError(Exception exception) {
        DebugLog.info("Failed to post conversion for " + testId + ", retry in 10 seconds");
        // A new Timer per failure runs its task once after 10000 ms.
        new Timer().schedule(new ConversionRetryTask(this), 10000);
    }

    @Override
    public final void onSuccess(Object result) {
    }
}
