/*
 * Hears the account of a finished login, or the failure that ended it.
 */
package com.galvera.Galvera.account;

/**
 * Both methods return true to be unregistered.
 */
public interface LoginListener {
    boolean onLogin(Account account);

    boolean onError(Exception exception);
}
