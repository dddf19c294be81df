/*
 * Opens the store listing for the game's package through a market URI, started in a new task
 * because the context may not be an activity.
 */
package com.galvera.Galvera.view;

import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.communication.ContextProvider;
import com.galvera.Galvera.model.Game;

/**
 * Opens the store page of a game that is not installed.
 */
public final class GameLaunchTask implements Runnable {
    final Game game;

    public GameLaunchTask(Game game) {
        this.game = game;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextProvider.getContext().startActivity(intent);
    }
}
