/*
 * Mutable record of one uploaded file; UploadTask sums its byte counts and saves and restores its
 * fields.
 */
package com.galvera.Galvera.communication.upload;

import com.galvera.Galvera.model.session.MergeItem;

import org.json.JSONObject;

/**
 * One file of an upload: its item, its state and the server's answer once sent.
 */
public final class UploadItem {
    /**
     * UploadTask.toJson calls name() on this, so it must be set before the task is saved.
     */
    public MergeItem type;
    public UploadStatus status = UploadStatus.PENDING;
    public long bytesCompleted;
    public long bytesTotal;
    public JSONObject response;
}
