/*
 * A centred processing indicator whose only visible state is LOADING, since the constructor
 * empties the inherited visibleStates before adding that state. onReset inflates a fresh view with
 * a new generated id, so getView returns a different instance afterwards while anyone holding the
 * old view keeps the stale one.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.IdGenerator;
import com.galvera.Galvera.view.videoplayer.ControlOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.PlayerState;

public final class ProcessingOverlay extends ControlOverlay {

	private RelativeLayout container;
	
	public ProcessingOverlay(Context context) {
		super(context);
		// Cleared first so the states the base class set as visible do not carry over.
		visibleStates.clear();
		showInState(PlayerState.LOADING);
		createView();
	}

	private void createView() {
		container = (RelativeLayout)inflate(R.layout.galvera_editor_processing);
		container.setId(IdGenerator.generateId());
	}
	
	@Override
	public void onAttached(GalveraGenericVideoPlayerView player) {	
		RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Layout parameters are set only here, so a view recreated by onReset gets none until the
		// next attach.
		container.setLayoutParams(layoutParameters);
		super.onAttached(player);
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public String getOverlayName() {
		return "processing";
	}

	@Override
	public void onReset() {
		createView();
	}
}
