/*
 * Writes the times captured at construction into the timeline's elapsed and remaining labels;
 * TimelineOverlay posts it to the container so the text changes on the UI thread.
 */
package com.galvera.Galvera.view.videoplayer.controls;

final class TimeLabelUpdater implements Runnable{

    final TimelineOverlay owner;
    final int currentMs;
    final int durationMs;

    TimeLabelUpdater(TimelineOverlay owner, int currentMs, int durationMs) {
        this.owner = owner;
        this.currentMs = currentMs;
        this.durationMs = durationMs;
    }

    @Override
    public void run() {

        if (TimelineOverlay.getElapsedLabel(owner) != null) {
            // Integer division truncates: 125999 ms shows as 02:05, and minutes past 99 print in
            // full, so 6000000 ms shows as 100:00.
            int minutes = currentMs / 1000 / 60;
            int seconds = currentMs / 1000 % 60;

            String timestamp = String.format("%02d:%02d", minutes, seconds);

            TimelineOverlay.getElapsedLabel(owner).setText(timestamp);
        }

        if (TimelineOverlay.getLeftLabel(owner) != null) {
            // Remaining time: a 90000 ms duration at 30500 ms leaves 59500 ms, shown as -00:59.
            int left = durationMs - currentMs;

            int leftMinutes = left / 1000 / 60;
            int leftSeconds = left / 1000 % 60;

            String leftTimestamp = String.format("-%02d:%02d", leftMinutes, leftSeconds);
            TimelineOverlay.getLeftLabel(owner).setText(leftTimestamp);
        }

    }
}
