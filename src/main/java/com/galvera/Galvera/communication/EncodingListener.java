/*
 * Callback that Encoder posts to on the main thread when an item's recording starts and when the
 * encoder stops.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.encoding.Encoder;

/**
 * Hears an encoder: recording started, and the encoder stopped.
 */
public interface EncodingListener {
    void startRecording();

    void onEncodingStopped(Encoder encoder);
}
