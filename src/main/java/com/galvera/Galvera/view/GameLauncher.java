/*
 * Keeps a static table from request number to callback: startForResult stores the callback under a
 * fresh number carried by the intent, and GalveraWebActivity hands that number back through
 * deliverResult, which removes and calls the callback. launch starts any installed app by package
 * name.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.content.Intent;

import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.communication.ContextProvider;
import com.galvera.Galvera.debug.DebugLog;

import java.util.HashMap;

/**
 * Starts the SDK's web screen and hands its result to the callback given with it; starts games.
 */
public final class GameLauncher {
    /**
     * Maps request number to callback; an entry stays until its screen ends.
     */
    private static HashMap callbacks = new HashMap();
    private static int nextRequest = 1;

    public static Intent createIntent(ViewTarget target) {
        Intent intent = new Intent(ContextProvider.getContext(), GalveraWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (target != null) {
            intent.putExtra("target", target.name());
        }
        return intent;
    }

    public static synchronized void startForResult(Intent intent, ActivityResultCallback callback) {
        // Numbers rise from 1 under the class lock, so two concurrent starts never share one.
        int request = nextRequest++;
        callbacks.put(request, callback);
        intent.putExtra("request", request);
        ContextProvider.getContext().startActivity(intent);
    }

    /**
     * Called once by the web screen when it ends.
     */
    static void deliverResult(int request, int resultCode, Intent data) {
        ActivityResultCallback callback;
        synchronized (GameLauncher.class) {
            // The entry is removed, not just read, so a repeated delivery for one request finds
            // nothing.
            callback = (ActivityResultCallback) callbacks.remove(request);
        }
        if (callback != null) {
            // The extras bundle is passed alongside the intent, and is null when there is no data.
            callback.onActivityResult(resultCode, data, data != null ? data.getExtras() : null);
        }
    }

    /**
     * Starts an installed game by its package name.
     */
    public static void launch(String packageName) {
        Context context = ContextProvider.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null when the package is missing or has no launcher
        // activity.
        if (intent == null) {
            DebugLog.warning("Can't launch " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
