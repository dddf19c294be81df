/*
 * Drives TrimmablePlayer inside an Activity through playback, range selection on its slider,
 * trimming and undo. It also covers the loading and error states for sessions that need merging
 * and the buttons that open web pages. Every test gets a fresh session whose recording is
 * registered with Robolectric's ShadowMediaPlayer, so the shadow player knows its duration and
 * preparation delay. Helpers read overlay visibility, send touch gestures to the slider at
 * fractions of its width, and pop the intents the application started.
 */
package com.galvera.Galvera.view.videoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.R;
import com.galvera.Galvera.SdkTestCase;
import com.galvera.Galvera.model.FileUtils;
import com.galvera.Galvera.model.session.MergeItem;
import com.galvera.Galvera.model.session.Session;
import com.galvera.Galvera.model.session.SessionManager;
import com.galvera.Galvera.view.GalveraWebActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * A TrimmablePlayer in an Activity, for a session whose recording is a 24 s mp4 of 5 frames a
 * second with a key frame each second.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorPlayerTest extends SdkTestCase {
    /**
     * Rebuilt in setUp for every test, so no state carries between tests.
     */
    Session session;
    String recording;
    TrimmablePlayer player;
    GalveraRangeSlider slider;

    @Before
    public void setUp() throws Exception {
        session = SessionManager.createSession();
        recording = session.getNextItemPath(MergeItem.VIDEO);
        FileUtils.copyFile(getClass().getResource("/video_24s.mp4").getPath(), recording);
        // ShadowMediaPlayer only plays data sources that have registered media info; 24000 ms
        // matches the bundled file.
        media(recording, 24000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new TrimmablePlayer(activity, session);
        activity.setContentView(player);
        slider = player.findViewById(R.id.editorRangeSlider);
    }

    static void media(String path, int ms) {
        // The second MediaInfo argument is the preparation delay, 500 ms, which is why tests
        // advance 600 ms before expecting playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(ms, 500));
    }

    boolean shown(String overlay) {
        // Looks up a named overlay of the player and reports whether its view is visible.
        return player.findOverlay(overlay).getView().getVisibility() == View.VISIBLE;
    }

    View button(int id) {
        return player.findViewById(id);
    }

    /** Drags a slider handle from one fraction of the slider to another, once it is laid out. */
    void drag(float from, float to) {
        // The first advance lets the slider be laid out so that getWidth is not zero. All three
        // events share one timestamp and a y of 5, so only x, the fraction times the width,
        // varies.
        advance(100);
        long t = SystemClock.uptimeMillis();
        int width = slider.getWidth();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * width, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to * width, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to * width, 5, 0));
        // Lets the work that follows the release, such as a seek, run before the caller asserts.
        advance(100);
    }

    /** Plays the loaded recording, pauses and moves the selection's start to a quarter. */
    void selectFromQuarter() {
        // 600 ms passes the 500 ms preparation delay, so playback has started before the pause.
        advance(600);
        button(R.id.galveraControlPauseButton).performClick();
        drag(0, 0.25f);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void editorPlaybackPausesAndReplaysTheSelection() throws Exception {
        // The processing overlay stays until the 500 ms preparation delay has passed, and then
        // playback starts by itself.
        assertTrue(shown("processing"));
        advance(600);
        assertFalse(shown("processing"));
        assertTrue(player.isPlaying());
        button(R.id.galveraControlPauseButton).performClick();
        assertEquals(PlayerState.PAUSED, player.getState());
        // Pausing reveals the trimmer overlay.
        assertTrue(shown("trimmer"));
        button(R.id.galveraControlPlayButton).performClick();
        assertTrue(player.isPlaying());
        player.pause();
        drag(0, 0.25f);
        // The selection now starts at 0.25 of 24000 = 6000 ms. Seeking to 23000 and playing for
        // 1500 ms runs past the end, which completes playback.
        player.seekTo(23000);
        advance(100);
        button(R.id.galveraControlPlayButton).performClick();
        advance(1500);
        assertEquals(PlayerState.COMPLETED, player.getState());
        // Replay starts again from the selection start at 6000 ms; the 100 ms advance puts the
        // position near 6100.
        button(R.id.galveraControlReplayButton).performClick();
        advance(100);
        assertTrue(player.isPlaying());
        assertEquals(6000 + 100, player.getCurrentPosition(), 100);
        // A session with two VIDEO parts has to be merged first, so its player starts LOADING with
        // the processing overlay and later receives the merged path.
        Session parts = SessionManager.createSession();
        FileUtils.copyFile(getClass().getResource("/video_2s.mp4").getPath(), parts.getNextItemPath(MergeItem.VIDEO));
        FileUtils.copyFile(getClass().getResource("/video_3s.mp4").getPath(), parts.getNextItemPath(MergeItem.VIDEO));
        TrimmablePlayer merging = new TrimmablePlayer(player.getContext(), parts);
        assertEquals(PlayerState.LOADING, merging.getState());
        assertEquals(View.VISIBLE, merging.findOverlay("processing").getView().getVisibility());
        await(() -> merging.getCurrentVideoPath() != null);
        // An empty third part makes the merge fail, and a new player for that session ends in
        // ERROR.
        FileUtils.writeFile(parts.getNextItemPath(MergeItem.VIDEO), "");
        TrimmablePlayer failing = new TrimmablePlayer(player.getContext(), parts);
        await(() -> failing.getState() == PlayerState.ERROR);
    }

    @Test
    public void playbackReachingTheSelectionEndPausesAtItsStart() throws Exception {
        selectFromQuarter();
        // Dragging the end handle to 0.5 selects 6000 to 12000 ms, and playback resumes from the
        // start at 6000.
        drag(1, 0.5f);
        assertTrue(player.isPlaying());
        assertEquals(6000, player.getCurrentPosition(), 100);
        // 7000 ms of play passes the 12000 ms end, so the player pauses and returns to 6000.
        advance(7000);
        assertEquals(PlayerState.PAUSED, player.getState());
        assertEquals(6000, player.getCurrentPosition(), 100);
    }

    @Test
    public void releasedPlayheadIsSoughtEvenRightAfterASeek() throws Exception {
        advance(600);
        button(R.id.galveraControlPauseButton).performClick();
        // Releasing the playhead at 0.6 seeks to 0.6 × 24000 = 14400 ms.
        drag(0.4f, 0.6f);
        assertEquals(14400, player.getCurrentPosition(), 100);
    }

    @Test
    public void trimPlaysTheCutAndUndoGoesBack() throws Exception {
        View trim = button(R.id.editorTrimButton);
        View undo = button(R.id.editorUndoTrimButton);
        advance(600);
        // After loading, trim is visible but disabled, because the selection still covers the
        // whole recording.
        assertEquals(View.VISIBLE, trim.getVisibility());
        assertFalse(trim.isEnabled());
        selectFromQuarter();
        drag(1, 0.75f);
        // With both handles moved, the selection runs from 0.25 to 0.75, and trim becomes enabled
        // at full opacity.
        assertEquals(0.25f, slider.getMinValue(), 0);
        assertEquals(0.75f, slider.getMaxValue(), 0);
        assertTrue(trim.isEnabled());
        assertEquals(1.0f, trim.getAlpha(), 0);
        // The cut is written next to the recording as trimmed_video_0.mp4. Its 12000 ms media
        // info, half of 24000, lets the shadow player load it.
        String cut = new File(recording).getParent() + "/trimmed_video_0.mp4";
        media(cut, 12000);
        // Trimming hides the trim button, shows undo, switches the player to the 12 s cut and
        // plays it once prepared.
        trim.performClick();
        await(() -> undo.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, trim.getVisibility());
        assertEquals(cut, player.getCurrentVideoPath());
        assertEquals(12.0, seconds(cut), 0.01);
        advance(600);
        assertTrue(player.isPlaying());
        // Undo deletes the cut, drops it from TRIMMED_VIDEO, reloads the recording and swaps the
        // two buttons back.
        undo.performClick();
        assertFalse(new File(cut).exists());
        assertTrue(session.getItemFiles(MergeItem.TRIMMED_VIDEO).isEmpty());
        assertEquals(recording, player.getCurrentVideoPath());
        advance(600);
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, trim.getVisibility());
        assertEquals(View.GONE, undo.getVisibility());
    }

    @Test
    public void failedTrimLeavesTheButtonDimmedAndOff() throws Exception {
        View trim = button(R.id.editorTrimButton);
        selectFromQuarter();
        // Deleting the recording makes the trim fail.
        new File(recording).delete();
        trim.performClick();
        // On failure the button dims below full opacity and is disabled. Undo stays hidden, the
        // path does not change and no TRIMMED_VIDEO file is left.
        await(() -> trim.getAlpha() < 1.0f);
        assertFalse(trim.isEnabled());
        assertEquals(View.VISIBLE, trim.getVisibility());
        assertEquals(View.GONE, button(R.id.editorUndoTrimButton).getVisibility());
        assertEquals(recording, player.getCurrentVideoPath());
        assertTrue(session.getItemFiles(MergeItem.TRIMMED_VIDEO).isEmpty());
    }

    @Test
    public void editorButtonsOpenBrowseAndSharePages() throws Exception {
        advance(600);
        // The editor buttons overlay is hidden during playback and shown once the player is
        // paused.
        assertFalse(shown("editorbuttons"));
        button(R.id.galveraControlPauseButton).performClick();
        assertTrue(shown("editorbuttons"));
        View browse = button(R.id.editorBrowseButton);
        // Browse starts GalveraWebActivity with the path extra "/home".
        browse.performClick();
        Intent page = nextStarted();
        assertEquals(GalveraWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/home", page.getStringExtra("path"));
        // After that web activity is built and finished, the view found under the browse button's
        // id is a different object than before.
        Robolectric.buildActivity(GalveraWebActivity.class, page).setup().get().finish();
        assertNotSame(browse, button(R.id.editorBrowseButton));
        button(R.id.editorShareButton).performClick();
        WebView webView = openedScreen();
        // Share opens a web screen whose intent extra is "SHARE".
        assertEquals("SHARE", ((Activity) webView.getContext()).getIntent().getStringExtra("intent"));
        // A page link with the x-galvera scheme and open host starts a new activity carrying the
        // link's path.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "x-galvera://open?path=/videos/5");
        assertEquals("/videos/5", nextStarted().getStringExtra("path"));
        // After Galvera.start is called again with null arguments, share starts no activity.
        Galvera.start(RuntimeEnvironment.getApplication(), server.url(), null, null, null);
        button(R.id.editorShareButton).performClick();
        assertNull(nextStarted());
    }
}
