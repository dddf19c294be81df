/*
 * A centred, content-sized overlay with play and pause buttons for the general player: state
 * changes pick which one is visible, and a tap reports an event and then drives the player. The
 * layout's replay button is hidden once and gets no listener. Before acting, a tap sends
 * "pauseButtonPressed" or "playButtonPressed" through EventSender when the player is a
 * ControllablePlayer, so the event goes out before the player call.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.EventSender;
import com.galvera.Galvera.view.videoplayer.ControllablePlayer;
import com.galvera.Galvera.view.videoplayer.ControlOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.PlayerState;

public final class PlayPauseOverlay extends ControlOverlay implements View.OnClickListener {

    private View container;
    private View playButton;
    private View pauseButton;
    private View replayButton;

    public PlayPauseOverlay(Context context) {
        super(context);
        // Unlike the editor overlay, SEEKING and COMPLETED are also handed to the base class's
        // state hiding.
        hideInState(PlayerState.ERROR);
        hideInState(PlayerState.LOADING);
        hideInState(PlayerState.SEEKING);
        hideInState(PlayerState.BUFFERING);
        hideInState(PlayerState.COMPLETED);
        container = inflate(R.layout.galvera_video_control_buttons);
        playButton = container.findViewById(R.id.galveraControlPlayButton);
        pauseButton = container.findViewById(R.id.galveraControlPauseButton);
        replayButton = container.findViewById(R.id.galveraControlReplayButton);
        // Replay never shows here; it has no listener and onStateChanged never touches it.
        replayButton.setVisibility(View.GONE);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(layoutParameters);
    }

    @Override
    public void onStateChanged(GalveraGenericVideoPlayerView player, PlayerState state) {

        switch (state) {
            case READY:
            case STOPPED:
            case PAUSED:
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                break;
            case PLAYING:
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                break;
            // Other states keep whichever button was last shown.
            default:
                break;
        }
        super.onStateChanged(player, state);
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public String getOverlayName() {
        return "playpausebutton";
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by the clicked view, not the player state, so a tap does what its button
        // shows even if the state has moved on.
        if (v == pauseButton) {
            if (player instanceof ControllablePlayer) {
                EventSender.sendEvent((ControllablePlayer)player, "pauseButtonPressed", null);
            }
            player.pause();
        } else if (v == playButton) {
            if (player instanceof ControllablePlayer) {
                EventSender.sendEvent((ControllablePlayer)player, "playButtonPressed", null);
            }
            player.play();
        }
    }
}
