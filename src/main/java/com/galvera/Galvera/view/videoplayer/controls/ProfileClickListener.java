package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

/**
 * Passes clicks to HeaderOverlay.onProfileClicked for its overlay.
 */
final class ProfileClickListener
  implements View.OnClickListener
{
  final HeaderOverlay owner;
  
  ProfileClickListener(HeaderOverlay paramHeaderOverlay)
  {
    this.owner = paramHeaderOverlay;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    HeaderOverlay.onProfileClicked(this.owner);
  }
}
