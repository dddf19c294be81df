/*
 * Binds a fixed action to a click. A bar gets one listener per button, and each click sends that
 * button's action to bar.onAction.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

/**
 * Passes a button's clicks to its bar as the button's action.
 */
final class BottomBarClickListener implements View.OnClickListener {
    final BottomBarControl bar;
    final BottomBarAction action;

    BottomBarClickListener(BottomBarControl bar, BottomBarAction action) {
        this.bar = bar;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        bar.onAction(action);
    }
}
