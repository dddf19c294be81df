/*
 * Public static fields written by Galvera.start and read by canShowSharing.
 */
package com.galvera.Galvera.config;

/**
 * The host game's client settings, set by the SDK's start. CLIENT_ID may be null.
 */
public final class ClientConfig {
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
    public static String REDIRECT_URI;
}
