/*
 * Hears which account was logged out.
 */
package com.galvera.Galvera.account;

/**
 * Returns true to be unregistered.
 */
public interface LogoutListener {
    boolean onLogout(Account account);
}
