/*
 * A bottom-aligned timeline with a seek slider and elapsed and remaining time labels. Player
 * callbacks move the slider to the playing position unless the user is dragging it, show buffered
 * progress on it, and post label updates at most every 500 ms. Slider callbacks turn the dragged
 * fraction into a seek, throttled so seeks come at least 220 ms apart; if the last attempt of a
 * drag was refused, the drag end retries past the seeking flag but still under the cooldown. The
 * range-handle callbacks from the slider do nothing here.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.ControlOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;
import com.galvera.Galvera.view.videoplayer.PlayerState;
import com.galvera.Galvera.view.videoplayer.SliderListener;

public final class TimelineOverlay extends ControlOverlay implements SliderListener {

    private View container;
    private GalveraRangeSlider slider;
    private TextView elapsedLabel;
    private TextView leftLabel;
    /**
     * Minimum gap between label posts, in ms.
     */
    private int updateIntervalMs = 500;
    /**
     * Wall-clock time before which onTimeChanged skips label updates.
     */
    private long nextUpdateTime;
    private int seekCooldownMs = 220;
    private long lastSeekTime = 0;
    /**
     * Set by every accepted seek and reset in this class only by onDetached; while it is true,
     * onValueChanged's seeks are refused and only the forced seek at drag end can pass.
     */
    private boolean seeking;
    /**
     * Whether the last onValueChanged seek went through; read at drag end.
     */
    private boolean seekAccepted;
    private boolean dragging;

    public TimelineOverlay(Context context) {
        super(context);

        hideInState(PlayerState.ERROR);
        hideInState(PlayerState.LOADING);

        container = inflate(R.layout.galvera_video_timeline);
        slider = (GalveraRangeSlider) container.findViewById(R.id.videoRangeSlider);
        slider.setListener(this);
        elapsedLabel = (TextView)container.findViewById(R.id.videoTimeElapsedTextView);
        leftLabel = (TextView)container.findViewById(R.id.videoTimeLeftTextView);
        seeking = false;
        dragging = false;
    }

    static TextView getElapsedLabel(TimelineOverlay overlay) {
        return overlay.elapsedLabel;
    }

    static TextView getLeftLabel(TimelineOverlay overlay) {
        return overlay.leftLabel;
    }

    private boolean seekTo(float fractionalTime, boolean forceSeek) {

        boolean result = true;

        // A seek passes only if no seek is marked in progress, or it is forced, and 220 ms have
        // passed since the last one; a seek at t=1000 blocks every other until t=1220, forced or
        // not.
        if ((!seeking || forceSeek) && System.currentTimeMillis() >= lastSeekTime + seekCooldownMs) {
            seeking = true;
            // Fraction times duration, truncated: 0.5 of 61001 ms seeks to 30500 ms.
            player.seekTo((int) (player.getDuration() * fractionalTime));
            lastSeekTime = System.currentTimeMillis();
        } else {
            result = false;
        }

        return result;
    }

    /*
     * PlayerListener implementation
     */

    @Override
    public void onProgress(GalveraGenericVideoPlayerView player, int progressPercentage) {
        super.onProgress(player, progressPercentage);
        // A percentage from 0 to 100 is scaled to the slider's 0 to 1 range.
        float fraction = (float) progressPercentage / 100f;
        slider.setStreamProgress(fraction);
    }

    @Override
    public void onTimeChanged(GalveraGenericVideoPlayerView player, int currentMs, int durationMs) {

        if (!dragging) {
            // The division is in float, so a zero duration gives NaN or infinity rather than
            // throwing.
            slider.setValue((float) currentMs / durationMs);
        }

        // Limit how often the timestamp text is updated
        if (System.currentTimeMillis() >= nextUpdateTime) {

            // The runnable carries this call's times, not later ones, and posting it moves the
            // text change onto the view's thread.
            container.post(new TimeLabelUpdater(this, currentMs, durationMs));

            // The next window starts from now, so the labels can lag the playing time by up to 500
            // ms.
            nextUpdateTime = System.currentTimeMillis() + updateIntervalMs;

        }
    }

    /*
     * SliderListener implementation
     */

    @Override
    public void onValueChanged(GalveraRangeSlider slider) {
        seekAccepted = seekTo(slider.getValue(), false);
    }

    @Override
    public void onValueDragEnded(GalveraRangeSlider slider) {
        if (!seekAccepted) {
            // When the last live seek was refused, retry with the final value so the player ends
            // where the handle was released; this call can still be refused by the cooldown.
            seekTo(slider.getValue(), true);
        }
        dragging = false;
    }

    @Override
    public void onValueDragStarted() {
        // Stops onTimeChanged from pulling the handle away from the finger.
        dragging = true;
    }

    @Override
    public void onMinDragEnded(GalveraRangeSlider slider) {
    }

    @Override
    public void onMaxValueChanged(GalveraRangeSlider slider) {
    }

    @Override
    public void onMaxDragStarted() {
    }

    /*
     * PlayerOverlay implementation
     */

    @Override
    public void onAttached(GalveraGenericVideoPlayerView player) {
        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.setLayoutParams(layoutParameters);
    }

    @Override
    public void onDetached(GalveraGenericVideoPlayerView player) {
        super.onDetached(player);
        // Cleared so the next attachment starts with live seeking allowed.
        seeking = false;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public String getOverlayName() {
        return "timeline";
    }

    @Override
    public void onMinDragStarted() {

    }

    @Override
    public void onMaxDragEnded() {

    }

    @Override
    public void onMinValueChanged(GalveraRangeSlider slider) {

    }
}
