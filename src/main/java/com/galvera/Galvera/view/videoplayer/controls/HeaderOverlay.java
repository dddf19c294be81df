/*
 * A header over the player in paused, completed and playing states that shows the uploader's
 * avatar, the video title and a by-line with the username, plus a button to install or launch the
 * video's game. setVideo fills these views and decides whether the button shows and which label it
 * gets. Clicks reach the static handlers through InstallClickListener and ProfileClickListener.
 * Those handlers send an event and then post the store task, launch the game, or open the
 * uploader's profile in a browse activity. onAttached places the header below the bottombar
 * overlay when one is found.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.EventSender;
import com.galvera.Galvera.utils.PackageUtils;
import com.galvera.Galvera.model.Game;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.view.ActivityIntents;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.GalveraImageButton;
import com.galvera.Galvera.view.GameLaunchTask;
import com.galvera.Galvera.view.GameLauncher;
import com.galvera.Galvera.view.videoplayer.ControlOverlay;
import com.galvera.Galvera.view.videoplayer.ControllablePlayer;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.PlaybackListener;
import com.galvera.Galvera.view.videoplayer.PlayerOverlay;
import com.galvera.Galvera.view.videoplayer.PlayerState;

import org.json.JSONException;
import org.json.JSONObject;

public final class HeaderOverlay
  extends ControlOverlay
  implements PlaybackListener
{
  private View container;
  private TextView descriptionView;
  private Button installButton;
  private GalveraImageButton avatarButton;
  private Video video;
  private TextView uploaderLabel;
  
  public HeaderOverlay(Context context)
  {
    super(context);
    showInState(PlayerState.PAUSED);
    showInState(PlayerState.COMPLETED);
    showInState(PlayerState.PLAYING);
    this.container = inflate(R.layout.galvera_video_header);
    this.avatarButton = ((GalveraImageButton)this.container.findViewById(R.id.userAvatarButton));
    this.descriptionView = ((TextView)this.container.findViewById(R.id.videoDescription));
    this.uploaderLabel = ((TextView)this.container.findViewById(R.id.videoUploaderUsername));
    this.installButton = ((Button)this.container.findViewById(R.id.installButton));
    this.installButton.setOnClickListener(new InstallClickListener(this));
    this.avatarButton.setOnClickListener(new ProfileClickListener(this));
  }
  
  @Override
  public final void onAttached(GalveraGenericVideoPlayerView player)
  {
    PlayerOverlay bottomBar = player.findOverlay("bottombar");
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The header goes below the bottombar overlay when it has a view; otherwise the default
    // position is kept.
    if ((bottomBar != null) && (bottomBar.getView() != null)) {
      layoutParams.addRule(RelativeLayout.BELOW, bottomBar.getView().getId());
    }
    this.container.setLayoutParams(layoutParams);
  }
  
  @Override
  public final void setVideo(Video video)
  {
    this.video = video;
    this.avatarButton.setNormalStateUrl(this.video.user.avatarUrl);
    this.descriptionView.setText(this.video.title);
    this.uploaderLabel.setText(getString(R.string.galvera_by_text) + " " + this.video.user.username);
    // The button shows only for a non-empty game package name that does not contain the host app's
    // package name, so a video of the host app itself gets no button.
    if ((this.installButton != null) && (this.video.game != null) && (this.video.game.packageName != null) && (this.video.game.packageName.length() > 0) && (this.context != null) && (!this.video.game.packageName.contains(this.context.getPackageName())))
    {
      this.installButton.setVisibility(View.VISIBLE);
      if (PackageUtils.isInstalled(this.video.game.packageName))
      {
        this.installButton.setText(R.string.galvera_launch_game_text);
        // Returns here so the hiding at the end does not run.
        return;
      }
      this.installButton.setText(R.string.galvera_install_game_text);
      return;
    }
    if (this.installButton != null) {
      this.installButton.setVisibility(View.GONE);
    }
  }
  
  /**
   * Reached only from the install button, which setVideo shows only when video.game has a package
   * name. The installed check is made again at click time.
   */
  static void onInstallClicked(HeaderOverlay overlay)
  {
    if (overlay.video != null)
    {
      Game game = overlay.video.game;
      if (!PackageUtils.isInstalled(game.packageName))
      {
        overlay.player.pause();
        // The player is paused first, and the store task is posted on the container so it runs
        // after this click returns.
        overlay.container.post(new GameLaunchTask(game));
        EventSender.sendEvent((ControllablePlayer)overlay.player, "appstoreButton", null, "event/click");
      }
      else
      {
        GameLauncher.launch(game.packageName);
        EventSender.sendEvent((ControllablePlayer)overlay.player, "playgameButton", null, "event/click");
      }
    }
  }
  
  static void onProfileClicked(HeaderOverlay overlay)
  {
    if (overlay.video != null)
    {
      // The event is sent only for a ControllablePlayer, but the profile opens either way.
      if ((overlay.player instanceof ControllablePlayer))
      {
        JSONObject eventData = new JSONObject();
        try
        {
          eventData.put("user_id", overlay.video.userId);
        }
        catch (JSONException e) {}
        EventSender.sendEvent((ControllablePlayer)overlay.player, "playerUserProfile", eventData, "event/player");
      }
      // A userId of 42 opens the path /users/42, and the result returns to a ProfileResultListener
      // for this overlay.
      ActivityLauncher.openPath("/users/" + overlay.video.userId, ActivityIntents.BROWSE, new ProfileResultListener(overlay));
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
    return "header";
  }
}
