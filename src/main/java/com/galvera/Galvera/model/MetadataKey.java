/*
 * Names a video's high- and standard-definition files and its camera file.
 */
package com.galvera.Galvera.model;

/**
 * Keys of a video's video_files and camera_files.
 */
public enum MetadataKey {
    HD_FILE,
    SD_FILE,
    CAMERA_FILE
}
