/*
 * A full-size overlay for the editor's player that shows at most one of three buttons, play, pause
 * or replay, according to the player state, and acts on a tap by reading the player's current
 * state rather than which button was hit. The constructor builds the three buttons hidden;
 * onStateChanged picks the visible one and then hands the state to the base class; onAttached
 * re-anchors the layout below the overlay named "editorbuttons" when that overlay exists. Replay
 * restarts from the trimmer slider's lower bound or from zero.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.ControlOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;
import com.galvera.Galvera.view.videoplayer.PlayerOverlay;
import com.galvera.Galvera.view.videoplayer.PlayerState;
import com.galvera.Galvera.view.videoplayer.TrimmablePlayer;

public final class EditorPlaybackOverlay extends ControlOverlay implements View.OnClickListener{

	private View container;
	private View playButton;
	private View pauseButton;
	private View replayButton;
	
	public EditorPlaybackOverlay(Context context) {
		super(context);
        // ERROR, LOADING and BUFFERING are handed to the base class's state hiding, on top of the
        // button choice made in onStateChanged.
        hideInState(PlayerState.ERROR);
        hideInState(PlayerState.LOADING);
        hideInState(PlayerState.BUFFERING);

		container = inflate(R.layout.galvera_editor_playback_control);

		playButton = container.findViewById(R.id.galveraControlPlayButton);
		pauseButton = container.findViewById(R.id.galveraControlPauseButton);
		replayButton = container.findViewById(R.id.galveraControlReplayButton);

		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		replayButton.setOnClickListener(this);
		// All three start hidden, so no button shows until the first state change picks one.
		playButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		replayButton.setVisibility(View.GONE);
		// Fills and centres in the parent; onAttached replaces these parameters once the overlay
		// is attached.
		RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(layoutParameters);
	}

	@Override
	public void onStateChanged(GalveraGenericVideoPlayerView player, PlayerState state) {
		
		switch(state) {
		case PAUSED:
		case READY:
		case STOPPED:
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			replayButton.setVisibility(View.GONE);
			break;
		// Buffering and loading show the pause button while the stream stalls, yet onClick has no
		// case for them, so a tap in those states does nothing.
		case BUFFERING:
		case LOADING:
		case PLAYING:
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			replayButton.setVisibility(View.GONE);
			break;
		case COMPLETED:
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			replayButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// The base call runs after the buttons are set for this state.
		super.onStateChanged(player, state);
	}

	@Override
	public void onAttached(GalveraGenericVideoPlayerView player) {
		RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Looked up by name; if it is absent or has no view, the container just fills the player
		// with no BELOW rule.
		PlayerOverlay editorButtons = player.findOverlay("editorbuttons");
		if (editorButtons != null && editorButtons.getView() != null) {
			layoutParameters.addRule(RelativeLayout.BELOW, editorButtons.getView().getId());
		}
		container.setLayoutParams(layoutParameters);
		super.onAttached(player);
	}
	
	/*
	 * PlayerOverlay implementation
	 */

	@Override
	public View getView() {
		return container;
	}

	@Override
	public String getOverlayName() {
		return "editor-playback-buttons";
	}

    @Override
	public void onClick(View v) {
        // The action comes from the player's state, not from which view v was clicked, so a button
        // still visible from an older state does what the current state calls for.
        switch(player.getState()) {
        case PAUSED:
        case READY:
        case STOPPED:
            player.play();
        break;
        case PLAYING:
            player.pause();
            break;
        case COMPLETED:
            // Without an overlay named "trimmer", a tap in the COMPLETED state does nothing at
            // all.
            TrimmerControl trimmerOverlay = (TrimmerControl)player.findOverlay("trimmer");
            if (trimmerOverlay != null) {
                GalveraRangeSlider rangeSlider = trimmerOverlay.rangeSlider;
                // The slider minimum is a fraction of the duration: with minimum 0.25 and a 40000
                // ms video the seek goes to 10000 ms; if the slider is null or the player reports
                // itself trimmed, playback restarts from 0 instead.
                if (rangeSlider != null && !((TrimmablePlayer)player).isTrimmed()) {
                    player.seekTo((int) (rangeSlider.getMinValue() * player.getDuration()));
                } else {
                    player.seekTo(0);
                }
                if (!player.isPlaying()) {
                    player.play();
                }
            }
            break;
        default:
            break;
        }
	}
}
