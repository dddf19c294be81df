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

/**
 * Overlay shown while paused or ended, with a browse button and a share button. Its view is a
 * fixed container whose children are rebuilt on every refresh.
 */
public final class EditorButtonsOverlay
  extends ControlOverlay
  implements View.OnClickListener
{
  private View browseButton;
  private RelativeLayout container;
  private View shareButton;
  
  public EditorButtonsOverlay(Context paramContext)
  {
    super(paramContext);
    showInState(PlayerState.PAUSED);
    showInState(PlayerState.COMPLETED);
    this.container = new RelativeLayout(paramContext);
    this.container.setId(IdGenerator.generateId());
    buildButtons();
  }
  
  private void buildButtons()
  {
    // Clear first so a refresh does not stack a second copy of the layout. The button fields are
    // re-read each time, so onClick compares against the current instances.
    this.container.removeAllViews();
    this.container.addView(inflate(R.layout.galvera_editor_buttons));
    this.browseButton = this.container.findViewById(R.id.editorBrowseButton);
    this.shareButton = this.container.findViewById(R.id.editorShareButton);
    this.browseButton.setOnClickListener(this);
    this.shareButton.setOnClickListener(this);
  }
  
  @Override
  public final void onAttached(GalveraGenericVideoPlayerView paramGalveraGenericVideoPlayerView)
  {
    // Full width (-1, MATCH_PARENT) and wrapped height (-2, WRAP_CONTENT), set before the parent
    // class places the view.
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
    this.container.setLayoutParams(localLayoutParams);
    super.onAttached(paramGalveraGenericVideoPlayerView);
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // A share tap does nothing when Galvera.canShowSharing() is false.
    if (paramView == this.browseButton)
    {
      EventSender.sendEvent(this.player, "galveraButtonPressed");
      ActivityLauncher.openPath(AppConfig.getString("kGalveraDefaultPathKey"), ActivityIntents.BROWSE, new BrowseResultListener(this));
    }
    else if ((paramView == this.shareButton) && (Galvera.canShowSharing()))
    {
      EventSender.sendEvent(this.player, "shareReplayButtonPressed");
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
