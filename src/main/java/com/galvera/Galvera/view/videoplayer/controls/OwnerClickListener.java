/*
 * Forwards every click to VideoListController.openOwner for the controller given at construction,
 * holding no state beyond that reference.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

final class OwnerClickListener
  implements View.OnClickListener
{
  final VideoListController owner;
  
  OwnerClickListener(VideoListController controller)
  {
    this.owner = controller;
  }
  
  @Override
  public final void onClick(View view)
  {
    VideoListController.openOwner(this.owner);
  }
}
