/*
 * Builds an event's JSON body through string puts that return the object itself, so several puts
 * can be chained in one expression.
 */
package com.galvera.Galvera.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event's fields, sent as its JSON body.
 */
public final class EventParams extends JSONObject {
    public EventParams put(String key, String value) {
        try {
            super.put(key, (Object) value);
        } catch (JSONException e) {
        }
        return this;
    }
}
