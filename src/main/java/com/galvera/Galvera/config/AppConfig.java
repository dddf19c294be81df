/*
 * Static store of SDK settings under string keys (URLs, default path) or int keys (sizes), plus
 * one shared main-thread Handler. getString returns null for the URLs until setServerUrl has run,
 * as Galvera.start does.
 */
package com.galvera.Galvera.config;

import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.communication.http.HttpHelper;

import java.util.HashMap;

/**
 * Settings of the SDK. The URLs are derived from the server address that the host gives at start.
 */
public final class AppConfig {
    /**
     * Int and string keys share one map; getInt boxes its key, so 4003 matches the Integer put
     * below.
     */
    private static HashMap settings = new HashMap();
    private static Handler handler;

    static {
        // Button size in px of the player's bottom bar.
        settings.put(4003, 96);
    }

    /**
     * Points the SDK at a server: API under "api/", app API under "app/", tokens at "oauth/token",
     * web pages at the root.
     */
    public static void setServerUrl(String serverUrl) {
        // All five entries are rewritten on each call, each URL joined onto the same base.
        settings.put("kGalveraWebURLKey", HttpHelper.joinUrl(serverUrl, ""));
        settings.put("kGalveraAPIURLKey", HttpHelper.joinUrl(serverUrl, "api/"));
        settings.put("kGalveraAppAPIURLKey", HttpHelper.joinUrl(serverUrl, "app/"));
        settings.put("kGalveraAccessTokenURLKey", HttpHelper.joinUrl(serverUrl, "oauth/token"));
        settings.put("kGalveraDefaultPathKey", "/home");
    }

    public static String getString(String key) {
        return (String) settings.get(key);
    }

    public static int getInt(int key) {
        // 0 for an int key that was never put.
        return settings.containsKey(key) ? (Integer) settings.get(key) : 0;
    }

    /**
     * Made on first use and shared afterwards; synchronized so two threads can't each create one.
     * It runs posted work on the main thread, which is how Encoder delivers its listener calls.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
