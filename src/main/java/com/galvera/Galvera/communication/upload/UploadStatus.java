/*
 * States of an upload task and of its items, saved with name() and read back with valueOf.
 */
package com.galvera.Galvera.communication.upload;

public enum UploadStatus {
    PENDING,
    UPLOADING,
    COMPLETED,
    FAILED
}
