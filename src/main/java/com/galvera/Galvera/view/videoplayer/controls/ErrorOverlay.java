package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.PlayerOverlay;
import com.galvera.Galvera.view.videoplayer.PlayerState;

public final class ErrorOverlay
  extends PlayerOverlay
{
  private View errorView;
  
  public ErrorOverlay(Context paramContext)
  {
    super(paramContext);
    // Drop the inherited states so the error view belongs only to ERROR.
    this.visibleStates.clear();
    showInState(PlayerState.ERROR);
    this.errorView = inflate(R.layout.galvera_video_error);
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
    // 13 is RelativeLayout.CENTER_IN_PARENT, so the wrap-sized error view sits in the middle of
    // the player.
    localLayoutParams.addRule(13);
    this.errorView.setLayoutParams(localLayoutParams);
    updateView();
  }
  
  @Override
  public final View getView()
  {
    return this.errorView;
  }
  
  @Override
  public final String getOverlayName()
  {
    return "errorindicator";
  }
}
