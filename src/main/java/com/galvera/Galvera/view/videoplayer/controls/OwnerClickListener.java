package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

/**
 * Passes any tap to VideoListController.openOwner for its controller.
 */
final class OwnerClickListener
  implements View.OnClickListener
{
  final VideoListController owner;
  
  OwnerClickListener(VideoListController paramVideoListController)
  {
    this.owner = paramVideoListController;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    VideoListController.openOwner(this.owner);
  }
}
