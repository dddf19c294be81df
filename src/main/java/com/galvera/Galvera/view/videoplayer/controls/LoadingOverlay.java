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
  
  public LoadingOverlay(Context paramContext)
  {
    super(paramContext);
    // Replace the inherited states, so the spinner shows only while loading, buffering or
    // preparing.
    this.visibleStates.clear();
    showInState(PlayerState.LOADING);
    showInState(PlayerState.BUFFERING);
    showInState(PlayerState.PREPARING);
    this.spinner = new ProgressBar(paramContext);
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
    // 13 is RelativeLayout.CENTER_IN_PARENT, so the wrap-sized spinner stays centered in the
    // player.
    localLayoutParams.addRule(13);
    this.spinner.setLayoutParams(localLayoutParams);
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
