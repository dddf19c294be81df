/*
 * Exercises SessionManager and Session. Creating a session closes the previous one and cleans it
 * unless it is persisted. Items are recorded as numbered files in the session directory, item
 * requests merge VIDEO parts into the first file, long recordings are trimmed, and upload
 * callbacks change the status and summary JSON. A SessionListener registered around each test
 * records every event as its name plus the session id, and events reads back the names for one
 * session in order. add copies a bundled mp4 to the next VIDEO path, merged waits for the ready
 * path, and saved reads the session's data.json.
 */
package com.galvera.Galvera.model.session;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.galvera.Galvera.SdkTestCase;
import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.communication.upload.UploadItem;
import com.galvera.Galvera.model.FileUtils;
import com.googlecode.mp4parser.util.Path;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends SdkTestCase {
    /**
     * Each entry is an event name, a space and the session id, appended in the order the callbacks
     * arrive.
     */
    final ArrayList<String> heard = new ArrayList<>();
    final SessionListener listener = new SessionListener() {
        public void onOpen(Session s) { heard.add("open " + s.getId()); }
        public void onRecordingStarted(Session s) { heard.add("started " + s.getId()); }
        public void onRecordingStopped(Session s) { heard.add("stopped " + s.getId()); }
        public void onUpdate(Session s) { heard.add("update " + s.getId()); }
        public void onClose(Session s) { heard.add("close " + s.getId()); }
        public void onClean(Session s) { heard.add("clean " + s.getId()); }
    };

    /**
     * Records what an item request ended with: a ready path or an error.
     */
    static class Item implements ItemMergeListener {
        String path;
        Exception error;
        public void onItemReady(MergeItem item, String p) { path = p; }
        public void onItemFailed(MergeItem item, Exception e) { error = e; }
    }

    /**
     * Registered before each test and removed after it, so one test's events never reach another
     * test's list.
     */
    @Before public void setUp() { SessionManager.addListener(listener); }

    @After public void tearDown() { SessionManager.removeListener(listener); }

    String events(Session s) {
        // Keeps the entries ending in this session's id and cuts each one down to its event name,
        // for example "[open, close]".
        return heard.stream().filter(e -> e.endsWith(s.getId())).map(e -> e.split(" ")[0]).collect(Collectors.toList()).toString();
    }

    String add(Session s, String media) throws IOException {
        // Each call hands out a new numbered path in the session directory, so successive adds
        // become separate parts.
        String path = s.getNextItemPath(MergeItem.VIDEO);
        FileUtils.copyFile(getClass().getResource("/" + media).getPath(), path);
        return path;
    }

    /** Asks for the session's VIDEO item and waits until it is ready. */
    static String merged(Session s) throws Exception {
        Item item = new Item();
        s.addItemListener(MergeItem.VIDEO, item);
        await(() -> item.path != null);
        return item.path;
    }

    /** The video sample entry's decoder configuration, which a player needs to decode the file. */
    static Object avcC(String path) throws IOException {
        Mp4Reader reader = new Mp4Reader(path);
        try {
            // Path.getPath walks these box names inside the parsed file and gives null if any box
            // is missing. The reader is closed even if the lookup throws.
            return Path.getPath(reader.getIsoFile(), "moov/trak/mdia/minf/stbl/stsd/avc1/avcC");
        } finally {
            reader.close();
        }
    }

    static JSONObject saved(Session s) throws Exception {
        return new JSONObject(FileUtils.readFile(s.getSessionDir() + "/data.json", true));
    }

    @Test public void createSessionClosesCleansAndRegisters() throws Exception {
        Session a = SessionManager.createSession();
        a.setPersist(true);
        // The short sleeps keep the three sessions from being created in the same millisecond.
        Thread.sleep(5);
        Session b = SessionManager.createSession();
        Thread.sleep(5);
        Session c = SessionManager.createSession();
        // Each new session closes the current one. Only b, which is not persisted, is also
        // cleaned: it is dropped from the registry and its directory is deleted, while the
        // persisted a stays listed before c.
        assertEquals("[open, close]", events(a));
        assertEquals("[open, close, clean]", events(b));
        assertNull(SessionManager.getSession(b.getId()));
        assertFalse(new File(b.getSessionDir()).exists());
        assertSame(c, SessionManager.getCurrentSession());
        ArrayList all = SessionManager.getAllSessions();
        assertTrue(-1 < all.indexOf(a) && all.indexOf(a) < all.indexOf(c));
        // getItemPath uses the current session, c, and each call advances its numbering from
        // video_0 to video_1.
        assertEquals(c.getSessionDir() + "/video_0.mp4", SessionManager.getItemPath(MergeItem.VIDEO));
        assertEquals(c.getSessionDir() + "/video_1.mp4", SessionManager.getItemPath(MergeItem.VIDEO));
    }

    @Test public void recordingTakesStatusesAndTellsListeners() throws Exception {
        Session s = SessionManager.createSession();
        assertEquals(SessionStatus.NEW, s.getStatus());
        s.resumeEncoder();
        // A second start while already recording is refused with a log line and adds no second
        // VIDEO file.
        s.startRecordingNow();
        s.startRecordingNow();
        assertEquals(SessionStatus.RECORDING, s.getStatus());
        assertEquals(1, s.getItemFiles(MergeItem.VIDEO).size());
        assertTrue(ShadowLog.getLogsForTag("Galvera").stream().anyMatch(l -> l.msg.startsWith("Can't start recording")));
        // Idling the main looper runs queued work before and after stopRecording, which fixes the
        // event order asserted below.
        shadowOf(Looper.getMainLooper()).idle();
        s.stopRecording();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SessionStatus.STOPPED, s.getStatus());
        // Stopping releases the encoder and saves the status and item file names, relative to the
        // session directory, into data.json.
        assertNull(s.getEncoder());
        assertEquals("[open, started, update, stopped, update]", events(s));
        assertEquals("STOPPED", saved(s).getString("status"));
        assertEquals("video_0.mp4", saved(s).getJSONObject("items").getJSONArray("VIDEO").get(0));
    }

    @Test public void itemReadyMergesPartsIntoSlotZero() throws Exception {
        Session s = SessionManager.createSession();
        Item none = new Item();
        // With no VIDEO file yet, the request ends in an error.
        s.addItemListener(MergeItem.VIDEO, none);
        await(() -> none.error != null);
        String first = add(s, "video_2s.mp4");
        Item one = new Item();
        // With a single part there is nothing to merge, so the path is already set when
        // addItemListener returns.
        s.addItemListener(MergeItem.VIDEO, one);
        assertEquals(first, one.path);
        add(s, "video_3s.mp4");
        // Two parts merge into the first file's path, leaving one VIDEO file of 2 + 3 = 5 seconds.
        assertEquals(first, merged(s));
        assertEquals(1, s.getItemFiles(MergeItem.VIDEO).size());
        assertEquals(5.0, seconds(first), 0.1);
        add(s, "video_2s.mp4");
        // A third part merges with that 5 s result into 7 s, and the merged file still holds the
        // avcC box.
        String all = merged(s);
        assertEquals(7.0, seconds(all), 0.1);
        assertNotNull(avcC(all));
        Session three = SessionManager.createSession();
        add(three, "video_2s.mp4");
        add(three, "video_3s.mp4");
        add(three, "video_2s.mp4");
        // Merging three parts in a single pass also gives 2 + 3 + 2 = 7 seconds with avcC kept.
        String once = merged(three);
        assertEquals(7.0, seconds(once), 0.1);
        assertNotNull(avcC(once));
    }

    @Test public void longerRecordingIsCutToItsLastMinutes() throws Exception {
        // A one-minute cap is below the 65 s recording. The finally block puts the setting back to
        // 0 so later tests run without this value.
        GalveraNativeBridge.setInt("maxRecordingMinutesLength", 1);
        try {
            Session s = SessionManager.createSession();
            String path = add(s, "video_65s.mp4");
            Item item = new Item();
            s.addItemListener(MergeItem.VIDEO, item);
            // The listener gets the original path at once. Trimming then finishes with no
            // TRIMMED_VIDEO file left and the recording cut to 60 s, the last minute of 65 s.
            assertEquals(path, item.path);
            await(() -> s.getItemFiles(MergeItem.TRIMMED_VIDEO).isEmpty());
            assertEquals(60.0, seconds(path), 0.1);
        } finally {
            GalveraNativeBridge.setInt("maxRecordingMinutesLength", 0);
        }
    }

    @Test public void mergeWithAFileThatIsNoMp4Fails() throws Exception {
        Session s = SessionManager.createSession();
        add(s, "video_2s.mp4");
        // An empty second part is not an mp4, so the merge reports an error and never a path.
        FileUtils.writeFile(s.getNextItemPath(MergeItem.VIDEO), "");
        Item item = new Item();
        s.addItemListener(MergeItem.VIDEO, item);
        await(() -> item.error != null);
        assertNull(item.path);
    }

    @Test public void persistIsSavedAndCleaningTakesOnlyThatSessionOut() throws Exception {
        Session a = SessionManager.createSession();
        a.setPersist(true);
        // setPersist writes data.json at once.
        assertTrue(saved(a).getBoolean("persist"));
        SessionManager.createSession();
        Session c = SessionManager.createSession();
        // Cleaning a, after unpersisting it, removes only a from the registry; c is still found by
        // its id.
        a.setPersist(false);
        a.clean();
        assertNull(SessionManager.getSession(a.getId()));
        assertSame(c, SessionManager.getSession(c.getId()));
        c.setPersist(true);
        // After start, c's directory is gone even though c was persisted just before.
        start();
        assertFalse(new File(c.getSessionDir()).exists());
    }

    @Test public void summaryAndUploadCallbacks() throws Exception {
        Session s = SessionManager.createSession();
        UploadItem item = new UploadItem();
        item.type = MergeItem.VIDEO;
        item.bytesCompleted = 42;
        item.bytesTotal = 100;
        s.getUploadTask().items.add(item);
        // Starting an upload moves the session to UPLOADING. The summary then reports the only
        // item's 42 of 100 bytes as 42 percent, under the item type's lower-case name.
        s.onUploadStarted(s.getUploadTask());
        assertEquals(SessionStatus.UPLOADING, s.getStatus());
        JSONObject summary = s.toSummaryJson();
        JSONObject data = summary.getJSONObject("data");
        assertEquals(s.getId(), summary.getString("id"));
        assertEquals(s.getCreatedDate().getTime(), data.getLong("date"));
        // The summary's data reports this new session as persisted, and the top level reports that
        // it is uploading.
        assertTrue(data.getBoolean("persist") && summary.getBoolean("uploading"));
        assertEquals("pending", data.getString("upload_status"));
        assertEquals(42, data.getInt("upload_percentage"));
        assertEquals(42, data.getLong("upload_bytes_completed"));
        assertEquals(100, data.getJSONObject("upload_metadata").getJSONObject("video").getLong("upload_bytes_total"));
        // A failed upload keeps the exception's message in upload_error.
        s.onUploadFailed(s.getUploadTask(), new IOException("lost"));
        assertEquals(SessionStatus.UPLOAD_FAILED, s.getStatus());
        assertTrue(s.toSummaryJson().getJSONObject("data").getString("upload_error").contains("lost"));
        // A completion after the failure still moves the session to UPLOADED and leaves it not
        // persisted.
        s.onUploadCompleted(s.getUploadTask());
        assertEquals(SessionStatus.UPLOADED, s.getStatus());
        assertFalse(s.isPersisted());
    }

    @Test public void uploadableFileIsACopyOfTheRecording() throws Exception {
        Session s = SessionManager.createSession();
        // Gives null while there is no recording. Afterwards one copy becomes the only
        // UPLOAD_VIDEO file and is returned again on later calls.
        assertNull(s.findUploadableFile());
        String recording = add(s, "video_2s.mp4");
        String copy = s.findUploadableFile();
        assertEquals(s.getItemFiles(MergeItem.UPLOAD_VIDEO), Arrays.asList(copy));
        assertEquals(new File(recording).length(), new File(copy).length());
        assertEquals(copy, s.findUploadableFile());
    }

    @Test public void removingAnEarlierFileKeepsTheLaterOnesAndAFailedTrimCopyFailsTheItem() throws Exception {
        Session s = SessionManager.createSession();
        String first = add(s, "video_2s.mp4");
        String second = add(s, "video_3s.mp4");
        // Removing the first file leaves the second one intact, and the next path handed out is
        // not the second file's name.
        s.removeItemFile(MergeItem.VIDEO, first);
        assertNotEquals(second, add(s, "video_2s.mp4"));
        assertEquals(3.0, seconds(second), 0.1);
        // With VIDEO marked as being fetched, the listener added next waits for the result that
        // TrimListener delivers instead of getting a path at once.
        Session.getItemFetching(s).put(MergeItem.VIDEO, true);
        Item item = new Item();
        s.addItemListener(MergeItem.VIDEO, item);
        // The trimmed file does not exist, so copying it over the original fails, and the waiting
        // listener gets an error and no path.
        new TrimListener(s, second, MergeItem.VIDEO).onTrimFinished(MergeItem.TRIMMED_VIDEO, s.getSessionDir() + "/gone.mp4");
        assertNull(item.path);
        assertNotNull(item.error);
    }

    @Test public void closeMakesFallbackAndCleanDeletesUnpersisted() throws Exception {
        Session s = SessionManager.createSession();
        // Closing keeps the session as the active fallback even though it is no longer current.
        // Cleaning it then deletes its directory, because it is not persisted.
        s.close();
        assertSame(s, SessionManager.getActiveSession());
        assertNull(SessionManager.getCurrentSession());
        s.clean();
        assertFalse(new File(s.getSessionDir()).exists());
        assertEquals("[open, close, clean]", events(s));
        // A persisted session's directory survives clean.
        Session p = SessionManager.createSession();
        p.setPersist(true);
        p.clean();
        assertTrue(new File(p.getSessionDir()).exists());
    }
}
