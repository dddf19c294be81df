/*
 * Bound to one video in a VideoListController. A click selects that video and, when the player is
 * a ControllablePlayer, sends a cfVideoSelect event with the controller's index and the video id.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

import com.galvera.Galvera.debug.DebugLog;
import com.galvera.Galvera.communication.EventSender;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.view.videoplayer.ControllablePlayer;

import org.json.JSONObject;

final class VideoSelectListener
  implements View.OnClickListener
{
  final VideoListController owner;
  final Video video;
  
  VideoSelectListener(VideoListController controller, Video video)
  {
    this.owner = controller;
    this.video = video;
  }
  
  @Override
  public final void onClick(View view)
  {
    VideoListController.selectVideo(this.owner, this.video);
    if ((this.owner.getPlayer() instanceof ControllablePlayer))
    {
      JSONObject eventData = new JSONObject();
      try
      {
        // The index is read after selectVideo has run.
        eventData.put("index", this.owner.getIndex());
        eventData.put("selectedVideoId", this.video.id);
      }
      catch (Exception e)
      {
        // On failure the event is still sent with any fields already put.
        DebugLog.error("Error genrating eventData");
      }
      EventSender.sendEvent((ControllablePlayer)this.owner.getPlayer(), "cfVideoSelect", eventData);
    }
  }
}
