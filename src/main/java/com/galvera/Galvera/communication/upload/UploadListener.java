/*
 * Callbacks for an UploadTask as a whole and for each of its UploadItems.
 */
package com.galvera.Galvera.communication.upload;

/**
 * Hears an upload and each of its items.
 */
public interface UploadListener {
    void onUploadStarted(UploadTask uploadTask);

    void onUploadSessionReceived(UploadTask uploadTask);

    void onUploadProgress(UploadTask uploadTask);

    void onUploadCompleted(UploadTask uploadTask);

    void onUploadFailed(UploadTask uploadTask, Exception exception);

    void onItemUploadProgress(UploadItem item);

    void onItemUploadCompleted(UploadItem item);

    void onItemUploadFailed(UploadItem item, Exception exception);
}
