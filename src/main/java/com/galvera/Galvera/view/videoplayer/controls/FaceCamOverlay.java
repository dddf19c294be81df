/*
 * Floats a small second player with a video's camera recording over the main player while it
 * plays, and keeps it in step with the main player. setVideo builds the views once the camera
 * recording is finished, points the small player at baseUrl plus the CAMERA_FILE entry and shows
 * it; otherwise it drops them. State changes, seeks and time ticks from the main player are
 * mirrored onto the small player, which is re-seeked when it drifts. Touches drag the overlay,
 * which snaps to the corner of the quadrant its center ends in, and a short tap toggles between
 * the small player and a show button.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.debug.DebugLog;
import com.galvera.Galvera.model.CameraCorner;
import com.galvera.Galvera.model.MetadataKey;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.PlaybackListener;
import com.galvera.Galvera.view.videoplayer.PlayerOverlay;
import com.galvera.Galvera.view.videoplayer.PlayerState;

public final class FaceCamOverlay
  extends PlayerOverlay
  implements View.OnClickListener, View.OnTouchListener, PlaybackListener
{
  /**
   * Last corner snapped to; it is package-private so FaceCamPositionTask can reapply it, as
   * relayout does.
   */
  CameraCorner corner = CameraCorner.TOP_LEFT;
  private RelativeLayout container;
  /**
   * Set on ACTION_UP after a move longer than 5 dp. Because onTouch returns false, the click still
   * fires afterwards, and onClick checks this flag to ignore it.
   */
  private boolean dragged = false;
  /**
   * Finger position minus container position at ACTION_DOWN, in raw screen pixels.
   */
  private float dragOffsetX = 0.0F;
  private float dragOffsetY = 0.0F;
  private GalveraGenericVideoPlayerView playerView;
  private RelativeLayout playerContainer;
  private boolean playerVisible = true;
  private View showButton;
  private float startX = 0.0F;
  private float startY = 0.0F;
  private Video video;
  
  public FaceCamOverlay(Context context)
  {
    super(context);
    showInState(PlayerState.PLAYING);
    this.container = new RelativeLayout(context);
    this.container.setOnTouchListener(this);
  }
  
  /**
   * Needs setVideo to have built the views first. Hiding pauses and detaches the small player,
   * leaving only the show button. Showing re-attaches it when it has no parent and, if the main
   * player is playing, starts it at the main player's position.
   */
  private void setPlayerVisible(boolean visible)
  {
    if (visible)
    {
      if (this.playerView.getParent() == null) {
        this.playerContainer.addView(this.playerView);
      }
      if (getPlayer().isPlaying())
      {
        this.playerView.play();
        this.playerView.seekTo(getPlayer().getCurrentPosition());
      }
      this.playerContainer.setVisibility(View.VISIBLE);
      this.showButton.setVisibility(View.GONE);
    }
    else
    {
      if (this.playerView.isPlaying()) {
        this.playerView.pause();
      }
      this.playerContainer.setVisibility(View.GONE);
      this.showButton.setVisibility(View.VISIBLE);
      this.playerContainer.removeView(this.playerView);
    }
    // The overlay's content changes, so it is laid out again before the delayed snap reads its new
    // size.
    this.container.requestLayout();
    this.container.invalidate();
    this.playerVisible = visible;
    // Snap back to the corner once the new layout has been measured.
    this.container.postDelayed(new FaceCamPositionTask(this), 50L);
  }
  
  @Override
  public final void onAttached(GalveraGenericVideoPlayerView player)
  {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    this.container.setLayoutParams(layoutParams);
  }
  
  @Override
  public final void onClick(View view)
  {
    // playerView is null when the video has no finished camera recording, so taps do nothing then.
    if ((this.playerView != null) && (!this.dragged)) {
      setPlayerVisible(!this.playerVisible);
    }
  }
  
  @Override
  public final void onStateChanged(GalveraGenericVideoPlayerView player, PlayerState state)
  {
    // A hidden small player is left alone, so it stays paused until it is shown again.
    if ((this.playerView != null) && (this.playerVisible))
    {
      if (state == PlayerState.STOPPED)
      {
        this.playerView.pause();
      }
      else if (state == PlayerState.PLAYING)
      {
        this.playerView.setZOrderMediaOverlay(true);
        this.playerView.play();
      }
      else if (state == PlayerState.SEEKING)
      {
        this.playerView.stop();
      }
    }
    super.onStateChanged(player, state);
  }
  
  /**
   * Uses the container's current size, so it gives the right place only after measurement.
   * Example: with a 1280x720 player and a 320x180 container, BOTTOM_RIGHT gives x 960 and y 540.
   */
  void snapToCorner(CameraCorner corner)
  {
    switch (corner)
    {
    case BOTTOM_LEFT: 
      this.container.setX(0.0F);
      this.container.setY(getPlayer().getHeight() - this.container.getHeight());
      break;
    case BOTTOM_RIGHT: 
      this.container.setX(getPlayer().getWidth() - this.container.getWidth());
      this.container.setY(getPlayer().getHeight() - this.container.getHeight());
      break;
    case TOP_LEFT: 
      this.container.setX(0.0F);
      this.container.setY(0.0F);
      break;
    case TOP_RIGHT: 
      this.container.setX(getPlayer().getWidth() - this.container.getWidth());
      this.container.setY(0.0F);
      break;
    default: 
      break;
    }
    this.corner = corner;
  }
  
  @Override
  public final void onTimeChanged(GalveraGenericVideoPlayerView player, int currentMs, int durationMs)
  {
    // Resync the face cam when it drifts more than 300 ms from the main video.
    if ((this.playerView != null) && (this.playerVisible) && (this.playerView.isPlaying()) && (Math.abs(player.getCurrentPosition() - this.playerView.getCurrentPosition()) > 300))
    {
      DebugLog.info("Out of sync!");
      this.playerView.seekTo(currentMs);
    }
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    // Keep the grab point under the finger, and record where the container started so the move
    // distance can be measured.
    case MotionEvent.ACTION_DOWN: 
      this.dragOffsetX = (event.getRawX() - this.container.getX());
      this.dragOffsetY = (event.getRawY() - this.container.getY());
      this.startX = this.container.getX();
      this.startY = this.container.getY();
      this.dragged = false;
      break;
    // Both end the drag.
    case MotionEvent.ACTION_UP: 
    case MotionEvent.ACTION_CANCEL: 
    {
      float x = this.startX - this.container.getX();
      float y = this.startY - this.container.getY();
      float distance = (float)Math.sqrt(Math.pow(x, 2.0D) + Math.pow(y, 2.0D));
      // densityDpi over 160 is pixels per dp. At 480 dpi that is 3, so the 5 dp limit is 15 px and
      // a 12 px move still counts as a tap.
      float pixelsPerDp = this.context.getResources().getDisplayMetrics().densityDpi / 160.0F;
      // A move of more than 5 dp counts as a drag, not a tap.
      if (distance / pixelsPerDp > 5.0F) {
        this.dragged = true;
      }
      float centerX = this.container.getX() + this.container.getWidth() / 2;
      float centerY = this.container.getY() + this.container.getHeight() / 2;
      float halfWidth = getPlayer().getWidth() / 2;
      float halfHeight = getPlayer().getHeight() / 2;
      // Picks the corner by the quadrant of the container's center. With a 1280x720 player, a
      // center at (900, 200) is right of 640 and above 360, so it snaps to TOP_RIGHT.
      if (centerX < halfWidth)
      {
        if (centerY < halfHeight)
        {
          snapToCorner(CameraCorner.TOP_LEFT);
          break;
        }
        snapToCorner(CameraCorner.BOTTOM_LEFT);
        break;
      }
      if (centerY < halfHeight)
      {
        snapToCorner(CameraCorner.TOP_RIGHT);
        break;
      }
      snapToCorner(CameraCorner.BOTTOM_RIGHT);
      break;
    }
    // The container follows raw screen coordinates minus the grab offset.
    case MotionEvent.ACTION_MOVE: 
      this.container.setY(event.getRawY() - this.dragOffsetY);
      this.container.setX(event.getRawX() - this.dragOffsetX);
      break;
    default: 
      break;
    }
    // Returning false lets the view go on with its own touch handling, which is how the click
    // listeners still get their clicks.
    return false;
  }
  
  @Override
  public final void relayout()
  {
    snapToCorner(this.corner);
  }
  
  @Override
  public final void onSeek(int ms)
  {
    if ((this.playerView != null) && (this.playerVisible)) {
      this.playerView.seekTo(ms);
    }
  }
  
  @Override
  public final void setVideo(Video video)
  {
    this.video = video;
    if (this.video.isCameraFinished())
    {
      // The views are built once; later calls with a finished camera recording reuse them and only
      // change the source.
      if (this.playerView == null)
      {
        this.container.removeAllViews();
        this.container.addView(inflate(R.layout.galvera_video_facecam));
        this.playerContainer = ((RelativeLayout)this.container.findViewById(R.id.galveraFaceCamVideoPlayerContainer));
        this.showButton = this.container.findViewById(R.id.galveraShowFaceCamButton);
        this.showButton.setOnClickListener(this);
        this.showButton.setOnTouchListener(this);
        this.playerView = ((GalveraGenericVideoPlayerView)this.container.findViewById(R.id.galveraFaceCamVideoPlayer));
        this.playerView.setZOrderMediaOverlay(true);
        this.playerView.setOnClickListener(this);
        this.playerView.setOnTouchListener(this);
      }
      // The source is null when cameraFiles is missing or has no CAMERA_FILE entry.
      this.playerView.setSource(((this.video.cameraFiles != null) && (this.video.cameraFiles.containsKey(MetadataKey.CAMERA_FILE))) ? this.video.baseUrl + (String)this.video.cameraFiles.get(MetadataKey.CAMERA_FILE) : null);
      setPlayerVisible(true);
    }
    else
    {
      if (this.playerView != null) {
        this.container.removeAllViews();
      }
      this.playerView = null;
    }
  }
  
  @Override
  public final View getView()
  {
    return this.container;
  }
  
  @Override
  public final String getOverlayName()
  {
    return "facecam";
  }
}
