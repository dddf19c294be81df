package com.galvera.Galvera.communication.http;

/**
 * Receives the result as a Bitmap.
 */
public interface BitmapResponseListener extends ResponseCallback {
}
