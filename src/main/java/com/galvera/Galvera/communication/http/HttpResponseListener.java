package com.galvera.Galvera.communication.http;

/**
 * Receives the result as a HttpResponse.
 */
public interface HttpResponseListener extends ResponseCallback {
}
