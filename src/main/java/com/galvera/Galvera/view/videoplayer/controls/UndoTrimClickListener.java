/*
 * Restores the untrimmed video through resetTrimmer when undo is clicked, then reports the press
 * as a player event.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

import com.galvera.Galvera.communication.EventSender;

final class UndoTrimClickListener implements View.OnClickListener {
    final TrimmerControl owner;

    UndoTrimClickListener(TrimmerControl trimmer) {
        owner = trimmer;
    }

    @Override
    public final void onClick(View undoButton) {
        owner.resetTrimmer();
        EventSender.sendEvent(owner.getPlayer(), "undoTrimButtonPressed");
    }
}
