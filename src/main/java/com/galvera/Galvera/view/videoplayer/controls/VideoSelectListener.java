package com.galvera.Galvera.view.videoplayer.controls;

import android.view.View;

import com.galvera.Galvera.debug.DebugLog;
import com.galvera.Galvera.communication.EventSender;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.view.videoplayer.ControllablePlayer;

import org.json.JSONObject;

/**
 * Click handler that selects one video in its list controller.
 */
final class VideoSelectListener
  implements View.OnClickListener
{
  final VideoListController owner;
  final Video video;
  
  VideoSelectListener(VideoListController paramVideoListController, Video paramVideo)
  {
    this.owner = paramVideoListController;
    this.video = paramVideo;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // The selection happens whether or not the player can take the event.
    VideoListController.selectVideo(this.owner, this.video);
    if ((VideoListController.getPlayer(this.owner) instanceof ControllablePlayer))
    {
      JSONObject localJSONObject = new JSONObject();
      // If a put fails, the event is still sent with whatever fields were already added.
      try
      {
        localJSONObject.put("index", this.owner.getIndex());
        localJSONObject.put("selectedVideoId", this.video.id);
      }
      catch (Exception localException)
      {
        DebugLog.error("Error genrating eventData");
      }
      EventSender.sendEvent((ControllablePlayer)VideoListController.getPlayer(this.owner), "cfVideoSelect", localJSONObject);
    }
  }
}
