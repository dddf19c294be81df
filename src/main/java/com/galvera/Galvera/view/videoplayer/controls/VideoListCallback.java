package com.galvera.Galvera.view.videoplayer.controls;

import com.galvera.Galvera.communication.http.JsonArrayCallback;
import com.galvera.Galvera.model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a VideoListController from a JSON array response. Errors and progress reports are ignored.
 */
final class VideoListCallback
  implements JsonArrayCallback
{
  final VideoListController owner;
  
  VideoListCallback(VideoListController paramVideoListController)
  {
    this.owner = paramVideoListController;
  }
  
  @Override
  public final void onError(Exception paramException) {}
  
  @Override
  public final void onProgress(long paramLong) {}
  
  @Override
  public final void onSuccess(Object paramObject)
  {
    JSONArray localJSONArray = (JSONArray)paramObject;
    for (int i = 0; i < localJSONArray.length(); i++) {
      try
      {
        JSONObject localJSONObject = localJSONArray.getJSONObject(i);
        VideoListController.addVideo(this.owner, new Video(localJSONObject));
        // Listeners are notified once per added video, so items show up one at a time.
        VideoListController.notifyItemAdded(this.owner);
      }
      // Entries that cannot be parsed are skipped.
      catch (JSONException localJSONException) {}
    }
    // Runs even when the array is empty or no entry could be parsed.
    VideoListController.notifyListLoaded(this.owner);
  }
}
