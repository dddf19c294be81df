/*
 * Told that a connection succeeded, or given the error that stopped it.
 */
package com.galvera.Galvera.account;

public interface AuthCallback {
    void onConnected();

    void onError(Exception exception);
}
