/*
 * Plays a separate microphone audio track beside the video with its own MediaPlayer, shown as a
 * draggable avatar button that snaps to one of the player's four corners. setVideo rebuilds the
 * media player and the avatar views for each video, or hides the overlay when the video has no
 * microphone URL. Player callbacks keep the audio in step: state changes start, pause or stop it,
 * seeks are forwarded, and time updates re-seek it when it drifts. Taps toggle the track between
 * the avatar and a placeholder view, and touch events drag the container and settle it in the
 * nearest corner; the static accessors let the helper classes reach the private player and corner.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.debug.DebugLog;
import com.galvera.Galvera.model.CameraCorner;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.view.GalveraImageButton;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.PlaybackListener;
import com.galvera.Galvera.view.videoplayer.PlayerOverlay;
import com.galvera.Galvera.view.videoplayer.PlayerState;

import java.io.IOException;

public final class MicrophoneOverlay extends PlayerOverlay implements View.OnClickListener, View.OnTouchListener, PlaybackListener{


    /**
     * Private
     */
	private MediaPlayer mediaPlayer;
    private RelativeLayout container;
    private GalveraImageButton microphoneButton;
    private View showAvatarView;
    /**
     * The corner the container last snapped to; it is kept across videos and re-applied by
     * setVideo, relayout and the delayed PositionResetTask.
     */
    private CameraCorner position = CameraCorner.TOP_LEFT;
    /**
     * When false, the audio is left out of the sync, seek and state handling, and the placeholder
     * view is shown instead of the avatar.
     */
    private boolean micOn = true;
    /**
     * Distance from the touch point to the container's origin at ACTION_DOWN, so during a drag the
     * finger stays on the same spot of the button.
     */
    private float dragOffsetX = 0;
    private float dragOffsetY = 0;
    /**
     * Container position at ACTION_DOWN, used on release to measure how far it moved.
     */
    private float startX = 0;
    private float startY = 0;
    private Video video;
    /**
     * Set on a release that moved more than 5 dp; onClick reads it to ignore the tap that ends a
     * drag.
     */
    private boolean dragged = false;


    static MediaPlayer getMediaPlayer(MicrophoneOverlay overlay) {
        return overlay.mediaPlayer;
    }

    static void applyPosition(MicrophoneOverlay overlay, CameraCorner targetPosition) {
        overlay.positionAt(targetPosition);
    }

    static CameraCorner getPosition(MicrophoneOverlay overlay) {
        return overlay.position;
    }

    /**
     * Corners come from the player's and container's current sizes: for a 1080x1920 player and a
     * 250x250 container, BOTTOM_RIGHT places it at 830,1670, while if both sizes are still zero
     * every corner lands at 0,0.
     */
    private void positionAt(CameraCorner targetPosition) {
        switch (targetPosition) {
            case BOTTOM_LEFT:
                container.setX(0);
                container.setY(getPlayer().getHeight() - container.getHeight());
                break;
            case BOTTOM_RIGHT:
                container.setX(getPlayer().getWidth() - container.getWidth());
                container.setY(getPlayer().getHeight() - container.getHeight());
                break;
            case TOP_LEFT:
                container.setX(0);
                container.setY(0);
                break;
            case TOP_RIGHT:
                container.setX(getPlayer().getWidth() - container.getWidth());
                container.setY(0);
                break;
            default:
                break;

        }
        // Recorded so later relayouts and PositionResetTask re-apply the same corner after sizes
        // change.
        position = targetPosition;
    }



    /**
     * Public
     */

	public MicrophoneOverlay(Context context) {
		super(context);
		// Hidden once the video completes, through the base class's state hiding.
		hideInState(PlayerState.COMPLETED);
		// Created empty; setVideo fills it and onAttached sizes it.
		container = new RelativeLayout(context);
	}

    @Override
    public void setVideo(Video video) {
        this.video = video;
        // A new video plays its own track in its own layout: the last one's are let go.
        container.removeAllViews();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        // Just hiding microphone if none available.
        if (video.microphoneUrl != null && video.microphoneUrl.length() > 0) {
            show();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(context, Uri.parse(video.microphoneUrl));
                // Preparation runs in the background, and the listener registered next starts the
                // track when it completes, whatever the video's state is then; any failure here is
                // only printed.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MicrophonePreparedListener(this));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The avatar layout is inflated anew each time because the container was emptied
            // above; both views get the same click and touch handlers, so either can be tapped or
            // dragged.
            container.addView(inflate(R.layout.galvera_video_microphone));
            microphoneButton = (GalveraImageButton) container.findViewById(R.id.galveraMicrophoneAvatar);
            showAvatarView = container.findViewById(R.id.galveraShowMicrophoneAvatar);

            microphoneButton.setOnClickListener(this);
            showAvatarView.setOnClickListener(this);
            microphoneButton.setOnTouchListener(this);
            showAvatarView.setOnTouchListener(this);
            // The image comes from the video's user, so video.user must be non-null here.
            microphoneButton.setNormalStateUrl(video.user.avatarUrl);

            // Re-applies the remembered corner to the new views.
            positionAt(position);

        } else {
            // Without a microphone URL mediaPlayer stays null, which turns the other handlers here
            // into no-ops.
            hide();
        }
    }

    @Override
    public void onTimeChanged(GalveraGenericVideoPlayerView player,
                              int currentMs, int durationMs) {
        // Are we still in sync?
        if (mediaPlayer != null && micOn && mediaPlayer.isPlaying()) {
            // A drift over 300 ms either way re-seeks the audio to the reported time: video at
            // 5000 ms and audio at 4600 ms re-seeks, audio at 4800 ms does not.
            if (Math.abs(player.getCurrentPosition() - mediaPlayer.getCurrentPosition()) > 300) {
                DebugLog.log("Out of sync!");
                mediaPlayer.seekTo(currentMs);
            }
        }
    }

    @Override
    public void onStateChanged(GalveraGenericVideoPlayerView player, PlayerState state) {
        if (mediaPlayer != null && micOn) {
            // Other states, such as buffering or completion, leave the audio as it is.
            if (state == PlayerState.PAUSED) {
                mediaPlayer.pause();
            } else if (state == PlayerState.PLAYING) {
                mediaPlayer.start();
            } else if(state == PlayerState.STOPPED) {
                mediaPlayer.stop();
            }
        }
        super.onStateChanged(player, state);
    }


	@Override
	public void onSeek(int seekTime) {
        // Seeks made while the mic is off are dropped; turning it on during playback re-seeks to
        // the video's position.
        if (mediaPlayer != null && micOn) {
            mediaPlayer.seekTo(seekTime);
        }
	}

	@Override
	public void onAttached(GalveraGenericVideoPlayerView player) {
        // A fixed 250 by 250 pixel box, placed below the "editorbuttons" overlay when one exists.
        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(250, 250);
        PlayerOverlay editorButtons = player.findOverlay("editorbuttons");
        if (editorButtons != null && editorButtons.getView() != null) {
            layoutParameters.addRule(RelativeLayout.BELOW, editorButtons.getView().getId());
        }
        container.setLayoutParams(layoutParameters);
	}

	/*
	 *	PlayerOverlay implementation
	 */
	
	@Override
	public View getView() {
		return container;
	}

	@Override
	public String getOverlayName() {
		return "microphone";
	}

    @Override
    public void relayout() {
        // Re-snaps to the stored corner so the container follows changes in player size.
        positionAt(position);
    }

    @Override
    public void onClick(View v) {
        // A click that ends a drag is ignored, as is any click when there is no microphone track.
        if (mediaPlayer != null && !dragged) {
            boolean wantToBeOn = !micOn;
            // Toggle microphone
            if (wantToBeOn) {
                // Turning on while the video is paused only swaps the views; the audio then starts
                // with the next PLAYING state.
                if (getPlayer().isPlaying()) {
                    mediaPlayer.start();
                    mediaPlayer.seekTo(getPlayer().getCurrentPosition());
                }
                microphoneButton.setVisibility(View.VISIBLE);
                showAvatarView.setVisibility(View.GONE);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                microphoneButton.setVisibility(View.GONE);
                showAvatarView.setVisibility(View.VISIBLE);
            }
            container.requestLayout();
            container.invalidate();
            micOn = wantToBeOn;
            // The corner is re-applied 50 ms later, after the swapped view has been laid out, so
            // right and bottom corners use the container's new size.
            container.postDelayed(new PositionResetTask(this), 50);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (mediaPlayer != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Offsets mix raw screen coordinates with the container's position in its
                    // parent, so in ACTION_MOVE the container moves by the same amount as the
                    // finger.
                    dragOffsetX = event.getRawX() - container.getX();
                    dragOffsetY = event.getRawY() - container.getY();
                    startX = container.getX();
                    startY = container.getY();
                    dragged = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    container.setY(event.getRawY() - dragOffsetY);
                    container.setX(event.getRawX() - dragOffsetX);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    float x = startX - container.getX();
                    float y = startY - container.getY();
                    // Movement is turned from pixels to dp by dividing by densityDpi/160: at 480
                    // dpi a 30 px move is 10 dp and counts as a drag, while 12 px (4 dp) stays a
                    // tap.
                    float distance = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)) / ((float)context.getResources().getDisplayMetrics().densityDpi / 160f);
                    if (distance > 5) {
                        dragged = true;
                    }

                    // The container's centre, compared with the player's mid-lines, picks the
                    // corner; a centre exactly on a mid-line goes right or bottom.
                    float centerX = container.getX() + (container.getWidth() / 2);
                    float centerY = container.getY() + (container.getHeight() / 2);

                    float halfWidth = (float) (getPlayer().getWidth() / 2);
                    float halfHeight = (float) (getPlayer().getHeight() / 2);

                    // Top left
                    if (centerX < halfWidth) {
                        if (centerY < halfHeight) {
                            positionAt(CameraCorner.TOP_LEFT);
                        // Bottom left
                        } else {
                            positionAt(CameraCorner.BOTTOM_LEFT);
                        }
                    // Right
                    } else {
                        // Top right
                        if (centerY < halfHeight) {
                            positionAt(CameraCorner.TOP_RIGHT);
                        // Bottom right
                        } else {
                            positionAt(CameraCorner.BOTTOM_RIGHT);
                        }
                    }

                    break;
            }
            // Returning false lets the view go on to handle the event, so the click listener still
            // fires on release; with no media player the event is consumed and no click follows.
            return false;
        }
        return true;
    }
}
