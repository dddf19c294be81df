package com.galvera.Galvera.communication.http;

/**
 * Receives the result as a String.
 */
public interface StringResponseListener extends ResponseCallback {
}
