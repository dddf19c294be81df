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

/**
 * Draggable picture-in-picture player for the camera recording. It follows the main player's state
 * and is snapped to the nearest player corner after each drag.
 */
public final class FaceCamOverlay
  extends PlayerOverlay
  implements View.OnClickListener, View.OnTouchListener, PlaybackListener
{
  CameraCorner corner = CameraCorner.TOP_LEFT;
  private RelativeLayout container;
  private boolean dragged = false;
  private float dragOffsetX = 0.0F;
  private float dragOffsetY = 0.0F;
  private GalveraGenericVideoPlayerView playerView;
  private RelativeLayout playerContainer;
  private boolean playerVisible = true;
  private View showButton;
  private float startX = 0.0F;
  private float startY = 0.0F;
  private Video video;
  
  public FaceCamOverlay(Context paramContext)
  {
    super(paramContext);
    showInState(PlayerState.PLAYING);
    this.container = new RelativeLayout(paramContext);
    this.container.setOnTouchListener(this);
  }
  
  /**
   * Showing reattaches the face cam view and, if the main video is playing, starts it at the main
   * position. Hiding pauses and detaches it and leaves only the show button.
   */
  private void setPlayerVisible(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      // Attach only when detached, because adding a view that already has a parent throws.
      if (this.playerView.getParent() == null) {
        this.playerContainer.addView(this.playerView);
      }
      if (getPlayer().isPlaying())
      {
        this.playerView.play();
        this.playerView.seekTo(getPlayer().getCurrentPosition());
      }
      // 0 is VISIBLE and 8 is GONE.
      this.playerContainer.setVisibility(0);
      this.showButton.setVisibility(8);
    }
    else
    {
      if (this.playerView.isPlaying()) {
        this.playerView.pause();
      }
      this.playerContainer.setVisibility(8);
      this.showButton.setVisibility(0);
      this.playerContainer.removeView(this.playerView);
    }
    this.container.requestLayout();
    this.container.invalidate();
    this.playerVisible = paramBoolean;
    // Snap back to the corner once the new layout has been measured.
    this.container.postDelayed(new FaceCamPositionTask(this), 50L);
  }
  
  @Override
  public final void onAttached(GalveraGenericVideoPlayerView paramGalveraGenericVideoPlayerView)
  {
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
    this.container.setLayoutParams(localLayoutParams);
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // A touch that moved is treated as a drag, so its click must not toggle visibility.
    if ((this.playerView != null) && (!this.dragged)) {
      setPlayerVisible(this.playerVisible ^ true);
    }
  }
  
  @Override
  public final void onStateChanged(GalveraGenericVideoPlayerView paramGalveraGenericVideoPlayerView, PlayerState paramPlayerState)
  {
    // Mirrors the main player only while the face cam exists and is visible.
    if ((this.playerView != null) && (this.playerVisible))
    {
      if (paramPlayerState == PlayerState.STOPPED)
      {
        this.playerView.pause();
      }
      else if (paramPlayerState == PlayerState.PLAYING)
      {
        this.playerView.setZOrderMediaOverlay(true);
        this.playerView.play();
      }
      else if (paramPlayerState == PlayerState.SEEKING)
      {
        this.playerView.stop();
      }
    }
    super.onStateChanged(paramGalveraGenericVideoPlayerView, paramPlayerState);
  }
  
  void snapToCorner(CameraCorner paramCornerPosition)
  {
    switch (paramCornerPosition)
    {
    case BOTTOM_LEFT: 
      this.container.setX(0.0F);
      // Corner positions depend on the container's current size. A snap made before layout uses
      // stale sizes, which is why a delayed snap follows visibility changes.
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
    this.corner = paramCornerPosition;
  }
  
  @Override
  public final void onTimeChanged(GalveraGenericVideoPlayerView paramGalveraGenericVideoPlayerView, int paramInt1, int paramInt2)
  {
    // Resync the face cam when it drifts more than 300 ms from the main video.
    if ((this.playerView != null) && (this.playerVisible) && (this.playerView.isPlaying()) && (Math.abs(paramGalveraGenericVideoPlayerView.getCurrentPosition() - this.playerView.getCurrentPosition()) > 300))
    {
      DebugLog.info("Out of sync!");
      this.playerView.seekTo(paramInt1);
    }
  }
  
  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getAction())
    {
    // 0 is ACTION_DOWN. Keep the grab point under the finger, and record where the container
    // started so the move distance can be measured.
    case 0: 
      this.dragOffsetX = (paramMotionEvent.getRawX() - this.container.getX());
      this.dragOffsetY = (paramMotionEvent.getRawY() - this.container.getY());
      this.startX = this.container.getX();
      this.startY = this.container.getY();
      this.dragged = false;
      break;
    // 1 is ACTION_UP and 3 is ACTION_CANCEL, and both end the drag.
    case 1: 
    case 3: 
    {
      float f1 = this.startX - this.container.getX();
      float f2 = this.startY - this.container.getY();
      float f3 = (float)Math.sqrt(Math.pow(f1, 2.0D) + Math.pow(f2, 2.0D));
      // densityDpi / 160 gives pixels per dp. For example, at 480 dpi the factor is 3, so the 5 dp
      // limit is 15 px.
      f1 = this.context.getResources().getDisplayMetrics().densityDpi / 160.0F;
      // A move of more than 5 dp counts as a drag, not a tap.
      if (f3 / f1 > 5.0F) {
        this.dragged = true;
      }
      // Snap by the quadrant holding the container's center. For example, with a player 1000 px
      // wide, a center at x = 600 goes to a right corner.
      f1 = this.container.getX() + this.container.getWidth() / 2;
      f2 = this.container.getY() + this.container.getHeight() / 2;
      f3 = getPlayer().getWidth() / 2;
      float f4 = getPlayer().getHeight() / 2;
      if (f1 < f3)
      {
        if (f2 < f4)
        {
          snapToCorner(CameraCorner.TOP_LEFT);
          break;
        }
        snapToCorner(CameraCorner.BOTTOM_LEFT);
        break;
      }
      if (f2 < f4)
      {
        snapToCorner(CameraCorner.TOP_RIGHT);
        break;
      }
      snapToCorner(CameraCorner.BOTTOM_RIGHT);
      break;
    }
    // 2 is ACTION_MOVE. The container follows raw screen coordinates minus the grab offset.
    case 2: 
      this.container.setY(paramMotionEvent.getRawY() - this.dragOffsetY);
      this.container.setX(paramMotionEvent.getRawX() - this.dragOffsetX);
      break;
    default: 
      break;
    }
    // Not consuming the event lets the click listeners on the button and the player still fire.
    return false;
  }
  
  @Override
  public final void relayout()
  {
    snapToCorner(this.corner);
  }
  
  @Override
  public final void onSeek(int paramInt)
  {
    // Seeks are ignored while the face cam is hidden or absent.
    if ((this.playerView != null) && (this.playerVisible)) {
      this.playerView.seekTo(paramInt);
    }
  }
  
  @Override
  public final void setVideo(Video paramVideo)
  {
    this.video = paramVideo;
    // The views are inflated once and reused for later camera videos. A video without a finished
    // camera drops them, so the next camera video inflates them again.
    if (this.video.isCameraFinished())
    {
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
      GalveraGenericVideoPlayerView localPlayerView = this.playerView;
      Video localVideo = this.video;
      MetadataKey localMetadataKey = MetadataKey.CAMERA_FILE;
      // The source is baseUrl plus the CAMERA_FILE path, or null when the video has no such entry.
      localPlayerView.setSource(((localVideo.cameraFiles != null) && (localVideo.cameraFiles.containsKey(localMetadataKey))) ? localVideo.baseUrl + (String)localVideo.cameraFiles.get(localMetadataKey) : null);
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
