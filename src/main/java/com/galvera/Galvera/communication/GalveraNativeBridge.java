/*
 * One map of ints and booleans by key, shared between the SDK and the game's native side; each
 * getter returns its default until the key is set.
 */
package com.galvera.Galvera.communication;

import java.util.HashMap;

/**
 * Values shared with the game's native side, which sets and reads them by key (e.g. the game sets
 * maxRecordingMinutesLength; the SDK sets encoding while it records).
 */
public final class GalveraNativeBridge {
    /**
     * Ints and booleans share this map, so a key must be read with the getter of the type it was
     * set with, or the cast throws ClassCastException.
     */
    private static HashMap values = new HashMap();

    /**
     * All four methods lock the class, so calls from different threads don't interleave on the
     * map.
     */
    public static synchronized int getInt(String key, int defaultValue) {
        return values.containsKey(key) ? (Integer) values.get(key) : defaultValue;
    }

    public static synchronized void setInt(String key, int value) {
        values.put(key, value);
    }

    public static synchronized boolean getBoolean(String key, boolean defaultValue) {
        return values.containsKey(key) ? (Boolean) values.get(key) : defaultValue;
    }

    public static synchronized void setBoolean(String key, boolean value) {
        values.put(key, value);
    }
}
