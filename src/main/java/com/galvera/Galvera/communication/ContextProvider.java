/*
 * Static holder of the application context, null until Galvera.start sets it; DeviceInfo and
 * canShowSharing read it.
 */
package com.galvera.Galvera.communication;

import android.content.Context;

/**
 * The application context, set by the SDK's start.
 */
public final class ContextProvider {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }
}
