package com.galvera.Galvera.communication.http;

/**
 * Receives the result as a InputStream.
 */
public interface StreamResponseListener extends ResponseCallback {
}
