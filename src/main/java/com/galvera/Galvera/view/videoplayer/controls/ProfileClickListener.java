/*
 * Forwards clicks on the header's avatar button to HeaderOverlay.onProfileClicked for the overlay
 * given at construction.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

final class ProfileClickListener
  implements View.OnClickListener
{
  final HeaderOverlay owner;
  
  ProfileClickListener(HeaderOverlay overlay)
  {
    this.owner = overlay;
  }
  
  @Override
  public final void onClick(View view)
  {
    HeaderOverlay.onProfileClicked(this.owner);
  }
}
