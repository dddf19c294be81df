/*
 * Names the actions that a bottom-bar button passes to its bar when clicked.
 */
package com.galvera.Galvera.view.videoplayer.controls;

public enum BottomBarAction {
    GALVERA,
    LIKE,
    COMMENT,
    SHARE,
    QUALITY
}
