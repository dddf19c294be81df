/*
 * Declares two overlay callbacks: one for a cleared video and one for a new quality.
 */
package com.galvera.Galvera.view.videoplayer;

import com.galvera.Galvera.model.MetadataKey;

/**
 * An overlay that hears when the player's video is cleared and when its quality changes.
 */
public interface VideoListener {
    void onVideoCleared();

    void onQualityChanged(MetadataKey quality);
}
