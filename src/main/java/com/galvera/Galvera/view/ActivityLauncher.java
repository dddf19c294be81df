/*
 * Starts the web screen through GameLauncher, with a path or a page intent name as extras; the
 * result comes back to the callback, routed by the request number GameLauncher assigns.
 */
package com.galvera.Galvera.view;

import android.content.Intent;

import com.galvera.Galvera.communication.ActivityResultCallback;

/**
 * Opens a page of the SDK's web screen.
 */
public final class ActivityLauncher {
    public static void openPath(String path, ActivityIntents type, ActivityResultCallback callback) {
        // No ViewTarget is given, so the screen loads the path rather than a login or connect
        // page.
        Intent intent = GameLauncher.createIntent(null);
        intent.putExtra("path", path);
        intent.putExtra("intent", type.name());
        GameLauncher.startForResult(intent, callback);
    }

    /**
     * Opens the type's own page. Its result reaches the callback itself, so the request code is
     * not needed to route it.
     */
    public static void launchForResult(ActivityIntents type, ActivityResultCallback callback, int requestCode) {
        Intent intent = GameLauncher.createIntent(null);
        intent.putExtra("intent", type.name());
        GameLauncher.startForResult(intent, callback);
    }
}
