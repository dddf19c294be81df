/*
 * Builds in code a vertical box with the uploader's button above a list of title buttons, centred
 * in a RelativeLayout parent, and shows it only in the COMPLETED state. setVideo empties the list
 * and asks the server for the uploader's videos. The static helpers take the controller as an
 * argument so that callbacks made outside it can fill the list: notifyItemAdded builds a button
 * for the last added video, so it must follow the matching addVideo. Clicking a title goes through
 * selectVideo to the player, and clicking the uploader button opens the uploader's page.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvera.Galvera.communication.http.ApiEndpoint;
import com.galvera.Galvera.communication.http.HttpHelper;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.view.ActivityIntents;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.videoplayer.ControlOverlay;
import com.galvera.Galvera.view.videoplayer.ControllablePlayer;
import com.galvera.Galvera.view.videoplayer.PlaybackListener;
import com.galvera.Galvera.view.videoplayer.PlayerState;

import java.util.ArrayList;

/**
 * Shown when a video has ended: a button to its uploader's page and a list of the uploader's
 * videos, loaded from the server for each video. Choosing one plays it.
 */
public final class VideoListController extends ControlOverlay implements PlaybackListener {
    private LinearLayout container;
    private Button ownerButton;
    private LinearLayout list;
    private ArrayList videos = new ArrayList();
    private Video video;
    /**
     * -1 until a video is chosen, and again when the chosen video is not in the list.
     */
    private int index = -1;

    public VideoListController(Context context) {
        super(context);
        // Registered before any state change, so the box stays GONE while playing.
        showInState(PlayerState.COMPLETED);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        ownerButton = new Button(context);
        ownerButton.setOnClickListener(new OwnerClickListener(this));
        container.addView(ownerButton);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        container.addView(list);
        // RelativeLayout params, so the box is centred only when its parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(layoutParameters);
    }

    @Override
    public void setVideo(Video video) {
        this.video = video;
        // Needs video.user to be set, not only userId.
        ownerButton.setText(video.user.username);
        // Cleared before the request, so titles from the last video never mix with the new ones.
        videos.clear();
        list.removeAllViews();
        // A GET with no body for the videos of this video's uploader; the results arrive later
        // through VideoListCallback.
        HttpHelper.sendRequest(ApiEndpoint.GET, "/users/" + video.userId + "/videos", null, new VideoListCallback(this));
    }

    /**
     * The position of the chosen video in the list.
     */
    final int getIndex() {
        return index;
    }

    static void addVideo(VideoListController controller, Video video) {
        controller.videos.add(video);
    }

    static void notifyItemAdded(VideoListController controller) {
        // Takes the newest entry, which is the one addVideo just stored.
        Video video = (Video) controller.videos.get(controller.videos.size() - 1);
        Button item = new Button(controller.context);
        item.setText(video.title);
        item.setOnClickListener(new VideoSelectListener(controller, video));
        controller.list.addView(item);
    }

    static void notifyListLoaded(VideoListController controller) {
        // An empty result hides the list, leaving only the uploader button.
        controller.list.setVisibility(controller.videos.isEmpty() ? View.GONE : View.VISIBLE);
    }

    static void selectVideo(VideoListController controller, Video video) {
        // indexOf matches by equals, so duplicates give the first position.
        controller.index = controller.videos.indexOf(video);
        ((ControllablePlayer) controller.player).setVideo(video);
    }

    static void openOwner(VideoListController controller) {
        // Before the first setVideo there is no video, and the click does nothing.
        if (controller.video != null) {
            ActivityLauncher.openPath("/users/" + controller.video.userId, ActivityIntents.BROWSE, new ProfileResultListener(controller));
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public String getOverlayName() {
        return "videolist";
    }
}
