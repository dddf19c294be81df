/*
 * Base for models stored as one JSONObject: typed getters read it with defaults, updateFromJson
 * replaces it, and notifyChanged tells registered ModelChangeListeners which keys changed.
 * Subclasses decide when to call notifyChanged.
 */
package com.galvera.Galvera.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A model backed by its JSON. Listeners hear which keys changed.
 */
public abstract class BaseModel {
    protected JSONObject data;
    private ArrayList listeners = new ArrayList();

    protected BaseModel(JSONObject data) {
        // data is never null, so the getters use it without checks.
        this.data = data != null ? data : new JSONObject();
    }

    protected void updateFromJson(JSONObject newData) {
        // A null update keeps the old data; otherwise the whole object is swapped rather than
        // merged, and no listener is told.
        if (newData != null) {
            data = newData;
        }
    }

    public final int getInt(String key, int defaultValue) {
        // Returns defaultValue when the key is absent or its value can't be read as a number.
        return data.optInt(key, defaultValue);
    }

    /**
     * Null when the key is absent or null.
     */
    public final String getString(String key) {
        // A present value comes back in string form, so the number 5 reads as "5".
        return data.isNull(key) ? null : data.optString(key);
    }

    /**
     * True for true, "true" and any non-zero number, as stored by setters that write 1 or 0.
     */
    public final boolean getBoolean(String key) {
        // Example: 1 and 2.5 are true, while 0 and 0.5 are false because intValue truncates;
        // "TRUE" is true by equalsIgnoreCase; an absent key gives String.valueOf(null), which is
        // "null", so false.
        Object value = data.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return "true".equalsIgnoreCase(String.valueOf(value));
    }

    /**
     * An empty object when the key is absent, so callers can iterate it unchecked.
     */
    public final JSONObject getJSONObject(String key) {
        JSONObject value = data.optJSONObject(key);
        // The empty object is new on each call and not stored, so putting into it doesn't change
        // data.
        return value != null ? value : new JSONObject();
    }

    public final void addListener(ModelChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void removeListener(ModelChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    protected final void notifyChanged(String[] keys) {
        ArrayList copy;
        synchronized (listeners) {
            // Listeners are copied under the lock and called outside it, so a listener can add or
            // remove listeners during the call without a ConcurrentModificationException; such
            // changes apply from the next notification.
            copy = new ArrayList(listeners);
        }
        for (Object listener : copy) {
            ((ModelChangeListener) listener).onPropertiesChanged(this, keys);
        }
    }

    public JSONObject toSummaryJson() {
        // Returns the backing object itself, so changing the result changes the model.
        return data;
    }
}
