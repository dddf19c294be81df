/*
 * Starts a trim of the session's video when the trim button is clicked and reports the press as a
 * player event.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

import com.galvera.Galvera.communication.EventSender;
import com.galvera.Galvera.model.session.MergeItem;
import com.galvera.Galvera.view.videoplayer.TrimmablePlayer;

final class TrimButtonClickListener implements View.OnClickListener {
    final TrimmerControl owner;

    TrimButtonClickListener(TrimmerControl trimmer) {
        owner = trimmer;
    }

    @Override
    public final void onClick(View trimButton) {
        // Disabled at once so a second click cannot start another trim while the TrimTask runs;
        // TrimStateCallback sets the button's state afterwards.
        trimButton.setEnabled(false);
        // Trims VIDEO into TRIMMED_VIDEO using the slider range at the moment of the click.
        TrimmerControl.startTrim(owner, ((TrimmablePlayer) owner.getPlayer()).getSession(), MergeItem.VIDEO, MergeItem.TRIMMED_VIDEO);
        EventSender.sendEvent(owner.getPlayer(), "trimButtonPressed");
    }
}
