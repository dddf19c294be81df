/*
 * Re-applies the microphone overlay's stored corner when run; onClick posts it with a 50 ms delay
 * after toggling the mic.
 */
package com.galvera.Galvera.view.videoplayer.controls;

final class PositionResetTask implements Runnable {

    final MicrophoneOverlay overlay;

    PositionResetTask(MicrophoneOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        MicrophoneOverlay.applyPosition(overlay, MicrophoneOverlay.getPosition(overlay));
    }
}
