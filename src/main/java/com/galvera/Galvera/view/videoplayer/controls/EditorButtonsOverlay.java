/*
 * A control overlay, shown when the player is paused or completed, that holds two buttons: one
 * opens a browse screen at the path stored under kGalveraDefaultPathKey, and the other starts a
 * share activity for a result. The constructor makes a RelativeLayout container with a runtime id
 * and fills it through buildButtons, which refresh calls again to rebuild the views. onAttached
 * gives the container its layout before the parent attaches it, and each click sends an event
 * through EventSender before the launch.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.EventSender;
import com.galvera.Galvera.config.AppConfig;
import com.galvera.Galvera.view.ActivityIntents;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.IdGenerator;
import com.galvera.Galvera.view.videoplayer.ControlOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.PlayerState;

public final class EditorButtonsOverlay
  extends ControlOverlay
  implements View.OnClickListener
{
  private View browseButton;
  private RelativeLayout container;
  private View shareButton;
  
  public EditorButtonsOverlay(Context context)
  {
    super(context);
    showInState(PlayerState.PAUSED);
    showInState(PlayerState.COMPLETED);
    this.container = new RelativeLayout(context);
    this.container.setId(IdGenerator.generateId());
    buildButtons();
  }
  
  /**
   * Clearing first means a repeat call replaces the inflated buttons rather than adding a second
   * copy, and both fields and their listeners are rebound to the new views.
   */
  private void buildButtons()
  {
    this.container.removeAllViews();
    this.container.addView(inflate(R.layout.galvera_editor_buttons));
    this.browseButton = this.container.findViewById(R.id.editorBrowseButton);
    this.shareButton = this.container.findViewById(R.id.editorShareButton);
    this.browseButton.setOnClickListener(this);
    this.shareButton.setOnClickListener(this);
  }
  
  @Override
  public final void onAttached(GalveraGenericVideoPlayerView player)
  {
    // Full width and wrapped height, set before the parent class places the view.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    this.container.setLayoutParams(layoutParams);
    super.onAttached(player);
  }
  
  @Override
  public final void onClick(View view)
  {
    // A share tap does nothing when Galvera.canShowSharing() is false.
    if (view == this.browseButton)
    {
      EventSender.sendEvent(this.player, "galveraButtonPressed");
      ActivityLauncher.openPath(AppConfig.getString("kGalveraDefaultPathKey"), ActivityIntents.BROWSE, new BrowseResultListener(this));
    }
    else if ((view == this.shareButton) && (Galvera.canShowSharing()))
    {
      EventSender.sendEvent(this.player, "shareReplayButtonPressed");
      // The share result comes back to a SaveResultListener bound to this overlay, with 17 passed
      // as the request code.
      ActivityLauncher.launchForResult(ActivityIntents.SHARE, new SaveResultListener(this), 17);
    }
  }
  
  @Override
  public final void refresh()
  {
    buildButtons();
  }
  
  @Override
  public final String getOverlayName()
  {
    return "editorbuttons";
  }
  
  @Override
  public final View getView()
  {
    return this.container;
  }
}
