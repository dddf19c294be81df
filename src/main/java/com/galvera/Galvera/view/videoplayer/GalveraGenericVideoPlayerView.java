/*
 * Wraps one MediaPlayer, made on the first setSource and reset on later ones, whose picture goes
 * to a full-size SurfaceView under the overlays. Every state change goes through setState so each
 * overlay hears it. Requests made before onPrepared are held in playWhenPrepared,
 * pauseWhenPrepared and pendingSeekMs and applied there. The surface comes and goes on its own;
 * its holder is kept and attached to the player whenever both exist.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.config.AppConfig;
import com.galvera.Galvera.debug.DebugLog;

import java.util.ArrayList;

/**
 * Plays one video source on a MediaPlayer into a SurfaceView, with overlays laid over it. The
 * overlays hear of its state changes, time (every 250 ms while playing), buffering, seeks and size
 * changes. A play, pause or seek asked for while loading happens once the source is prepared.
 */
public class GalveraGenericVideoPlayerView extends RelativeLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
    private final SurfaceView surfaceView;
    private final ArrayList<PlayerOverlay> overlays = new ArrayList<PlayerOverlay>();
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private PlayerState state = PlayerState.READY;
    /**
     * The state to return to when a seek completes; a run of seeks keeps the one saved by the
     * first.
     */
    private PlayerState stateBeforeSeek;
    /**
     * False while loading and after an error; the getters then give 0 or false instead of calling
     * the MediaPlayer.
     */
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean pauseWhenPrepared;
    /**
     * 0 means no queued seek, so a queued seek to 0 ms is not replayed in onPrepared.
     */
    private int pendingSeekMs;

    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker stops itself once playback stops, and play restarts it.
            if (isPlaying()) {
                for (PlayerOverlay overlay : overlays) {
                    overlay.onTimeChanged(GalveraGenericVideoPlayerView.this, getCurrentPosition(), getDuration());
                }
                // Reposting every 250 ms gives overlays four time updates a second while playing.
                AppConfig.getHandler().postDelayed(this, 250);
            }
        }
    };

    public GalveraGenericVideoPlayerView(Context context) {
        this(context, null);
    }

    public GalveraGenericVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // The surface is added first so overlay views added later draw above it.
        addView(surfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    protected final void addOverlay(PlayerOverlay overlay) {
        // The player is set before onAttached so the overlay can already use it there.
        overlay.player = this;
        overlays.add(overlay);
        overlay.onAttached(this);
        if (overlay.getView() != null) {
            addView(overlay.getView());
        }
        overlay.updateView();
    }

    protected final ArrayList<PlayerOverlay> getOverlays() {
        return overlays;
    }

    public final PlayerOverlay findOverlay(String name) {
        for (PlayerOverlay overlay : overlays) {
            // The first overlay with that name wins; null when none matches.
            if (name.equals(overlay.getOverlayName())) {
                return overlay;
            }
        }
        return null;
    }

    public final PlayerState getState() {
        return state;
    }

    protected final void setState(PlayerState newState) {
        state = newState;
        for (PlayerOverlay overlay : overlays) {
            overlay.onStateChanged(this, newState);
        }
    }

    /**
     * Loads the source (a URL); the player is LOADING until it is prepared, or ERROR.
     */
    public final void setSource(String url) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
        } else {
            // reset returns the existing player to its idle state so a new data source can be set.
            mediaPlayer.reset();
        }
        // Queued requests belonged to the old source and are dropped.
        prepared = false;
        playWhenPrepared = false;
        pauseWhenPrepared = false;
        pendingSeekMs = 0;
        // The holder may still be null here; surfaceCreated attaches it later.
        mediaPlayer.setDisplay(surfaceHolder);
        setState(PlayerState.LOADING);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            DebugLog.warning("Can't play " + url + ": " + e);
            setState(PlayerState.ERROR);
        }
    }

    public final void play() {
        if (!prepared) {
            // onPrepared calls play again once the source is ready.
            playWhenPrepared = true;
            return;
        }
        mediaPlayer.start();
        setState(PlayerState.PLAYING);
        // Removing first keeps a second play from starting a second ticker chain.
        AppConfig.getHandler().removeCallbacks(timeTicker);
        AppConfig.getHandler().post(timeTicker);
    }

    public final void pause() {
        playWhenPrepared = false;
        // Before preparation the pause is remembered, so the source opens PAUSED instead of READY;
        // after it, the flag is just cleared.
        pauseWhenPrepared = !prepared;
        if (isPlaying()) {
            mediaPlayer.pause();
            setState(PlayerState.PAUSED);
        }
    }

    public final void stop() {
        playWhenPrepared = false;
        if (isPlaying()) {
            // Playback is paused, not stopped, so the MediaPlayer stays prepared and can go on
            // from the same position.
            mediaPlayer.pause();
        }
        setState(PlayerState.STOPPED);
    }

    /**
     * The player is SEEKING until the seek completes, then back in its former state.
     */
    public final void seekTo(int ms) {
        if (!prepared) {
            pendingSeekMs = ms;
        } else {
            // A seek during a seek keeps the first saved state, so it returns to e.g. PLAYING
            // rather than SEEKING.
            if (state != PlayerState.SEEKING) {
                stateBeforeSeek = state;
            }
            setState(PlayerState.SEEKING);
        }
        // Overlays hear of every seek, queued or not.
        for (PlayerOverlay overlay : overlays) {
            overlay.onSeek(ms);
        }
        if (prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    public final int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public final int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public final boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public final void setZOrderMediaOverlay(boolean isMediaOverlay) {
        surfaceView.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * A control was used. The generic player has nothing to do on it.
     */
    public void onUserInteraction() {
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        prepared = true;
        setState(PlayerState.PREPARED);
        // The queued seek goes before play so playback starts there; e.g. a quality change resumes
        // at the old position.
        if (pendingSeekMs > 0) {
            mediaPlayer.seekTo(pendingSeekMs);
        }
        if (playWhenPrepared) {
            play();
        } else {
            setState(pauseWhenPrepared ? PlayerState.PAUSED : PlayerState.READY);
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // The ticker is not stopped here; it ends at its next run, when isPlaying turns false.
        setState(PlayerState.COMPLETED);
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        DebugLog.warning("Media error " + what + " " + extra);
        // Marking the player unprepared makes play, seek and the getters treat it as loading until
        // the next setSource.
        prepared = false;
        setState(PlayerState.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        for (PlayerOverlay overlay : overlays) {
            overlay.onSeekComplete(this);
        }
        // Only a seek still in progress returns to the saved state; a state set meanwhile, such as
        // ERROR, is kept.
        if (state == PlayerState.SEEKING) {
            setState(stateBeforeSeek);
        }
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (PlayerOverlay overlay : overlays) {
            overlay.onProgress(this, percent);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        for (PlayerOverlay overlay : overlays) {
            overlay.relayout();
        }
    }

    /**
     * A hidden player (or one in a hidden overlay) pauses.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Both INVISIBLE and GONE pause; becoming visible again does not resume.
        if (visibility != View.VISIBLE) {
            pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (PlayerOverlay overlay : overlays) {
            overlay.onDetached(this);
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            // A player made before the surface existed gets its display now.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // The display is detached so the player no longer draws to a surface that is gone.
            mediaPlayer.setDisplay(null);
        }
    }
}
