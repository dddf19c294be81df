/*
 * Sorts sessions by their creation dates, compared with compareTo; both sessions and their dates
 * must be non-null.
 */
package com.galvera.Galvera.model.session;

import java.util.Comparator;

/**
 * Orders sessions by creation, oldest first.
 */
final class SessionComparator implements Comparator<Session> {
    @Override
    public final int compare(Session a, Session b) {
        return a.getCreatedDate().compareTo(b.getCreatedDate());
    }
}
