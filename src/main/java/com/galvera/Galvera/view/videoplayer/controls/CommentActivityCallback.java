/*
 * Handles the comment page's result when that page returns. Only the result code is used, and it
 * is written to the debug log so a cancel can be told from a success; the intent and bundle are
 * not read.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.debug.DebugLog;

/**
 * Result of the comment page; it changes nothing in the player.
 */
final class CommentActivityCallback implements ActivityResultCallback {
    final BottomBarControl owner;

    CommentActivityCallback(BottomBarControl owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data, Bundle bundleData) {
        DebugLog.log("comment page closed with " + resultCode);
    }
}
