/*
 * Runnable that ends playback at the end of the selection. It reads the start fraction through
 * TrimmerControl's static accessor when it runs, not when it is posted, so a handle moved in
 * between is used.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import com.galvera.Galvera.view.videoplayer.TrimmablePlayer;

/**
 * Posted to the UI thread when playback reaches the end of the trimmer's selection: playback
 * pauses and goes back to the selection's start, so the next play shows the selection again.
 */
final class SelectionEndHandler implements Runnable {
    final TrimmerControl owner;
    final TrimmablePlayer player;

    SelectionEndHandler(TrimmerControl trimmer, TrimmablePlayer player) {
        owner = trimmer;
        this.player = player;
    }

    @Override
    public final void run() {
        // One handler is posted on each time change past the end; only the first finds it playing.
        if (player.isPlaying()) {
            player.pause();
            // A start of 0.2 on a 50000 ms video seeks to 10000.
            player.seekTo((int) (TrimmerControl.getRangeSlider(owner).getMinValue() * player.getDuration()));
        }
    }
}
