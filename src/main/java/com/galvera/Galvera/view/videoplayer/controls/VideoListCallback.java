/*
 * Takes a JSON array of videos from a request and adds them to a VideoListController one by one,
 * then signals that the list is done.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import com.galvera.Galvera.communication.http.JsonArrayCallback;
import com.galvera.Galvera.model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VideoListCallback
  implements JsonArrayCallback
{
  final VideoListController owner;
  
  VideoListCallback(VideoListController controller)
  {
    this.owner = controller;
  }
  
  @Override
  public final void onError(Exception exception) {}
  
  @Override
  public final void onProgress(long currentBytes) {}
  
  @Override
  public final void onSuccess(Object data)
  {
    JSONArray videos = (JSONArray)data;
    for (int i = 0; i < videos.length(); i++) {
      try
      {
        JSONObject videoJson = videos.getJSONObject(i);
        VideoListController.addVideo(this.owner, new Video(videoJson));
        VideoListController.notifyItemAdded(this.owner);
      }
      // Entries that cannot be parsed are skipped.
      catch (JSONException e) {}
    }
    // Runs even when the array is empty or every entry failed to parse.
    VideoListController.notifyListLoaded(this.owner);
  }
}
