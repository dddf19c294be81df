/*
 * Applies a TrimTask result to the trimmer overlay. On failure the trim button stays visible but
 * disabled and dimmed. On success the slider returns to the full 0 to 1 range with its handles
 * hidden, the trim button is hidden and the undo button shown, and the player switches to the
 * trimmed video before the enterTrimmedState event is sent.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

import com.galvera.Galvera.communication.EventSender;
import com.galvera.Galvera.model.session.MergeItem;
import com.galvera.Galvera.model.session.TrimCallback;
import com.galvera.Galvera.view.videoplayer.TrimmablePlayer;

final class TrimStateCallback implements TrimCallback {
    final TrimmerControl owner;

    TrimStateCallback(TrimmerControl trimmer) {
        owner = trimmer;
    }

    @Override
    public final void onTrimFailed() {
        TrimmerControl.getTrimButton(owner).setVisibility(View.VISIBLE);
        TrimmerControl.getTrimButton(owner).setAlpha(0.3f);
        TrimmerControl.getTrimButton(owner).setEnabled(false);
    }

    @Override
    public final void onTrimFinished(MergeItem itemType, String result) {
        TrimmerControl.getRangeSlider(owner).setMinValue(0.0f);
        TrimmerControl.getRangeSlider(owner).setMaxValue(1.0f);
        TrimmerControl.getRangeSlider(owner).setShowMinMaxButtons(false);
        TrimmerControl.getTrimButton(owner).setEnabled(true);
        TrimmerControl.getTrimButton(owner).setVisibility(View.GONE);
        TrimmerControl.getUndoButton(owner).setVisibility(View.VISIBLE);
        ((TrimmablePlayer) owner.getPlayer()).showTrimmedVideo();
        EventSender.sendEvent(owner.getPlayer(), "enterTrimmedState");
    }
}
