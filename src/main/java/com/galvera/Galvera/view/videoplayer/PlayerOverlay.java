/*
 * Base for views that a player shows over its video. Subclasses override the on… hooks they need;
 * the default onStateChanged calls updateView, which combines the shown flag with the two state
 * lists. showInState, hideInState, show and hide only change that input, and the lists take effect
 * at the next updateView. player stays null until something sets it, and updateView then treats
 * the state as null.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

/**
 * A view laid over a player. The player tells it of its state, time, buffering, seeks and size.
 * It shows in its visible states (in every state when it has none) except its hidden states, and
 * not at all after hide().
 */
public abstract class PlayerOverlay {
    protected Context context;
    protected GalveraGenericVideoPlayerView player;
    /**
     * Raw lists, so contains matches by equals.
     */
    protected final ArrayList visibleStates = new ArrayList();
    private final ArrayList hiddenStates = new ArrayList();
    private boolean shown = true;

    public PlayerOverlay(Context context) {
        this.context = context;
    }

    public abstract View getView();

    public abstract String getOverlayName();

    public final GalveraGenericVideoPlayerView getPlayer() {
        return player;
    }

    protected final View inflate(int layoutId) {
        // Inflated with no parent, so the layout root's layout_ attributes are not applied until
        // the caller adds the view.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    protected final String getString(int stringId) {
        return context.getString(stringId);
    }

    public final void showInState(PlayerState state) {
        visibleStates.add(state);
    }

    public final void hideInState(PlayerState state) {
        hiddenStates.add(state);
    }

    public final void show() {
        shown = true;
        updateView();
    }

    public final void hide() {
        shown = false;
        updateView();
    }

    /**
     * Shows or hides the view for the player's current state.
     */
    public final void updateView() {
        // Without a player the state is null, so the view shows only when shown is set and
        // visibleStates is empty.
        PlayerState state = player != null ? player.getState() : null;
        // hiddenStates wins over visibleStates. With visibleStates {COMPLETED} and state PLAYING
        // the result is false; with both lists empty, only shown decides.
        boolean visible = shown && !hiddenStates.contains(state) && (visibleStates.isEmpty() || visibleStates.contains(state));
        // getView may still return null while a subclass has not built its view, and the call is
        // then skipped.
        if (getView() != null) {
            // GONE rather than INVISIBLE, so a hidden overlay takes no layout space.
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void onAttached(GalveraGenericVideoPlayerView player) {
    }

    public void onDetached(GalveraGenericVideoPlayerView player) {
    }

    public void onStateChanged(GalveraGenericVideoPlayerView player, PlayerState state) {
        updateView();
    }

    public void onTimeChanged(GalveraGenericVideoPlayerView player, int currentMs, int durationMs) {
    }

    public void onProgress(GalveraGenericVideoPlayerView player, int percent) {
    }

    public void onSeek(int ms) {
    }

    public void onSeekComplete(GalveraGenericVideoPlayerView player) {
    }

    /**
     * The player's size changed.
     */
    public void relayout() {
    }

    public void refresh() {
    }

    public void onReset() {
    }
}
