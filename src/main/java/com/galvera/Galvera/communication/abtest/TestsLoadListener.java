package com.galvera.Galvera.communication.abtest;

import com.galvera.Galvera.communication.http.JsonArrayCallback;
import com.galvera.Galvera.debug.DebugLog;

import java.util.Timer;

import org.json.JSONArray;

final class TestsLoadListener implements JsonArrayCallback {
    TestsLoadListener() {
    }

    @Override
    public final void onProgress(long bytesDownloaded) {
    }

    @Override
    public final void onError(Exception exception) {
        // Gives up after five retries. The count is never reset here, so later failures give up at
        // once. Giving up clears the loading flag, so that a later identity loads.
        if (AbTestManager.getRetryCount() > 4) {
            DebugLog.info("Giving up loading tests after " + AbTestManager.getRetryCount() + " tries");
            AbTestManager.finishLoading();
            return;
        }
        AbTestManager.incrementRetryCount();
        DebugLog.info("Failed to load tests from server, retry in 10 seconds");
        // Cleared before scheduling; otherwise requestTests would skip the retry.
        AbTestManager.finishLoading();
        new Timer().schedule(new TestsRetryTask(this), 10000);
    }

    @Override
    public final void onSuccess(Object result) {
        JSONArray normalizedResult = (JSONArray) result;
        // Cleared before parsing, so listeners may start a new load from onTestsLoaded.
        AbTestManager.finishLoading();
        AbTestManager.parseTests(normalizedResult);
    }
}
