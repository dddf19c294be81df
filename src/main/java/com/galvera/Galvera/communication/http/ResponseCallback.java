/*
 * Common callback of HTTP requests: bytes received so far, an error, or the result.
 */
package com.galvera.Galvera.communication.http;

/**
 * Answer of one request. The sub-interface a callback implements chooses the result's type.
 */
public interface ResponseCallback {
    void onProgress(long currentBytes);

    void onError(Exception exception);

    void onSuccess(Object result);
}
