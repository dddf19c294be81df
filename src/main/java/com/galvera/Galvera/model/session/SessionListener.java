/*
 * Callbacks for a session's lifecycle, each given the session concerned, so one listener can
 * follow several sessions at once.
 */
package com.galvera.Galvera.model.session;

/**
 * Events of a session's life: opened, recording started and stopped, updated, closed, cleaned.
 */
public interface SessionListener {
    void onOpen(Session session);

    void onRecordingStarted(Session session);

    void onRecordingStopped(Session session);

    void onUpdate(Session session);

    void onClose(Session session);

    void onClean(Session session);
}
