/*
 * Names the web screen's page intents; the chosen name travels as the "intent" extra.
 */
package com.galvera.Galvera.view;

public enum ActivityIntents {
    DEFAULT,
    BROWSE,
    SHARE,
    PATH_VIEW
}
