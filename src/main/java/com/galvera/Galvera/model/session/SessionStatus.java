/*
 * Lifecycle states of a session, from recording through closing to the upload's outcome.
 */
package com.galvera.Galvera.model.session;

public enum SessionStatus {
    NEW,
    RECORDING,
    STOPPED,
    CLOSED,
    UPLOADING,
    UPLOADED,
    UPLOAD_FAILED
}
