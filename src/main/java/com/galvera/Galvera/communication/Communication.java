/*
 * Sends events to the API as JSON through HttpHelper without reporting the outcome to the caller.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.http.ApiEndpoint;
import com.galvera.Galvera.communication.http.HttpHelper;
import com.galvera.Galvera.communication.http.StringResponseListener;
import com.galvera.Galvera.debug.DebugLog;
import com.galvera.Galvera.model.EventParams;

public final class Communication {
    /**
     * Posts the event's fields as JSON to the API path; a failure is only logged.
     */
    public static void sendEvent(String path, EventParams params) {
        // As a StringResponseListener the reply arrives as a string and is ignored; progress and
        // success do nothing.
        HttpHelper.sendJsonRequest(ApiEndpoint.POST, path, params, new StringResponseListener() {
            @Override
            public void onProgress(long currentBytes) {
            }

            @Override
            public void onError(Exception exception) {
                // A failed event is not sent again; this warning is all that remains of it.
                DebugLog.warning("Couldn't send event to " + path + ": " + exception.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
            }
        });
    }
}
