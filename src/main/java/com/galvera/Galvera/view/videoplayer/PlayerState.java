/*
 * Lists the player states that overlays use to decide whether to show or hide.
 */
package com.galvera.Galvera.view.videoplayer;

public enum PlayerState {
    READY,
    PLAYING,
    PAUSED,
    STOPPED,
    COMPLETED,
    LOADING,
    PREPARING,
    PREPARED,
    BUFFERING,
    SEEKING,
    ERROR
}
