/*
 * Drives a ControllablePlayer set as the content view of a Robolectric Activity and checks its
 * overlays against the media players created and against the server reached through SdkTestCase.
 * setUp registers every media file the tests play under the server's /media/ path, records each
 * ShadowMediaPlayer as it is created and loads video 1 from the API. The helpers look up overlays
 * by name, pick the last player bound to a file, read the path extra of the next started activity
 * and simulate drags. Each test sets a video, moves time on with advance, then asserts on views,
 * player state, media players and posted events.
 */
package com.galvera.Galvera.view.videoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.SdkTestCase;
import com.galvera.Galvera.model.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** A ControllablePlayer in an Activity, given videos of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ViewerPlayerTest extends SdkTestCase {
    /**
     * Built afresh in every setUp, so each test starts from a player with no video set.
     */
    ControllablePlayer player;
    Video video;
    /**
     * Every MediaPlayer created during a test is appended here in creation order, and earlier ones
     * stay, so several entries can share one data source.
     */
    final List<ShadowMediaPlayer> media = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each file gets a 40000 ms duration and a 500 ms preparation delay; the 600 ms advances
        // after setVideo are chosen to pass that delay. v2_camera.mp4 is left out here and
        // registered inside the face-cam test.
        for (String file : "v1_hd.mp4 v1_sd.mp4 v1_camera.mp4 v1_microphone.m4a v2_hd.mp4 v2_microphone.m4a".split(" ")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/" + file), new MediaInfo(40000, 500));
        }
        // Set before the player exists so that no MediaPlayer it creates is missed by media(file).
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> media.add(shadow));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new ControllablePlayer(activity);
        activity.setContentView(player);
        // Video 1 as the API returns it; the tests expect it to start at 5 likes and to have a
        // header, a game to install, a camera track and a microphone track.
        video = new Video(new JSONObject(get("/api/videos/1")));
    }

    /**
     * Reads the count from the server on every call, so it can sit inside await to wait until a
     * like or unlike request has been stored.
     */
    int likes() throws Exception {
        return new JSONObject(get("/api/videos/1")).getInt("likes_count");
    }

    /** The MediaPlayer last given this media file. */
    ShadowMediaPlayer media(String file) {
        ShadowMediaPlayer found = null;
        for (ShadowMediaPlayer shadow : media) {
            // No early exit: found is overwritten on each match, so the most recently created
            // player for the file wins, and null comes back when none matches.
            found = DataSource.toDataSource(server.url() + "/media/" + file).equals(shadow.getDataSource()) ? shadow : found;
        }
        return found;
    }

    View overlay(String name) {
        return player.findOverlay(name).getView();
    }

    <T extends View> T find(String overlay, int id) {
        // Searches only inside the named overlay's view, so ids are resolved per overlay.
        return overlay(overlay).findViewById(id);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    boolean shown(String name) {
        return overlay(name).getVisibility() == View.VISIBLE;
    }

    String nextPath() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees a new
        // one, and a call with nothing started since the last one fails with a
        // NullPointerException.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("path");
    }

    void waitForEvent(String name) throws Exception {
        // Passes once any recorded event has the name in its body, however early it was posted, so
        // it proves an event happened but not its order.
        await(() -> server.events().stream().anyMatch(e -> e.optJSONObject("body").optString("name").equals(name)));
    }

    int iconOf(View button) {
        // An ImageButton holds its icon as its drawable, a Button as its left compound drawable
        // (index 0 of left, top, right, bottom), so both kinds of bar button can be compared with
        // drawable resource ids.
        return shadowOf(button instanceof ImageButton ? ((ImageButton) button).getDrawable() : ((TextView) button).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    void drag(View view, float fromX, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and the press always starts at y = 5, so only the
        // start x and the end point vary.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
        // Time moves on after the release, before the caller checks positions.
        advance(100);
    }

    /**
     * setVideo followed by 600 ms, which passes the 500 ms preparation delay from setUp.
     */
    void play(Video video) {
        player.setVideo(video);
        advance(600);
    }

    @Test
    public void playbackMovesTheTimelineAndPlayPauseButtons() throws Exception {
        // The spinner is checked before any advance, while the file is still preparing, and again
        // once the delay has passed.
        player.setVideo(video);
        assertTrue(shown("loadingspinner"));
        advance(600);
        assertFalse(shown("loadingspinner"));
        assertTrue(media("v1_hd.mp4").isReallyPlaying());
        View playButton = find("playpausebutton", R.id.galveraControlPlayButton);
        View pauseButton = find("playpausebutton", R.id.galveraControlPauseButton);
        // While playing, the play button is GONE, not merely invisible.
        assertEquals(View.GONE, playButton.getVisibility());
        advance(2000);
        Thread.sleep(550); // the labels change at most every 500 ms of real time
        advance(250);
        // Playback starts once preparation ends, so after the advances the position lies between 2
        // and 3 s: shown as 00:02, and against the 40000 ms duration between 37 and 38 s remain,
        // shown as -00:37.
        TextView elapsed = find("timeline", R.id.videoTimeElapsedTextView);
        assertEquals("00:02", elapsed.getText().toString());
        assertEquals("-00:37", ((TextView) find("timeline", R.id.videoTimeLeftTextView)).getText().toString());
        GalveraRangeSlider slider = find("timeline", R.id.videoRangeSlider);
        // The slider holds a fraction of the duration: about 2000 / 40000 = 0.05, with 0.01
        // tolerance.
        assertEquals(0.05, slider.getValue(), 0.01);
        pauseButton.performClick();
        assertEquals(PlayerState.PAUSED, player.getState());
        assertEquals(View.VISIBLE, playButton.getVisibility());
        // A drag that starts and ends at half the slider's width seeks to half of 40000 ms, hence
        // 20000 ± 200.
        drag(slider, slider.getWidth() / 2f, slider.getWidth() / 2f, 5);
        assertEquals(20000, player.getCurrentPosition(), 200);
        playButton.performClick();
        assertTrue(player.isPlaying());
        // The main player's error listener fires while it plays; the player must move to ERROR and
        // show its error overlay.
        media("v1_hd.mp4").invokeErrorListener(1, 0);
        assertEquals(PlayerState.ERROR, player.getState());
        assertTrue(shown("errorindicator"));
    }

    @Test
    public void bottomBarLikesOpensPagesAndSwitchesQuality() throws Exception {
        // Likes go to /api/me/likes, which answers 401 without a signed-in caller, so the test
        // signs in first.
        signIn("alice", "wonderland");
        play(video);
        find("playpausebutton", R.id.galveraControlPauseButton).performClick();
        assertTrue(shown("bottombar"));
        Button like = find("bottombar", R.id.likeButtonBarButton);
        assertEquals("5", like.getText().toString());
        // The count and icon change at once on click, before the server answers; the await lines
        // then wait for the server's count to catch up.
        like.performClick();
        assertEquals("6", like.getText().toString());
        assertEquals(R.drawable.galvera_video_icon_like_active, iconOf(like));
        await(() -> likes() == 6);
        like.performClick();
        assertEquals("5", like.getText().toString());
        assertEquals(R.drawable.galvera_video_icon_like, iconOf(like));
        await(() -> likes() == 5);
        // Comment and the last bar button both open the video's own page; share opens its /share
        // subpage.
        find("bottombar", R.id.commentButtonBarButton).performClick();
        assertEquals("/videos/1", nextPath());
        find("bottombar", R.id.shareButtonBarButton).performClick();
        assertEquals("/videos/1/share", nextPath());
        find("bottombar", R.id.galveraButtonBarButton).performClick();
        assertEquals("/videos/1", nextPath());
        View quality = find("bottombar", R.id.videoQualityButtonBarButton);
        assertEquals(R.drawable.galvera_video_icon_hd_on, iconOf(quality));
        // Taken before switching, so the SD player can be checked to resume within 50 ms of it.
        int position = player.getCurrentPosition();
        quality.performClick();
        assertEquals(R.drawable.galvera_video_icon_hd_off, iconOf(quality));
        // A switch made while paused must prepare the SD file yet keep the player paused, at the
        // same position, with the bar still shown.
        advance(600);
        assertTrue(media("v1_sd.mp4").isPrepared());
        assertEquals(position, player.getCurrentPosition(), 50);
        assertEquals(PlayerState.PAUSED, player.getState());
        assertTrue(shown("bottombar"));
        player.play();
        // Switching back while playing must leave the HD file really playing, not only prepared.
        quality.performClick();
        advance(600);
        assertTrue(media("v1_hd.mp4").isReallyPlaying());
        // The pause and each bar action must each have posted an event by this name.
        for (String name : "pauseButtonPressed playerLike playerUnlike playerComment playerShare playerGalvera".split(" ")) {
            waitForEvent(name);
        }
    }

    @Test
    public void headerShowsTheVideoAndInstallsOrLaunchesItsGame() throws Exception {
        play(video);
        assertTrue(shown("header"));
        assertEquals("Speed run", ((TextView) find("header", R.id.videoDescription)).getText().toString());
        assertEquals("by bob", ((TextView) find("header", R.id.videoUploaderUsername)).getText().toString());
        ImageButton avatar = find("header", R.id.userAvatarButton);
        // The avatar image arrives later than the text, so the click waits until a drawable is
        // set.
        await(() -> avatar.getDrawable() != null);
        avatar.performClick();
        assertEquals("/users/2", nextPath());
        Button install = find("header", R.id.installButton);
        assertEquals(View.VISIBLE, install.getVisibility());
        assertEquals("Install", install.getText().toString());
        // Install must pause the player and start the store intent; both are checked after a 10 ms
        // advance.
        install.performClick();
        advance(10);
        assertEquals(PlayerState.PAUSED, player.getState());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.othergame", store.getDataString());
        ComponentName game = new ComponentName("com.example.othergame", "com.example.othergame.Main");
        // An activity with a MAIN/LAUNCHER filter makes the game's package appear installed and
        // launchable, so after the video is set again the button should read Play and launch that
        // activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(game, launcher);
        play(video);
        assertEquals("Play", install.getText().toString());
        install.performClick();
        assertEquals(game, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        waitForEvent("appstoreButton");
        waitForEvent("playgameButton");
    }

    @Test
    public void faceCamFollowsTheVideoAndSnapsToACorner() throws Exception {
        play(video);
        GalveraGenericVideoPlayerView cam = find("facecam", R.id.galveraFaceCamVideoPlayer);
        assertTrue(shown("facecam"));
        assertTrue(cam.isPlaying());
        player.pause();
        assertFalse(cam.isPlaying());
        // A seek on the main player must reach the face cam within a 10 ms advance.
        player.seekTo(20000);
        advance(10);
        assertEquals(20000, cam.getCurrentPosition());
        player.play();
        advance(10);
        assertTrue(cam.isPlaying());
        // Seeking the face cam alone to 5000 ms must be pulled back toward the main player's
        // position within 300 ms, so the cam follows the main video and not the reverse.
        cam.seekTo(5000);
        advance(300);
        assertEquals(player.getCurrentPosition(), cam.getCurrentPosition(), 300);
        // Clicking the cam hides it: it is detached from its parent and stops, and the show button
        // brings it back playing.
        cam.performClick();
        View show = find("facecam", R.id.galveraShowFaceCamButton);
        assertNull(cam.getParent());
        assertFalse(cam.isPlaying());
        show.performClick();
        assertTrue(cam.isPlaying());
        View box = overlay("facecam");
        // Dragged from near the top-left to 20 px inside the bottom-right corner; the box must end
        // flush with that corner, so x and y equal the player's size minus the box's size.
        drag(cam, 5, player.getWidth() - 20, player.getHeight() - 20);
        assertEquals(player.getWidth() - box.getWidth(), box.getX(), 1);
        assertEquals(player.getHeight() - box.getHeight(), box.getY(), 1);
        assertTrue(cam.getParent() != null && box.getWidth() > 0);
        // Registered with a 9000 ms duration and an 800 ms delay, only for this test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/v2_camera.mp4"), new MediaInfo(9000, 800));
        // camera_status is put on the fetched JSON before the Video is built, so video 2 gets a
        // face cam.
        play(new Video(new JSONObject(get("/api/videos/2")).put("camera_status", "finished")));
        // 600 + 400 ms passes the 800 ms delay; the cam must start near the new video's beginning,
        // under 1000 ms, rather than keep video 1's position.
        advance(400);
        assertTrue(cam.isPlaying());
        assertTrue(cam.getCurrentPosition() < 1000);
    }

    @Test
    public void microphoneTrackFollowsTheVideoAndToggles() throws Exception {
        play(video);
        ShadowMediaPlayer mic = media("v1_microphone.m4a");
        assertTrue(shown("microphone"));
        assertTrue(mic.isReallyPlaying());
        player.pause();
        assertFalse(mic.isReallyPlaying());
        player.seekTo(20000);
        advance(10);
        assertEquals(20000, mic.getCurrentPositionRaw());
        player.play();
        assertTrue(mic.isReallyPlaying());
        View avatar = find("microphone", R.id.galveraMicrophoneAvatar);
        View show = find("microphone", R.id.galveraShowMicrophoneAvatar);
        // Clicking the avatar stops the microphone track and shows the show button; clicking that
        // button restarts the track and restores the avatar.
        avatar.performClick();
        assertFalse(mic.isReallyPlaying());
        assertEquals(View.VISIBLE, show.getVisibility());
        show.performClick();
        advance(10);
        assertTrue(mic.isReallyPlaying());
        assertEquals(View.VISIBLE, avatar.getVisibility());
        View box = overlay("microphone");
        // Dragged to 20 px from the top-right corner; the box must end at the right edge with y =
        // 0.
        drag(avatar, 5, player.getWidth() - 20, 20);
        assertEquals(player.getWidth() - box.getWidth(), box.getX(), 1);
        assertEquals(0, box.getY(), 1);
        // microphone_url put on the JSON gives video 2 its own track: the new track must play and
        // video 1's must stop.
        play(new Video(new JSONObject(get("/api/videos/2")).put("microphone_url", server.url() + "/media/v2_microphone.m4a")));
        assertTrue(media("v2_microphone.m4a").isReallyPlaying());
        assertFalse(mic.isReallyPlaying());
        // One child after the switch shows the old avatar view was replaced rather than added
        // beside the new one.
        assertEquals(1, ((ViewGroup) box).getChildCount());
        // Without a microphone_url the microphone overlay must be hidden.
        play(new Video(new JSONObject(get("/api/videos/2"))));
        assertFalse(shown("microphone"));
    }

    @Test
    public void videoListPlaysTheChosenVideo() throws Exception {
        play(video);
        // Child 1 of the overlay holds the video buttons; child 0 is clicked at the end and opens
        // the uploader's page.
        ViewGroup list = (ViewGroup) ((ViewGroup) overlay("videolist")).getChildAt(1);
        // The entries come from the server later, so the test waits until both are added.
        await(() -> list.getChildCount() == 2);
        Button second = (Button) list.getChildAt(1);
        assertEquals("Boss fight", second.getText().toString());
        second.performClick();
        // The player takes the new video at once on click, before any advance.
        assertEquals(2, player.getVideo().id);
        advance(600);
        assertTrue(media("v2_hd.mp4").isReallyPlaying());
        // The event is found by searching its JSON text, so the id and index must be sent as
        // strings.
        await(() -> server.events().stream().anyMatch(e -> e.toString().contains("\"selectedVideoId\":\"2\"") && e.toString().contains("\"index\":\"1\"")));
        ((ViewGroup) overlay("videolist")).getChildAt(0).performClick();
        assertEquals("/users/2", nextPath());
    }

    @Test
    public void errorViewShowsInErrorNeverWhenPaused() throws Exception {
        play(video);
        // A paused player must not show the error overlay.
        player.pause();
        assertFalse(shown("errorindicator"));
        // missing.mp4 was never registered in setUp; the player must reach ERROR at once, with no
        // advance, and show the error rather than the spinner.
        player.setSource(server.url() + "/media/missing.mp4");
        assertEquals(PlayerState.ERROR, player.getState());
        assertTrue(shown("errorindicator"));
        assertFalse(shown("loadingspinner"));
    }

    @Test
    public void failedLikeOrUnlikeGoesBack() throws Exception {
        signIn("alice", "wonderland");
        play(video);
        Button like = find("bottombar", R.id.likeButtonBarButton);
        // Only the next request under /api/me/likes fails; later ones succeed.
        server.failNext("/api/me/likes");
        like.performClick();
        assertEquals("6", like.getText().toString());
        await(() -> like.getText().toString().equals("5"));
        assertEquals(R.drawable.galvera_video_icon_like, iconOf(like));
        // This like succeeds, raising the server's count to 6, which the failing unlike below
        // starts from.
        like.performClick();
        await(() -> likes() == 6);
        server.failNext("/api/me/likes");
        // The count drops to 5 at once, then returns to 6 with the active icon after the failed
        // answer arrives.
        like.performClick();
        assertEquals("5", like.getText().toString());
        await(() -> like.getText().toString().equals("6"));
        assertEquals(R.drawable.galvera_video_icon_like_active, iconOf(like));
    }
}
