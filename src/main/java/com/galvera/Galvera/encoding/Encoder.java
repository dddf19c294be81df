/*
 * Keeps one Encoder per index in a static registry: isAvailable creates and registers it, find
 * returns it, and release removes it. A caller sets the session and the listener, then calls
 * start, startItem and stop. startItem takes the item's next path from the session; startItem and
 * stop post their listener calls to the main-thread Handler, so those calls run after the method
 * has returned.
 */
package com.galvera.Galvera.encoding;

import com.galvera.Galvera.communication.EncodingListener;
import com.galvera.Galvera.config.AppConfig;
import com.galvera.Galvera.model.session.MergeItem;
import com.galvera.Galvera.model.session.Session;

import java.util.HashMap;

/**
 * Records a session's items, one encoder per session index.
 *
 * Stand-in: the frames come from the game's renderer through the device's hardware encoder, and
 * neither is part of this build. This encoder records no frames and writes no file. The registry
 * by index, the item paths taken from the session and the listener calls are real; the listener
 * hears start and stop on the main thread after the call, as it would from a device encoder.
 */
public final class Encoder {
    /**
     * Keyed by the boxed index; find gives null for an index that isAvailable never registered or
     * that release removed.
     */
    private static HashMap encoders = new HashMap();

    private final int index;
    private Session session;
    private EncodingListener listener;
    // Where the device encoder writes the item being recorded.
    private String path;

    private Encoder(int index) {
        this.index = index;
    }

    public static Encoder find(int index) {
        return (Encoder) encoders.get(index);
    }

    /**
     * Makes and registers the encoder for index when none is there; true when one is. The
     * stand-in can always make one.
     */
    public static boolean isAvailable(int index) {
        if (!encoders.containsKey(index)) {
            encoders.put(index, new Encoder(index));
        }
        return true;
    }

    /**
     * Must be called before startItem, which reads the session.
     */
    public final void setSession(Session session) {
        this.session = session;
    }

    public final void setListener(EncodingListener listener) {
        this.listener = listener;
    }

    /**
     * Prepares the device encoder (the stand-in has none).
     */
    public final void start() {
    }

    /**
     * Records the item into its next path in the session; the listener hears that recording
     * started.
     */
    public final void startItem(MergeItem item) {
        // Throws NullPointerException if setSession has not been called.
        path = session.getNextItemPath(item);
        // The listener is copied into a final local so the posted call goes to the listener set
        // now, even if setListener replaces it before the Handler runs.
        final EncodingListener target = listener;
        if (target != null) {
            AppConfig.getHandler().post(() -> target.startRecording());
        }
    }

    /**
     * Ends the recording; the listener hears that this encoder stopped.
     */
    public final void stop() {
        path = null;
        final EncodingListener target = listener;
        if (target != null) {
            AppConfig.getHandler().post(() -> target.onEncodingStopped(this));
        }
    }

    /**
     * Takes this encoder out of the registry.
     */
    public final void release() {
        // After release, find no longer returns this object and isAvailable makes a new one; the
        // listener is kept, so calls already posted still reach it.
        encoders.remove(index);
        session = null;
    }
}
