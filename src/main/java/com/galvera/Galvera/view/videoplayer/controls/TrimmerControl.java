/*
 * Drives a trim editor overlay: a range slider whose value tracks playback and whose min and max
 * handles choose a section, plus trim and undo buttons. Slider callbacks seek the player through
 * seekToFraction, which spaces unforced seeks by the seek interval and holds new ones back until
 * onSeekComplete clears the seeking flag. Drag-start callbacks set ignoreSliderEvents so playback
 * time does not move the slider while the user drags. onStateChanged sizes the minimum selection
 * once the player is PREPARED, startTrim runs a TrimTask whose TrimStateCallback moves the overlay
 * into the trimmed state, and resetTrimmer undoes that.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.model.session.MergeItem;
import com.galvera.Galvera.model.session.Session;
import com.galvera.Galvera.model.session.TrimTask;
import com.galvera.Galvera.view.videoplayer.ControlOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;
import com.galvera.Galvera.view.videoplayer.PlayerState;
import com.galvera.Galvera.view.videoplayer.SliderListener;
import com.galvera.Galvera.view.videoplayer.TrimmablePlayer;

public final class TrimmerControl extends ControlOverlay implements SliderListener {
    private View rootView;

    /**
     * Slider values are fractions of the clip duration, from 0.0 to 1.0.
     */
    GalveraRangeSlider rangeSlider;
    /**
     * Minimum spacing between posted time label updates; lastUpdateTime holds the earliest time
     * the next one may be posted.
     */
    private int updateIntervalMs;
    private long lastUpdateTime;

    private TextView elapsedTextView;
    private TextView leftTextView;
    private ImageButton trimButton;
    private ImageButton undoButton;
    /**
     * True while any handle is dragged; stops onTimeChanged from moving the slider value.
     */
    private boolean ignoreSliderEvents;
    /**
     * Each records whether the last value or min change actually issued a seek, so the matching
     * drag end can skip its forced seek.
     */
    private boolean maxSeekPending;
    private boolean minSeekPending;
    /**
     * Minimum spacing between two unforced seeks.
     */
    private int seekIntervalMs;
    private long lastSeekTime;
    /**
     * Set when a seek is issued and cleared only in onSeekComplete.
     */
    private boolean seeking;

    public TrimmerControl(Context context) {
        super(context);
        this.updateIntervalMs = 500;
        this.seekIntervalMs = 220;
        this.lastSeekTime = 0;

        this.showInState(PlayerState.STOPPED);
        this.showInState(PlayerState.PAUSED);
        rootView = inflate(R.layout.galvera_editor_trimmer);

        rangeSlider = (GalveraRangeSlider) rootView.findViewById(R.id.editorRangeSlider);
        rangeSlider.setAllowMinMaxExceedValue(true);
        rangeSlider.setListener(this);

        elapsedTextView = (TextView) rootView.findViewById(R.id.editorTimeElapsedTextView);
        leftTextView = (TextView) rootView.findViewById(R.id.editorTimeLeftTextView);
        trimButton = (ImageButton) rootView.findViewById(R.id.editorTrimButton);
        trimButton.setOnClickListener(new TrimButtonClickListener(this));
        // The dimmed 0.3 alpha goes with the disabled state here, in updateTrimButtonState and in
        // resetTrimmer.
        trimButton.setEnabled(false);
        trimButton.setAlpha(0.3f);
        undoButton = (ImageButton) rootView.findViewById(R.id.editorUndoTrimButton);
        undoButton.setOnClickListener(new UndoTrimClickListener(this));

        seeking = false;
        ignoreSliderEvents = false;
    }

    // Seeks at most once per seek interval and not while a seek is running, unless forced
    private boolean seekToFraction(float value, boolean force) {
        boolean seeked = false;
        // seeking is cleared only in onSeekComplete. force skips that in-flight check and the
        // 220 ms spacing, so a released handle is always applied.
        if (!seeking || force) {
            if (force || System.currentTimeMillis() >= lastSeekTime + seekIntervalMs) {
                seeked = true;
                seeking = true;
                // For example a value of 0.5 on a 60000 ms clip seeks to 30000 ms.
                player.seekTo((int) (value * player.getDuration()));
                lastSeekTime = System.currentTimeMillis();
            }
        }
        // Callers store this result in the pending flags.
        return seeked;
    }

    private void updateTrimButtonState() {
        boolean activateButton = true;
        // Disabled when the range covers the whole clip, or the minimum selection is the whole
        // clip. Any other combination enables the button.
        if ((rangeSlider.getMaxValue() == 1.0f && rangeSlider.getMinValue() == 0.0f) || rangeSlider.getMinSelection() == 1.0f) {
            activateButton = false;
        }

        // Only touches the button when its state must change, e.g. min 0.1, max 1.0 and a minimum
        // selection of 0.2 enable a disabled button.
        if (trimButton.isEnabled() && !activateButton) {
            trimButton.setEnabled(false);
            trimButton.setAlpha(0.3f);
        } else if (!trimButton.isEnabled() && activateButton) {
            trimButton.setEnabled(true);
            trimButton.setAlpha(1.0f);
        }
    }

    /**
     * Returns the overlay to the untrimmed state: trim button visible but disabled and dimmed,
     * undo hidden.
     */
    public final void resetTrimmer() {
        trimButton.setVisibility(View.VISIBLE);
        trimButton.setAlpha(0.3f);
        trimButton.setEnabled(false);
        undoButton.setVisibility(View.GONE);

        // The path is read before resetVideo, and that path is the one removed from the session as
        // the TRIMMED_VIDEO file; a null path removes nothing.
        String prevVideoPath = ((TrimmablePlayer) player).getCurrentVideoPath();

        ((TrimmablePlayer) player).resetVideo();

        if (prevVideoPath != null) {
            ((TrimmablePlayer) player).getSession().removeItemFile(MergeItem.TRIMMED_VIDEO, prevVideoPath);
        }
    }

    @Override
    public final void onStateChanged(GalveraGenericVideoPlayerView player, PlayerState state) {
        super.onStateChanged(player, state);
        if (state == PlayerState.PREPARED) {
            // Trimming is offered only for clips of at least 10 seconds that are not already
            // trimmed.
            float durationS = (float) player.getDuration() / 1000.0f;
            boolean allowTrimming = durationS >= 10.0f;
            boolean alreadyTrimmed = ((TrimmablePlayer) player).isTrimmed();
            boolean showTrimButton = allowTrimming && !alreadyTrimmed;

            rangeSlider.setShowMinMaxButtons(showTrimButton);
            trimButton.setVisibility(showTrimButton ? View.VISIBLE : View.GONE);
            trimButton.setAlpha(0.3f);

            // The minimum selection covers at least 4.01 seconds but never less than 0.025 of the
            // clip, and is the whole clip when shorter than 4.01 s. Example: 20 s gives 4.01/20 =
            // 0.2005; 200 s gives 0.02005, raised to 0.025; 3 s gives 1.0, which keeps
            // updateTrimButtonState from enabling the button.
            float minLengthValue = 4.01f / durationS;
            float minSelection = (durationS < 4.01f ? 1.0f : (minLengthValue > 0.025f ? Math.min(minLengthValue, 1.0f) : 0.025f));
            rangeSlider.setMinSelection(minSelection);
        }
    }

    @Override
    public final void onTimeChanged(GalveraGenericVideoPlayerView player, int progress, int duration) {
        if (!ignoreSliderEvents) {
            // Progress becomes a fraction, e.g. 15000 of 60000 ms is 0.25. Once playback reaches
            // the max handle, a SelectionEndHandler for the player is posted to the view's queue.
            float progressValue = (float) progress / (float) duration;
            rangeSlider.setValue(progressValue);
            if (progressValue >= rangeSlider.getMaxValue()) {
                TrimmablePlayer trimmablePlayer = (TrimmablePlayer) player;
                rootView.post(new SelectionEndHandler(this, trimmablePlayer));
            }
        }

        // Time labels are refreshed at most once per updateIntervalMs, through a runnable posted
        // to the view, and this runs even while a drag is in progress.
        if (System.currentTimeMillis() >= lastUpdateTime) {
            rootView.post(new TrimmerTimeLabelUpdater(this, progress, duration));
            lastUpdateTime = System.currentTimeMillis() + updateIntervalMs;
        }
    }

    @Override
    public final void onValueDragEnded(GalveraRangeSlider slider) {
        // If the last change during the drag was throttled, the release forces a seek to the final
        // position; if it already seeked there, nothing more is needed.
        if (!maxSeekPending) {
            seekToFraction(slider.getValue(), true);
        }
        ignoreSliderEvents = false;
    }

    @Override
    public final void onValueDragStarted() {
        ignoreSliderEvents = true;
    }

    @Override
    public final void onAttached(GalveraGenericVideoPlayerView player) {
        // Pins the overlay to the bottom of the player at full width and the height of its
        // content.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.setLayoutParams(rootParams);
    }

    @Override
    public final void onValueChanged(GalveraRangeSlider slider) {
        maxSeekPending = seekToFraction(slider.getValue(), false);
    }

    @Override
    public final void onMinDragStarted() {
        // Dragging either range handle pauses playback; dragging the value does not.
        if (player.isPlaying()) {
            player.pause();
        }
        ignoreSliderEvents = true;
    }

    @Override
    public final View getView() {
        return rootView;
    }

    @Override
    public final void onSeekComplete(GalveraGenericVideoPlayerView player) {
        super.onSeekComplete(player);
        // Lets the next unforced seek through seekToFraction.
        seeking = false;
    }

    @Override
    public final void onMinDragEnded(GalveraRangeSlider slider) {
        if (!minSeekPending) {
            seekToFraction(slider.getValue(), true);
        }
        ignoreSliderEvents = false;
    }

    @Override
    public final void onMaxDragStarted() {
        if (player.isPlaying()) {
            player.pause();
        }

        ignoreSliderEvents = true;
    }

    @Override
    public final String getOverlayName() {
        return "trimmer";
    }

    @Override
    public final void onMinValueChanged(GalveraRangeSlider slider) {
        // Moving the min handle also moves the playhead there, so the shown frame is the new
        // start; the button state then follows the new range.
        slider.setValue(slider.getMinValue());
        minSeekPending = seekToFraction(slider.getValue(), false);
        updateTrimButtonState();
    }

    @Override
    public final void onMaxDragEnded() {
        ((TrimmablePlayer) player).replay();
        ignoreSliderEvents = false;
    }

    @Override
    public final void onMaxValueChanged(GalveraRangeSlider slider) {
        // The playhead follows the max handle so the end frame is shown while dragging.
        slider.setValue(slider.getMaxValue());
        seekToFraction(slider.getValue(), false);
        updateTrimButtonState();
    }

    static void startTrim(TrimmerControl control, Session session, MergeItem sourceItem, MergeItem targetItem) {
        // Converts the slider fractions to seconds: on a 60000 ms clip with min 0.25 and max 0.75
        // the trim runs from 15.0 to 45.0. The result arrives in TrimStateCallback.
        double startTime = control.player.getDuration() * control.rangeSlider.getMinValue() / 1000.0f;
        double endTime = control.player.getDuration() * control.rangeSlider.getMaxValue() / 1000.0f;

        new TrimTask(session, sourceItem, targetItem, startTime, endTime, new TrimStateCallback(control)).execute();
    }

    /**
     * Package-level accessors let the listener and callback classes reach private fields.
     */
    static GalveraRangeSlider getRangeSlider(TrimmerControl control) {
        return control.rangeSlider;
    }

    static ImageButton getTrimButton(TrimmerControl control) {
        return control.trimButton;
    }

    static ImageButton getUndoButton(TrimmerControl control) {
        return control.undoButton;
    }

    static TextView getElapsedTextView(TrimmerControl control) {
        return control.elapsedTextView;
    }

    static TextView getLeftTextView(TrimmerControl control) {
        return control.leftTextView;
    }
}
