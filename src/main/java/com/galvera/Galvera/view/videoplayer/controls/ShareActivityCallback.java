/*
 * Handles the share page's result when that page returns. It writes only the result code to the
 * debug log; the intent and bundle are not read, and the player keeps its state.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.debug.DebugLog;

/**
 * Result of the share page; it changes nothing in the player.
 */
final class ShareActivityCallback implements ActivityResultCallback {
    final ShareLoginCallback owner;

    ShareActivityCallback(ShareLoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data, Bundle bundleData) {
        DebugLog.log("share page closed with " + resultCode);
    }
}
