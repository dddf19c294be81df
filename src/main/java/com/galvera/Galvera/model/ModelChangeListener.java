/*
 * Told which keys of a model instance changed.
 */
package com.galvera.Galvera.model;

public interface ModelChangeListener {
    void onPropertiesChanged(BaseModel instance, String[] keys);
}
