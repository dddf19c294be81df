/*
 * Sets the trimmer's elapsed and remaining time labels from the position and duration captured
 * when it was built. Each label is written only if its view exists, so a layout without one of
 * them still works.
 */
package com.galvera.Galvera.view.videoplayer.controls;

/**
 * Posted to the UI thread, so the labels are set there.
 */
final class TrimmerTimeLabelUpdater implements Runnable {
    final TrimmerControl owner;
    /**
     * Milliseconds, as the label math divides by 1000.
     */
    final int position;
    final int duration;

    TrimmerTimeLabelUpdater(TrimmerControl trimmer, int pos, int dur) {
        owner = trimmer;
        position = pos;
        duration = dur;
    }

    @Override
    public final void run() {
        if (TrimmerControl.getElapsedTextView(owner) != null) {
            // Integer division truncates, so 125999 ms shows 02:05. Minutes do not wrap into
            // hours: 3725000 ms shows 62:05.
            int minutes = position / 1000 / 60;
            int seconds = position / 1000 % 60;
            String elapsed = String.format("%02d:%02d", minutes, seconds);
            TrimmerControl.getElapsedTextView(owner).setText(elapsed);
        }

        if (TrimmerControl.getLeftTextView(owner) != null)
        {
            // Time left gets a leading minus and is truncated the same way.
            int msLeft = duration - position;
            int minutes = msLeft / 1000 / 60;
            int seconds = msLeft / 1000 % 60;
            String left = String.format("-%02d:%02d", minutes, seconds);
            TrimmerControl.getLeftTextView(owner).setText(left);
        }
    }
}
