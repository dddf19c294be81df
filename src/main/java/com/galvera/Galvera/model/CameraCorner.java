/*
 * Names the four corners where a camera view can sit, and maps loose text onto them.
 */
package com.galvera.Galvera.model;

public enum CameraCorner {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT;

    /**
     * "top_left", "top-left" or "TOP_LEFT"; null for anything else.
     */
    public static CameraCorner fromString(String text) {
        try {
            // The text must not be null, since only an unmatched name is caught and turned into
            // null.
            return valueOf(text.toUpperCase().replace('-', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
