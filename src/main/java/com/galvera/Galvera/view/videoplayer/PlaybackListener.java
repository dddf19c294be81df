/*
 * Declares one callback that gives an overlay each new video.
 */
package com.galvera.Galvera.view.videoplayer;

import com.galvera.Galvera.model.Video;

/**
 * An overlay that is handed each video the player is given.
 */
public interface PlaybackListener {
    void setVideo(Video video);
}
