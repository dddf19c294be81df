package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

/**
 * Passes clicks to HeaderOverlay.onInstallClicked for its overlay.
 */
final class InstallClickListener
  implements View.OnClickListener
{
  final HeaderOverlay owner;
  
  InstallClickListener(HeaderOverlay paramHeaderOverlay)
  {
    this.owner = paramHeaderOverlay;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    HeaderOverlay.onInstallClicked(this.owner);
  }
}
