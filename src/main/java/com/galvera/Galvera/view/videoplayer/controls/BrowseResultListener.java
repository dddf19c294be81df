/*
 * Ignores the result code, intent and bundle, so every return from the page, cancel included,
 * makes host refresh the editor buttons overlay.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

/**
 * Result of the browse page: the editor's buttons are built again when it closes.
 */
final class BrowseResultListener implements ActivityResultCallback {
    final EditorButtonsOverlay host;

    BrowseResultListener(EditorButtonsOverlay host) {
        this.host = host;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data, Bundle bundleData) {
        host.refresh();
    }
}
