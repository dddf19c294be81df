/*
 * Base for player overlays that hold user controls; it adds nothing to PlayerOverlay.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;

/**
 * An overlay of controls the user acts on.
 */
public abstract class ControlOverlay extends PlayerOverlay {
    public ControlOverlay(Context context) {
        super(context);
    }
}
