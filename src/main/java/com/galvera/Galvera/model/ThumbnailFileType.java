/*
 * Names the small and large thumbnail sizes a video can list.
 */
package com.galvera.Galvera.model;

/**
 * Keys of a video's thumbnail_files.
 */
public enum ThumbnailFileType {
    SMALL,
    LARGE
}
