/*
 * Shows a ProgressBar spinner centered in the player while it is loading, buffering or preparing,
 * and in no other state.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvera.Galvera.view.videoplayer.PlayerOverlay;
import com.galvera.Galvera.view.videoplayer.PlayerState;

public final class LoadingOverlay
  extends PlayerOverlay
{
  private ProgressBar spinner;
  
  public LoadingOverlay(Context context)
  {
    super(context);
    // Clearing the inherited states first limits the spinner to the three states added below.
    this.visibleStates.clear();
    showInState(PlayerState.LOADING);
    showInState(PlayerState.BUFFERING);
    showInState(PlayerState.PREPARING);
    // Built in code with the default style, so no layout is inflated.
    this.spinner = new ProgressBar(context);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The wrap-sized spinner stays centered in the player.
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    this.spinner.setLayoutParams(layoutParams);
  }
  
  @Override
  public final View getView()
  {
    return this.spinner;
  }
  
  @Override
  public final String getOverlayName()
  {
    return "loadingspinner";
  }
}
