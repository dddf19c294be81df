/*
 * Checks that HttpHelper.sendRequest turns each response into the type its callback's interface
 * expects, reports server errors and sends the signed-in token. It also checks the URL helpers
 * resolveUrl, appendQueryParam and joinUrl. Result records onSuccess and onError, and its empty
 * subclasses only add a marker interface, which decides what onSuccess receives. get sends a GET,
 * waits until either field is set and returns the error in place of a value.
 */
package com.galvera.Galvera.communication.http;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.galvera.Galvera.SdkTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest extends SdkTestCase {
    /**
     * Base recorder whose callbacks only store the value or the error; onProgress is ignored.
     */
    private static class Result implements ResponseCallback {
        Object value;
        Exception error;

        public void onProgress(long currentBytes) {
        }

        public void onError(Exception exception) {
            error = exception;
        }

        public void onSuccess(Object result) {
            value = result;
        }
    }

    /**
     * These subclasses differ only by interface: a JSON object, a JSON array, a string and a
     * bitmap.
     */
    private static class JsonResult extends Result implements JsonCallback {
    }

    private static class ArrayResult extends Result implements JsonArrayCallback {
    }

    private static class TextResult extends Result implements StringResponseListener {
    }

    private static class ImageResult extends Result implements BitmapResponseListener {
    }

    private Object get(String path, Result result) throws Exception {
        HttpHelper.sendRequest(ApiEndpoint.GET, path, null, result);
        await(() -> result.value != null || result.error != null);
        // Returning the error as the value lets a test cast it and read its message in one
        // expression.
        return result.error != null ? result.error : result.value;
    }

    @Test
    public void resultsComeAsTheCallbacksType() throws Exception {
        JSONObject video = (JSONObject) get("/videos/1", new JsonResult());
        assertEquals("Speed run", video.getString("title"));

        JSONArray videos = (JSONArray) get("users/2/videos", new ArrayResult());
        assertEquals(2, videos.length());

        assertTrue(((String) get("/videos/2", new TextResult())).contains("Boss fight"));
        // A full URL is fetched as given and decoded into a bitmap 32 pixels wide.
        assertEquals(32, ((Bitmap) get(server.url() + "/media/avatar.png", new ImageResult())).getWidth());
        // A plain ResponseCallback matches no result format, so the request fails with this
        // message instead of delivering a value.
        assertEquals("Listener doesn't match result format", ((Exception) get("/videos/2", new Result())).getMessage());
    }

    @Test
    public void serversErrorTextIsTheFailure() throws Exception {
        // For an error response, the failure message is the server's error text, whether the video
        // is missing or the caller is not signed in.
        assertEquals("No such video", ((Exception) get("/videos/99", new JsonResult())).getMessage());
        assertEquals("Not signed in", ((Exception) get("/me", new JsonResult())).getMessage());
    }

    @Test
    public void signedInAccountsTokenIsSent() throws Exception {
        signIn("alice", "wonderland");
        assertEquals("alice", ((JSONObject) get("/me", new JsonResult())).getString("username"));
    }

    @Test
    public void urlsAreResolvedAgainstTheApiBase() throws Exception {
        // Signed out, the client_id parameter is appended to relative and absolute URLs alike, and
        // a relative path is placed under /api on the server.
        assertEquals(server.url() + "/api/videos?client_id=galvera-example", HttpHelper.resolveUrl("/videos"));
        assertEquals("http://cdn/x?client_id=galvera-example", HttpHelper.resolveUrl("http://cdn/x"));
        signIn("alice", "wonderland");
        // Once signed in, no client_id is appended, and a path without a leading slash resolves to
        // the same /api location.
        assertEquals(server.url() + "/api/videos", HttpHelper.resolveUrl("videos"));
    }

    @Test
    public void queryParamsGoBeforeTheFragment() {
        // The new parameter goes before any fragment. Values are form-encoded, so a space becomes
        // + and & becomes %26, and a null value leaves an empty value.
        assertEquals("p?a=1&b=2#f", HttpHelper.appendQueryParam("p?a=1#f", "b", "2"));
        assertEquals("p?q=a+b%26c&n=", HttpHelper.appendQueryParam(HttpHelper.appendQueryParam("p", "q", "a b&c"), "n", null));
        // Joining a base with a path that starts with a slash yields a single slash between them.
        assertEquals("x/api/v1", HttpHelper.joinUrl("x/api", "/v1"));
    }
}
