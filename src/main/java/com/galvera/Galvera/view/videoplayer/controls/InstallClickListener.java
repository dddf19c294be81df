/*
 * Forwards clicks on the header's install or launch button to HeaderOverlay.onInstallClicked for
 * the overlay given at construction.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

final class InstallClickListener
  implements View.OnClickListener
{
  final HeaderOverlay owner;
  
  InstallClickListener(HeaderOverlay overlay)
  {
    this.owner = overlay;
  }
  
  @Override
  public final void onClick(View view)
  {
    HeaderOverlay.onInstallClicked(this.owner);
  }
}
