/*
 * Keeps a registry of sessions by id plus a current and a fallback session, all in static state.
 * Sessions enter through createSession or loadSessionsFromDisk, and both go through
 * registerSession, which attaches the lifecycle listener and every shared listener.
 * getActiveSession prefers the current session and otherwise returns the last session that was
 * closed while current, so callers such as getItemPath still find a session between recordings.
 */
package com.galvera.Galvera.model.session;

import com.galvera.Galvera.model.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class SessionManager {
    private static Session currentSession;
    private static Session fallbackSession;
    private static ArrayList listeners = new ArrayList();
    private static HashMap sessions = new HashMap();

    public static String getItemPath(MergeItem mergeItem) {
        // Requires a current or fallback session; with neither, the call fails on null.
        return getActiveSession().getCopiedVideoFile(mergeItem, 0);
    }

    public static void addListener(SessionListener sessionListener) {
        // The listener joins the shared list for future sessions and is added to every existing
        // one. Adding the same listener twice keeps it twice in the list.
        listeners.add(sessionListener);
        Iterator it = getAllSessions().iterator();
        while (it.hasNext()) {
            ((Session) it.next()).addSessionListener(sessionListener);
        }
    }

    static Session peekCurrentSession() {
        return currentSession;
    }

    protected static String getSessionsDirectory() {
        return FileUtils.getSessionsRoot();
    }

    static HashMap getSessionMap() {
        return sessions;
    }

    /**
     * The lifecycle listener is attached first. An id already in the map is replaced by the new
     * session object.
     */
    private static void registerSession(Session session) {
        session.addSessionListener(new SessionLifecycleListener(session));
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            session.addSessionListener((SessionListener) it.next());
        }
        sessions.put(session.getId(), session);
    }

    static Session setFallbackSession(Session session) {
        fallbackSession = session;
        return session;
    }

    public static void removeListener(SessionListener sessionListener) {
        listeners.remove(sessionListener);
        Iterator it = getAllSessions().iterator();
        while (it.hasNext()) {
            ((Session) it.next()).removeSessionListener(sessionListener);
        }
    }

    public static Session getCurrentSession() {
        return currentSession;
    }

    public static Session getActiveSession() {
        return currentSession != null ? currentSession : fallbackSession;
    }

    public static Session createSession() {
        Session newSession;
        if (currentSession != null) {
            // Closing happens before the fallback check, so the fallback examined next may be the
            // session just closed.
            currentSession.close();
        }
        if (fallbackSession != null && !fallbackSession.isPersisted()) {
            // Only a fallback that was never persisted is cleaned; a persisted one stays as the
            // fallback.
            fallbackSession.clean();
        }
        newSession = new Session();
        registerSession(newSession);
        currentSession = newSession;
        // onOpen goes only to the shared listeners, after the session has been registered and made
        // current.
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((SessionListener) it.next()).onOpen(newSession);
        }
        return newSession;
    }

    public static Session getSession(String sessionId) {
        return (Session) sessions.get(sessionId);
    }

    public static ArrayList getAllSessions() {
        // Returns a sorted copy, so callers can change it without affecting the map.
        ArrayList sessionList = new ArrayList(sessions.values());
        Collections.sort(sessionList, new SessionComparator());
        return sessionList;
    }

    static Session getFallbackSession() {
        return fallbackSession;
    }

    static Session clearCurrentSession() {
        currentSession = null;
        return null;
    }

    public static void loadSessionsFromDisk() {
        FileUtils.ensureDirectory(FileUtils.getSessionsRoot());
        File sessionsDir = new File(FileUtils.getSessionsRoot());
        if (sessionsDir.exists() && sessionsDir.isDirectory()) {
            // Each subdirectory name is taken as a session id. Plain files are skipped, and
            // sessions already closed are not registered.
            for (File sessionDir : sessionsDir.listFiles()) {
                if (sessionDir.isDirectory()) {
                    Session session = new Session(sessionDir.getName());
                    if (!session.isClosed()) {
                        // Loading again replaces each entry with a new Session object for that id.
                        registerSession(session);
                    }
                }
            }
        }
    }
}
