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
  
  public ErrorOverlay(Context context)
  {
    super(context);
    // Drop the inherited states so the error view belongs only to ERROR.
    this.visibleStates.clear();
    showInState(PlayerState.ERROR);
    this.errorView = inflate(R.layout.galvera_video_error);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The wrap-sized error view sits in the middle of the player.
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    this.errorView.setLayoutParams(layoutParams);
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
