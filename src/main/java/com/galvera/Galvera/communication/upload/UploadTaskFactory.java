/*
 * Creates the upload record for a session.
 */
package com.galvera.Galvera.communication.upload;

import com.galvera.Galvera.model.session.Session;

public final class UploadTaskFactory {
    /**
     * The upload record of a session; nothing sends it yet.
     */
    public static UploadTask createUploadTask(Session session) {
        // Each call gives a new task, PENDING, with no items and no listeners.
        return new UploadTask();
    }
}
