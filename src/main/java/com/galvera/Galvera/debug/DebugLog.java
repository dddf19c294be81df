/*
 * Thin wrappers over android.util.Log that tag every message "Galvera"; critical goes to Log.wtf,
 * the level for conditions that should never happen.
 */
package com.galvera.Galvera.debug;

import android.util.Log;

public final class DebugLog {
    private static final String TAG = "Galvera";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void critical(String message) {
        Log.wtf(TAG, message);
    }
}
