package com.galvera.Galvera.communication.http;

/**
 * Receives the result as a JSONArray.
 */
public interface JsonArrayCallback extends ResponseCallback {
}
