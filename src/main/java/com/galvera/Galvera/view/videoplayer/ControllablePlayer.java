/*
 * Adds the viewer's fixed set of overlays to the generic player and tracks the current Video and
 * quality. A change of video or quality reloads the source URL for that quality and tells the
 * overlays that listen for videos.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;

import com.galvera.Galvera.model.MetadataKey;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.view.videoplayer.controls.BottomBarControl;
import com.galvera.Galvera.view.videoplayer.controls.ErrorOverlay;
import com.galvera.Galvera.view.videoplayer.controls.FaceCamOverlay;
import com.galvera.Galvera.view.videoplayer.controls.HeaderOverlay;
import com.galvera.Galvera.view.videoplayer.controls.LoadingOverlay;
import com.galvera.Galvera.view.videoplayer.controls.MicrophoneOverlay;
import com.galvera.Galvera.view.videoplayer.controls.PlayPauseOverlay;
import com.galvera.Galvera.view.videoplayer.controls.TimelineOverlay;
import com.galvera.Galvera.view.videoplayer.controls.VideoListController;

/**
 * The viewer's player: it holds its own controls and plays a Video in the chosen quality.
 */
public class ControllablePlayer extends GalveraGenericVideoPlayerView {
    public static final MetadataKey QUALITY_HD = MetadataKey.HD_FILE;
    public static final MetadataKey QUALITY_SD = MetadataKey.SD_FILE;

    /**
     * HD is used until setQuality is called.
     */
    private MetadataKey quality = QUALITY_HD;
    private Video video;

    public ControllablePlayer(Context context) {
        super(context);
        // The header lays itself out below the bottom bar, so the bar comes first.
        addOverlay(new BottomBarControl(context));
        addOverlay(new HeaderOverlay(context));
        addOverlay(new PlayPauseOverlay(context));
        addOverlay(new TimelineOverlay(context));
        addOverlay(new LoadingOverlay(context));
        addOverlay(new ErrorOverlay(context));
        addOverlay(new FaceCamOverlay(context));
        addOverlay(new MicrophoneOverlay(context));
        addOverlay(new VideoListController(context));
    }

    public final Video getVideo() {
        return video;
    }

    public final MetadataKey getQuality() {
        return quality;
    }

    /**
     * Plays the current video in the new quality from where it was; a paused one stays paused.
     */
    public final void setQuality(MetadataKey quality) {
        this.quality = quality;
        for (PlayerOverlay overlay : getOverlays()) {
            // Overlays hear of the new quality even when no video is loaded.
            if (overlay instanceof VideoListener) {
                ((VideoListener) overlay).onQualityChanged(quality);
            }
        }
        if (video != null) {
            // Position and play state are read before setSource, since reloading makes them read
            // as zero and LOADING.
            int position = getCurrentPosition();
            boolean playing = isPlaying();
            boolean paused = getState() == PlayerState.PAUSED;
            setSource(video.getVideoUrl(quality));
            // The player isn't prepared yet, so this seek and the play or pause below are queued
            // until onPrepared.
            seekTo(position);
            if (playing) {
                play();
            } else if (paused) {
                pause();
            }
        }
    }

    /**
     * Hands the video to the overlays once the old source is gone, so that they start with it, and
     * plays it.
     */
    public final void setVideo(Video video) {
        // The new source loads before overlays are told, and this.video still holds the old video
        // during the loop, so onVideoCleared fires only when a video was set before.
        setSource(video.getVideoUrl(quality));
        for (PlayerOverlay overlay : getOverlays()) {
            if (this.video != null && overlay instanceof VideoListener) {
                ((VideoListener) overlay).onVideoCleared();
            }
            if (overlay instanceof PlaybackListener) {
                ((PlaybackListener) overlay).setVideo(video);
            }
        }
        this.video = video;
        // play is queued until the new source is prepared.
        play();
    }
}
