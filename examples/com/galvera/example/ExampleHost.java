/*
 * Runs the SDK end to end on Robolectric's simulated Android: a StandInServer serves the "stubs"
 * data, Galvera.start points the SDK at it, and a ControllablePlayer set as the activity's content
 * loads video 1 through HttpHelper. The request's callback registers each media URL with
 * ShadowMediaPlayer and then hands the video to the player. Work posted to the main looper runs
 * only when the test idles the shadow looper, so each wait below idles it explicitly. print
 * reports the player and, through collectTexts, the visible text of each overlay.
 */
package com.galvera.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.communication.http.ApiEndpoint;
import com.galvera.Galvera.communication.http.HttpHelper;
import com.galvera.Galvera.communication.http.JsonCallback;
import com.galvera.Galvera.model.MetadataKey;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.view.videoplayer.ControllablePlayer;
import com.galvera.standin.StandInServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Example host game, run under Robolectric (README: `mvn -B -q -Pexample test`). It starts the
 * stand-in server, starts the SDK against it, shows a ControllablePlayer playing the server's first
 * video and prints what the screen shows while it plays and once it is paused.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Overlay names that print looks up with findOverlay, printed in this order.
     */
    private static final String[] CONTROLS = { "header", "bottombar", "playpausebutton", "timeline", "loadingspinner",
            "errorindicator", "facecam", "microphone", "videolist" };

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer("stubs").start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Galvera.start(game, server.url(), "galvera-example", "example-secret", "x-galvera://auth");

        ControllablePlayer player = new ControllablePlayer(game);
        game.setContentView(player);
        // A one-slot array lets the anonymous callback store the video; it stays null until
        // onSuccess runs, which the wait loop below checks.
        final Video[] video = new Video[1];
        HttpHelper.sendRequest(ApiEndpoint.GET, "/videos/1", null, new JsonCallback() {
            public void onProgress(long currentBytes) {
            }

            public void onError(Exception exception) {
                System.out.println("Couldn't read the video: " + exception.getMessage());
            }

            public void onSuccess(Object result) {
                video[0] = new Video((JSONObject) result);
                // The device's media player: Robolectric's, told how long each file lasts.
                for (String url : new String[] { video[0].getVideoUrl(MetadataKey.HD_FILE), video[0].microphoneUrl,
                        video[0].baseUrl + video[0].cameraFiles.get(MetadataKey.CAMERA_FILE) }) {
                    // Each source is registered before setVideo, so the shadow player already
                    // knows the HD file, the microphone track and the camera file (joined onto
                    // baseUrl) when the player opens them; each is said to last 40000 ms.
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(40000, 300));
                }
                player.setVideo(video[0]);
            }
        });
        // At most 200 rounds of 20 ms, about 4 s in all; each round idles the main looper so the
        // request's callback can run, and the loop stops early once video[0] is set.
        for (int i = 0; i < 200 && video[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Plays 3 s; the timeline writes its labels at most every 500 ms of real time.
        for (int i = 0; i < 6; i++) {
            // idleFor moves the shadow clock on 500 ms so posted playback work runs, and the real
            // 510 ms sleep, just over the 500 ms gap, lets the timeline write its labels each
            // round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(510);
        }
        print(player);
        // Pausing may post work to the main looper, so the looper is idled before the second
        // print.
        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        print(player);
        server.stop();
    }

    /**
     * Position and duration are whole milliseconds divided by 1000 as integers, so 2999 ms prints
     * as 2 s.
     */
    private static void print(ControllablePlayer player) {
        System.out.println("Player " + player.getState() + " at " + player.getCurrentPosition() / 1000 + " s of "
                + player.getDuration() / 1000 + " s, video \"" + player.getVideo().title + "\" by " + player.getVideo().user.username);
        for (String name : CONTROLS) {
            // Overlays that are GONE or INVISIBLE get no line.
            View view = player.findOverlay(name).getView();
            if (view.getVisibility() == View.VISIBLE) {
                StringBuilder texts = new StringBuilder();
                collectTexts(view, texts);
                System.out.println("  shown: " + name + texts);
            }
        }
    }

    /**
     * Depth-first walk that appends each non-empty TextView text as " [text]"; returning on a view
     * that is not VISIBLE skips its whole subtree.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
