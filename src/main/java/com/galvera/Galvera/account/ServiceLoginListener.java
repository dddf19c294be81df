/*
 * Waits for a login and then re-runs the connection check for the same service and callback; both
 * methods return true, so it is removed after its first call.
 */
package com.galvera.Galvera.account;

/**
 * Checks the service connection again once the login that it waited for is done.
 */
final class ServiceLoginListener implements LoginListener {
    final String service;
    final AuthCallback callback;

    ServiceLoginListener(String service, AuthCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final boolean onLogin(Account account) {
        AccountManager.checkServiceConnection(service, callback);
        return true;
    }

    @Override
    public final boolean onError(Exception exception) {
        // No check runs after a failed login; the callback gets the login's exception directly.
        callback.onError(exception);
        return true;
    }
}
