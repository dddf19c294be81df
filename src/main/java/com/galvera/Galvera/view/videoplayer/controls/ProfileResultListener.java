/*
 * Handles the profile page's result when that page returns. It writes only the result code to the
 * debug log and leaves the intent, the bundle and the player as they are. Any overlay can be the
 * owner.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.debug.DebugLog;
import com.galvera.Galvera.view.videoplayer.PlayerOverlay;

/**
 * Result of the profile page; it changes nothing in the player.
 */
final class ProfileResultListener implements ActivityResultCallback {
    final PlayerOverlay owner;

    ProfileResultListener(PlayerOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data, Bundle bundleData) {
        DebugLog.log("profile page closed with " + resultCode);
    }
}
