package com.galvera.Galvera.communication.http;

/**
 * Receives the result as a JSONObject.
 */
public interface JsonCallback extends ResponseCallback {
}
