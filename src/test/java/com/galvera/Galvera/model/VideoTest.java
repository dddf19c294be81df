/*
 * Checks that Video reads its fields and file maps from server JSON, and that its setters write
 * back into that JSON and tell listeners which keys changed. json builds one fixed payload that
 * varies only in camera_status.
 */
package com.galvera.Galvera.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private static JSONObject json(String cameraStatus) throws Exception {
        return new JSONObject("{\"id\": 4, \"title\": \"Run\", \"likes_count\": 2, \"user_liked\": 0, \"comment_count\": 1,"
                + "\"created_at\": \"2026-11-30T18:00:00Z\", \"base_url\": \"http://m/\", \"camera_status\": \"" + cameraStatus + "\","
                + "\"video_files\": {\"hd_file\": \"a.mp4\", \"unknown\": \"b.mp4\"}, \"camera_files\": {\"camera_file\": \"c.mp4\"},"
                + "\"user\": {\"username\": \"bob\", \"avatar_url\": \"http://m/b.png\"}, \"game\": {\"package_name\": \"com.g\"}}");
    }

    @Test
    public void fieldsAndFilesComeFromItsJson() throws Exception {
        // Numeric, string and nested user and game fields are read straight from the payload.
        Video video = new Video(json("Finished"));

        assertEquals(4, video.id);
        assertEquals("Run", video.title);
        assertEquals(1, video.commentCount);
        assertEquals("bob", video.user.username);
        assertEquals("com.g", video.game.packageName);
        // Video URLs are base_url joined with the file name; a key with no entry in video_files
        // gives null.
        assertEquals("http://m/a.mp4", video.getVideoUrl(MetadataKey.HD_FILE));
        assertNull(video.getVideoUrl(MetadataKey.SD_FILE));
        // Camera file names are kept bare, without base_url.
        assertEquals("c.mp4", video.cameraFiles.get(MetadataKey.CAMERA_FILE));
        // Camera files are kept for "Finished" but not for "processing", and the other test's
        // "finished" parses too.
        assertNull(new Video(json("processing")).cameraFiles);
    }

    @Test
    public void settersChangeTheJsonAndNotifyListeners() throws Exception {
        Video video = new Video(json("finished"));
        List<String> heard = new ArrayList<>();
        video.addListener((model, keys) -> heard.addAll(Arrays.asList(keys)));

        video.setUserLiked(true);
        video.setLikesCount(3);

        // setUserLiked stores the integer 1, matching the 0 in the source JSON, yet getBoolean
        // still reads it back as true.
        assertEquals(1, video.toSummaryJson().getInt("user_liked"));
        assertTrue(video.getBoolean("user_liked"));
        assertEquals(3, video.toSummaryJson().getInt("likes_count"));
        // Listeners hear the changed keys in the order the setters were called.
        assertEquals(Arrays.asList("user_liked", "likes_count"), heard);
    }
}
