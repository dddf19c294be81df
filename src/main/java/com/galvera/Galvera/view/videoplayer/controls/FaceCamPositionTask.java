/*
 * Posted with a delay by FaceCamOverlay so the overlay is re-snapped to its saved corner after
 * relayout.
 */
package com.galvera.Galvera.view.videoplayer.controls;

final class FaceCamPositionTask
  implements Runnable
{
  final FaceCamOverlay owner;
  
  FaceCamPositionTask(FaceCamOverlay overlay)
  {
    this.owner = overlay;
  }
  
  @Override
  public final void run()
  {
    this.owner.snapToCorner(this.owner.corner);
  }
}
