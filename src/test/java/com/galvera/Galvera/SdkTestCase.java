package com.galvera.Galvera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.coremedia.iso.boxes.MovieHeaderBox;

import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.model.User;
import com.galvera.Galvera.model.session.Mp4Reader;
import com.galvera.Galvera.view.GalveraWebActivity;
import com.galvera.standin.StandInServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in server and the SDK against it, as a host game does.
 */
public abstract class SdkTestCase {
    protected StandInServer server;

    @Before
    public void startSdk() throws Exception {
        server = new StandInServer("stubs").start();
        // Runs after the server starts, because start needs server.url().
        start();
    }

    /** The SDK's start, as the host game calls it. */
    protected void start() {
        // The client id and secret here must match the ones signIn sends to the token endpoint.
        Galvera.start(RuntimeEnvironment.getApplication(), server.url(), "galvera-example", "example-secret", "x-galvera://auth");
    }

    @After
    public void stopServer() {
        // AccountManager keeps the account across tests, so logging out here makes the next test
        // start signed out.
        AccountManager.logout();
        server.stop();
    }

    /** Runs the main looper until done, as the SDK's requests answer there. */
    protected static void await(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds of about 20 ms, roughly 20 s, idling the looper each round so posted
        // callbacks run; the last check fails with "timed out".
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** Moves the main looper's clock, as playback advances with it. */
    protected static void advance(int ms) {
        // idleFor moves the looper clock by the given span and runs the tasks that fall due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The mp4 file's length in seconds. */
    protected static double seconds(String path) throws Exception {
        Mp4Reader reader = new Mp4Reader(path);
        MovieHeaderBox header = reader.getIsoFile().getMovieBox().getMovieHeaderBox();
        reader.close();
        // The duration is counted in timescale units, and the double cast keeps fractions: 45500
        // over 1000 gives 45.5.
        return (double) header.getDuration() / header.getTimescale();
    }

    /** Lets requests in flight answer. */
    protected static void settle() throws InterruptedException {
        // A fixed wait of about 25 × 20 ms with no condition to end it early.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected String get(String path) throws Exception {
        return new String(new URL(server.url() + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Sends a form or JSON to the server without following redirects; gives the Location or body. */
    protected String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header of a 3xx answer can be returned.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String location = connection.getHeaderField("Location");
        // A redirect gives its target and anything else gives the body; HttpURLConnection throws
        // on an error status when the body is read.
        return location != null ? location : new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    protected Account signIn(String username, String password) throws Exception {
        // Password grant sent as a JSON body; the response must contain access_token.
        JSONObject token = new JSONObject(post(server.url() + "/oauth/token", new JSONObject().put("grant_type", "password").put("username", username)
                .put("password", password).put("client_id", "galvera-example").put("client_secret", "example-secret").toString()));
        // The token goes in the query to fetch the signed-in user.
        String me = get("/api/me?access_token=" + token.getString("access_token"));
        Account account = new Account(new User(new JSONObject(me)), token.getString("access_token"), new ArrayList());
        // Makes this account the SDK's current one, so later SDK calls act as that user.
        AccountManager.setAccount(account);
        return account;
    }

    /** The web screen that the SDK started last, created as Android would. */
    protected static WebView openedScreen() {
        // Builds the activity from the last intent the SDK started, the way Android would start
        // it.
        GalveraWebActivity activity = Robolectric.buildActivity(GalveraWebActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Expects the WebView to be the first child of the content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Submits the shown page's form and lets the browser go where the server sends it. */
    protected void submitPage(WebView webView, String fields) throws Exception {
        URL page = new URL(shadowOf(webView).getLastLoadedUrl());
        // Posts to the page's URL without its query and sends the query plus fields as the body,
        // so fields must start with '&': query "a=1" with "&b=2" sends "a=1&b=2".
        String location = post(page.getProtocol() + "://" + page.getAuthority() + page.getPath(), page.getQuery() + fields);
        // Gives the redirect target to the SDK's WebViewClient as if the browser were about to
        // load it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
    }

    /** Records what login listeners hear. */
    public static final class LoginRecorder implements LoginListener {
        public boolean called;
        public Account account;
        public Exception error;

        /**
         * Both callbacks return true and set called, so a test can wait on called and then check
         * which field is set.
         */
        public boolean onLogin(Account account) {
            this.account = account;
            called = true;
            return true;
        }

        public boolean onError(Exception exception) {
            error = exception;
            called = true;
            return true;
        }
    }
}
