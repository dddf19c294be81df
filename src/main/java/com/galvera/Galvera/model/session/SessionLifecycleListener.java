/*
 * Per-session listener that SessionManager attaches first to each session it registers. It keeps
 * the manager's current and fallback pointers and its session map in step with that session.
 */
package com.galvera.Galvera.model.session;

final class SessionLifecycleListener implements SessionListener {
    final Session session;

    SessionLifecycleListener(Session session) {
        this.session = session;
    }

    @Override
    public final void onUpdate(Session changedSession) {
    }

    @Override
    public final void onRecordingStarted(Session changedSession) {
    }

    @Override
    public final void onOpen(Session changedSession) {
    }

    @Override
    public final void onClose(Session changedSession) {
        // Compares the session this listener was created for, not the argument. When that session
        // is current it becomes the fallback and the current pointer is cleared.
        if (this.session == SessionManager.peekCurrentSession()) {
            SessionManager.setFallbackSession(SessionManager.peekCurrentSession());
            SessionManager.clearCurrentSession();
        }
    }

    @Override
    public final void onClean(Session changedSession) {
        // Removes the cleaned session's id from the registry.
        SessionManager.getSessionMap().remove(changedSession.getId());
    }

    @Override
    public final void onRecordingStopped(Session changedSession) {
    }
}
