/*
 * Hands out view ids from View.generateViewId, which does not clash with resource ids.
 */
package com.galvera.Galvera.view;

import android.view.View;

/**
 * Ids for views made in code.
 */
public final class IdGenerator {
    public static int generateId() {
        return View.generateViewId();
    }
}
