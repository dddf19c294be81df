/*
 * Starts the overlay's microphone track once its MediaPlayer finishes preparing, reaching the
 * player through the overlay rather than the callback argument.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.media.MediaPlayer;

final class MicrophonePreparedListener implements MediaPlayer.OnPreparedListener {

    final MicrophoneOverlay overlay;

    MicrophonePreparedListener(MicrophoneOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        MicrophoneOverlay.getMediaPlayer(overlay).start();
    }
}
