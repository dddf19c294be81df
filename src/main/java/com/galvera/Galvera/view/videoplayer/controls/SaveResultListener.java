/*
 * A callback that, for the one result code it handles, opens the saved path in a path-viewing
 * activity through ActivityLauncher, passing itself again as the result callback.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.config.AppConfig;
import com.galvera.Galvera.view.ActivityIntents;
import com.galvera.Galvera.view.ActivityLauncher;

/**
 * Handles activity results for EditorButtonsOverlay. Only result 50001 is acted on.
 */
final class SaveResultListener implements ActivityResultCallback {

    final EditorButtonsOverlay host;

    SaveResultListener(EditorButtonsOverlay host) {
        this.host = host;
    }

    @Override
    public void onActivityResult(int resultCode, Intent result, Bundle resultData) {
        switch (resultCode) {
            case 50001:
                // Falls back to the configured default path when the result bundle has no "path"
                // entry; resultData must not be null.
                String path = resultData.getString("path", AppConfig.getString("kGalveraDefaultPathKey"));
                ActivityLauncher.openPath(path, ActivityIntents.PATH_VIEW, this);
                break;
            default:
                break;
        }
    }
}
