/*
 * Adds the current account's bearer token, if there is one, to the request and runs it in an
 * HttpRequestTask that answers the callback.
 */
package com.galvera.Galvera.communication.http;

import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.AccountManager;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Starts the request's task on the handler's thread. A signed-in account's token goes with it.
 */
final class RequestRunnable implements Runnable {
    final ResponseCallback callback;
    final HttpUriRequest request;

    RequestRunnable(ResponseCallback callback, HttpUriRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    public final void run() {
        // The account is read when this runs, not when the request was built, so a login in
        // between is picked up.
        Account account = AccountManager.getAccount();
        if (account != null && account.getAccessToken() != null) {
            // Without an account or token, the request goes out with no Authorization header.
            request.setHeader("Authorization", "Bearer " + account.getAccessToken());
        }
        new HttpRequestTask(callback).execute(new HttpUriRequest[] { request });
    }
}
