/*
 * Each name travels as the web screen's "target" extra.
 */
package com.galvera.Galvera.view;

/**
 * Pages of the SDK's web screen that end with an authorization result.
 */
public enum ViewTarget {
    LOGIN,
    CONNECT_SERVICE
}
