/*
 * Tracks one recording session: the encoder it drives, the numbered files produced for each
 * MergeItem, its upload task and a data.json snapshot in the session's own directory. Recording
 * runs through startRecordingNow and stopRecording, while the encoder calls back into
 * startRecording and onEncodingStopped, and upload callbacks set status and persist. Consumers ask
 * for an item's file through addItemListener, which merges or trims it in background tasks that
 * report back through the package-level static helpers. saveToStorage writes the snapshot at
 * construction, on setPersist, on encoding start and stop, and on upload start and completion. A
 * session whose saved data.json parses as JSON is cleaned at construction rather than resumed.
 */
package com.galvera.Galvera.model.session;

import com.galvera.Galvera.DateUtils;
import com.galvera.Galvera.communication.EncodingListener;
import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.communication.upload.UploadItem;
import com.galvera.Galvera.communication.upload.UploadListener;
import com.galvera.Galvera.communication.upload.UploadTask;
import com.galvera.Galvera.communication.upload.UploadTaskFactory;
import com.galvera.Galvera.debug.DebugLog;
import com.galvera.Galvera.encoding.Encoder;
import com.galvera.Galvera.model.FileUtils;
import com.coremedia.iso.boxes.MovieHeaderBox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Session implements EncodingListener, UploadListener {
    /**
     * Source of index values. It is advanced by the no-argument constructor and by stopRecording
     * and is never reset.
     */
    private static int sessionCounter = 0;
    
    private Encoder encoder;
    private ArrayList sessionListeners = new ArrayList();
    /**
     * Slot number passed to Encoder.find and Encoder.isAvailable. A session built with an explicit
     * id keeps 0 until stopRecording assigns one.
     */
    private int index;
    /**
     * Last upload exception, from either an item failure or a whole-upload failure; toSummaryJson
     * reads it when status is UPLOAD_FAILED.
     */
    private Exception lastError;
    private SessionStatus status;
    /**
     * Next file number for each MergeItem, used by getCopiedVideoFile; it is not written to
     * data.json.
     */
    private HashMap itemCounts;
    /**
     * Maps each MergeItem to an ArrayList of full paths in allocation order; only basenames are
     * written to data.json.
     */
    private HashMap items;
    /**
     * Per MergeItem, the listeners waiting for the item's file. Each one is called once, and then
     * the list is emptied.
     */
    private HashMap itemListeners;
    /**
     * Per MergeItem, true while a merge task runs, so addItemListener does not start a second one.
     */
    private HashMap itemFetching;
    private String id;
    private Date created;
    /**
     * While true, clean deletes nothing; it is set while an upload runs.
     */
    private boolean persist;
    /**
     * Set by clean after the directory is deleted. It stops saveToStorage and is reported by
     * isClosed.
     */
    private boolean cleaned;
    /**
     * Set as soon as restoreFromJson starts, even if parsing then fails, so the constructor still
     * cleans the session.
     */
    private boolean restored;
    private UploadTask uploadTask;
    private JSONObject clientMetadata;
    private JSONObject developerMetadata;

    /**
     * Clears the fetching flag, calls each queued listener with path, then empties the list so
     * each registration is answered once. An item with no queue only has its flag cleared.
     */
    private void notifyItemReady(MergeItem item, String path) {
        itemFetching.put(item, false);

        if (itemListeners.containsKey(item)) {
            ArrayList listeners = (ArrayList)itemListeners.get(item);
            
            Iterator<ItemMergeListener> iterator = listeners.iterator();

            while (iterator.hasNext()) {
               ItemMergeListener listener = iterator.next();
               listener.onItemReady(item, path);
            }

            listeners.clear();
        }
    }

    /**
     * Replaces all of an item's files with one copy of filename. Existing files are deleted, the
     * list is emptied and the counter is reset to 0 first, so the copy is allocated as number 0.
     * With files 0 to 2, the result is a single path numbered 0 and a counter of 1. A failed copy
     * is only printed, and the new path is still returned.
     */
    private String consolidateItem(MergeItem item, String filename) {
        ArrayList filenames = getItemFiles(item);
        Iterator<String> iterator = filenames.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            FileUtils.deleteFile(name);
        }
        filenames.clear();
        
        itemCounts.put(item, 0);
        String copiedVideoFile = getCopiedVideoFile(item, 0);
        try {
            FileUtils.copyFile(filename, copiedVideoFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return copiedVideoFile;
    }

    private void trimItem(MergeItem item, String filename) {
        boolean isModified = false;
        // The native setting is in minutes, so 10 gives 600 seconds, and a result of 0 disables
        // trimming.
        int maxLength = GalveraNativeBridge.getInt("maxRecordingMinutesLength", 0) * 60;
        
        // Recordings longer than the configured maximum length are trimmed before use
        if ((maxLength > 0) && (filename != null) && (item.getExtension().equals("mp4"))) {
            Mp4Reader mp4Reader = null;
            
            try {
                mp4Reader = new Mp4Reader(filename);
            } catch (IOException e) {

            }
            
            // A reader that failed to open, or any null along the header chain, leaves the file
            // untrimmed, and it is reported ready at the end.
            if ((mp4Reader != null) && (mp4Reader.getIsoFile() != null) && (mp4Reader.getIsoFile().getMovieBox() != null) && (mp4Reader.getIsoFile().getMovieBox().getMovieHeaderBox() != null)) {
                MovieHeaderBox movieHeaderBox = mp4Reader.getIsoFile().getMovieBox().getMovieHeaderBox();
                // Duration in seconds is the header duration divided by its timescale: 450000
                // units at 600 per second gives 750 s.
                double duration = (double)movieHeaderBox.getDuration() / movieHeaderBox.getTimescale();

                try {
                    mp4Reader.close();
                } catch (IOException e) {

                }

                // Keeps the last maxLength seconds: 750 s with a 600 s limit is trimmed from 150 s
                // to 750 s. Once a trim starts, readiness is reported through TrimListener instead
                // of at the end of this method.
                double trimStart = duration - maxLength;
                
                if (duration > maxLength) {
                    TrimTask trimTask = new TrimTask(this, item, MergeItem.TRIMMED_VIDEO, trimStart, duration, new TrimListener(this, filename, item));
                    trimTask.execute();
                    isModified = true;
                }
            } else if (mp4Reader != null) {
                try {
                    mp4Reader.close();
                } catch (IOException e) {

                }
            }
        }

        if (!isModified) {
            notifyItemReady(item, filename);
        }
    }

    /**
     * Rebuilds the state written by toJson. Stored entries are basenames, so each is rejoined to
     * the current session directory: "a/b/c.mp4" becomes getSessionDir() + "/c.mp4". A missing key
     * or wrong type stops the restore partway and clears persist, and the constructor then deletes
     * the session.
     */
    private void restoreFromJson(JSONObject json) {
        restored = true;

        try {
            created.setTime(json.getLong("created"));
            persist = json.getBoolean("persist");
            status = SessionStatus.valueOf(json.getString("status"));
            clientMetadata = json.getJSONObject("client_metadata");
            developerMetadata = json.getJSONObject("developer_metadata");
            JSONObject upload = json.getJSONObject("upload");
            uploadTask.restoreFromJson(upload);

            JSONObject itemsJson = json.getJSONObject("items");
            Iterator<String> keys = itemsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                MergeItem keyItem = MergeItem.valueOf(key);
                ArrayList files = new ArrayList();
                JSONArray array = itemsJson.getJSONArray(key);
                for (int i = 0; i < array.length(); i++) {
                    String file = array.getString(i);
                    String filename = file.substring(file.lastIndexOf("/") + 1);
                    files.add(getSessionDir() + "/" + filename);
                }
                items.put(keyItem, files);
            }
        } catch (JSONException e) {
            DebugLog.error("Failed to deserialize " + id + " from storage");
            e.printStackTrace();
            persist = false;
        }
    }
    
    /**
     * Known items return the live list, so callers that change it change session state. Unknown
     * items get a fresh empty list that is not stored.
     */
    public final ArrayList getItemFiles(MergeItem item) {
        return items.containsKey(item) ? (ArrayList)items.get(item) : new ArrayList();
    }

    /**
     * data.json is read from the id's directory before anything is written, so a leftover session
     * is found and cleaned. If the file exists but is not valid JSON, the session continues as new
     * and the file is overwritten. The final save writes nothing once clean has run.
     */
    protected Session(String id) {
        this.id = id;
        this.created = new Date();

        this.itemCounts = new HashMap();
        this.items = new HashMap();
        this.itemListeners = new HashMap();
        this.itemFetching = new HashMap();
        
        this.uploadTask = UploadTaskFactory.createUploadTask(this);
        this.uploadTask.addListener(this);
        
        this.status = SessionStatus.NEW;
        this.restored = false;
        this.clientMetadata = new JSONObject();
        this.developerMetadata = new JSONObject();

        FileUtils.ensureDirectory(getSessionDir());
        String sessionData = FileUtils.readFile(getSessionDir() + "/data.json", false);
        
        if (sessionData != null) {
            try {
                restoreFromJson(new JSONObject(sessionData));
            } catch (JSONException e) {
                DebugLog.error("Failed to deserialize session " + id + ". " + e.getMessage());
            }
        }
        
        // Sessions restored from storage are removed
        if (persist) {
            // persist must be false before clean runs, because clean deletes nothing while it is
            // set.
            persist = false;
            clean();
        } else if (restored) {
            clean();
        }
        
        saveToStorage();
    }

    /**
     * index is assigned after the delegated constructor returns, so it is still 0 while that
     * constructor runs.
     */
    protected Session() {
        this(UUID.randomUUID().toString());
        index = sessionCounter++;
    }

    /**
     * These package-level static bridges let the merge and trim callbacks in this package reach
     * the session's private state and methods.
     */
    static HashMap getItemFetching(Session session) {
        return session.itemFetching;
    }

    /**
     * Mirrors notifyItemReady but calls onItemFailed. The fetching flag is cleared first, so a
     * later addItemListener starts new work instead of queueing forever.
     */
    static void notifyItemFailed(Session session, MergeItem item, Exception exception) {
        session.itemFetching.put(item, false);

        if (session.itemListeners.containsKey(item)) {
            ArrayList listeners = (ArrayList)session.itemListeners.get(item);

            Iterator<ItemMergeListener> iterator = listeners.iterator();

            while (iterator.hasNext()) {
               ItemMergeListener listener = iterator.next();
               listener.onItemFailed(item, exception);
            }

            listeners.clear();
        }
    }

    static void notifyItemReady(Session session, MergeItem item, String path) {
        session.notifyItemReady(item, path);
    }

    static String consolidateItemStatic(Session session, MergeItem item, String filename) {
        return session.consolidateItem(item, filename);
    }

    static void trimItemStatic(Session session, MergeItem item, String filename) {
        session.trimItem(item, filename);
    }

    public final Encoder getEncoder() {
        return encoder;
    }

    /**
     * Acts only when Encoder.find returns null for this index and Encoder.isAvailable reports
     * true. An encoder from the second lookup gets this session as its session and listener before
     * start, so its EncodingListener callbacks reach this object.
     */
    public final void resumeEncoder() {
        if ((Encoder.find(index) == null) && (Encoder.isAvailable(index))) {
            encoder = Encoder.find(index);
            if (encoder != null) {
                encoder.setSession(this);
                encoder.setListener(this);
                encoder.start();
            }
        }
    }

    /**
     * Allowed only from NEW or STOPPED. With no encoder, a critical log is written and the status
     * is unchanged. Otherwise the status becomes RECORDING at once, without waiting for the
     * startRecording callback.
     */
    public final void startRecordingNow() {
        if ((status == SessionStatus.NEW) || (status == SessionStatus.STOPPED)) {
            if (encoder != null) {
                encoder.startItem(MergeItem.VIDEO);
                status = SessionStatus.RECORDING;
            }
            else {
                DebugLog.critical("Encoder is NULL");
            }
        }
        else {
            DebugLog.error("Can't start recording while session status is " + status.name().toLowerCase());
        }
    }

    /**
     * Takes a fresh index before stopping, so a later resumeEncoder looks up a new slot: with the
     * counter at 3, index becomes 3 and the counter becomes 4. The status becomes STOPPED even
     * when there is no encoder.
     */
    public final void stopRecording() {
        if (status == SessionStatus.RECORDING) {
            index = sessionCounter++;
            if (encoder != null) {
                encoder.stop();
            }
            else {
                DebugLog.critical("Encoder is NULL");
            }
            status = SessionStatus.STOPPED;
        }
        else {
            DebugLog.error("Can't stop recording while session status is " + status.name().toLowerCase());
    
        }
    }

    public final SessionStatus getStatus() {
        return status;
    }

    public final boolean isClosed() {
        return cleaned;
    }

    public final boolean isPersisted() {
        return persist;
    }

    public final Date getCreatedDate() {
        return created;
    }

    public final JSONObject getClientMetadata() {
        return clientMetadata;
    }

    public final JSONObject getDeveloperMetadata() {
        return developerMetadata;
    }

    public final UploadTask getUploadTask() {
        return uploadTask;
    }

    /**
     * Always allocates a new numbered path, with no pruning.
     */
    public final String getNextItemPath(MergeItem item) {
        return getCopiedVideoFile(item, 0);
    }

    /**
     * Creates the list on first use, takes the counter (0 if unset), deletes any old file at the
     * new path, appends the path and advances the counter. Pruning checks the size from before the
     * append, so with maxCount 2 the list grows to 3 and then stays at 3, deleting its oldest
     * entry each time. A maxCount of 0 or less never prunes.
     */
    public final String getCopiedVideoFile(MergeItem itemType, int maxCount) {
        ArrayList filenames = null;
        if (!items.containsKey(itemType)) {
            filenames = new ArrayList();
            items.put(itemType, filenames);
        }
        else {
            filenames = (ArrayList)items.get(itemType);
        }
        
        int index = 0;
        
        if (itemCounts.containsKey(itemType)) {
            index = (Integer)itemCounts.get(itemType);
        }
        
        int filesCount = filenames.size();
        String filename = getSessionDir() + "/" + itemType.getFileName(index);
        FileUtils.deleteFile(filename);
        filenames.add(filename);
        itemCounts.put(itemType, index + 1);

        if ((maxCount > 0) && (filesCount > maxCount)) {
            FileUtils.deleteFile((String)filenames.get(0));
            filenames.remove(0);
        }

        return filename;
    }

    /**
     * The merged result replaces the field. Neither merge method saves; the change reaches disk at
     * the next saveToStorage.
     */
    public final void mergeClientMetadata(JSONObject meta) {
        clientMetadata = DateUtils.mergeJson(clientMetadata, meta);
    }

    public final void mergeDeveloperMetadata(JSONObject meta) {
        developerMetadata = DateUtils.mergeJson(developerMetadata, meta);
    }

    /**
     * Saved at once, so the stored snapshot carries the new flag.
     */
    public final void setPersist(boolean shouldPersist) {
        persist = shouldPersist;
        saveToStorage();
    }

    /**
     * Repeated calls do nothing. An active recording is stopped first. Files are kept here;
     * deleting them is left to clean.
     */
    public final void close() {
        if (status != SessionStatus.CLOSED) {
            if (status == SessionStatus.RECORDING) {
                stopRecording();
            }

            status = SessionStatus.CLOSED;

            Iterator<SessionListener> iterator = sessionListeners.iterator();
            
            while (iterator.hasNext()) {
                SessionListener listener = iterator.next();
                listener.onClose(this);
            }
        }
    }

    /**
     * Fields go into an inner data object that is attached only at the end, so any exception
     * leaves just "id". Progress is rounded to a whole percent: 0.456 becomes 46. The loop runs
     * over a clone of the upload item list.
     */
    public final JSONObject toSummaryJson() {
        JSONObject summaryJson = new JSONObject();

        try {
            summaryJson.put("id", id);

            JSONObject data = new JSONObject();
            data.put("date", created.getTime());
            data.put("persist", persist);
            data.put("upload_status", uploadTask.status.name().toLowerCase());
            data.put("upload_percentage", Math.round(uploadTask.getProgress() * 100.0));
            data.put("upload_bytes_completed", uploadTask.getBytesCompleted());
            data.put("upload_bytes_total", uploadTask.getBytesTotal());

            if (status == SessionStatus.UPLOAD_FAILED) {
                data.put("upload_error", lastError.toString());
            }

            if (uploadTask.video != null) {
                data.put("video", uploadTask.video.toSummaryJson());
            }

            if (developerMetadata != null) {
                data.put("developer_metadata", developerMetadata);
            }

            if (clientMetadata != null) {
                data.put("client_metadata", clientMetadata);
            }

            JSONObject types = new JSONObject();

            ArrayList<UploadItem> items = (ArrayList<UploadItem>)uploadTask.items.clone();

            for (UploadItem item : items) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("upload_bytes_completed", item.bytesCompleted);
                itemJson.put("upload_bytes_total", item.bytesTotal);

                if (item.response != null) {
                    itemJson.put("upload_response", item.response);
                }

                itemJson.put("upload_status", item.status.name().toLowerCase());

                types.put(item.type.getKey(), itemJson);
            }

            data.put("upload_metadata", types);

            summaryJson.put("data", data);
            summaryJson.put("uploading", status == SessionStatus.UPLOADING);
        } catch (Exception e) {

        }

        return summaryJson;
    }

    /**
     * A NEW session is closed first. While persist is true, nothing is deleted or notified.
     * Otherwise the directory is removed, the upload task released and cleaned set, so
     * saveToStorage writes no more; then onClean is sent and the listeners are dropped.
     */
    public final void clean() {
        if (status == SessionStatus.NEW) {
            close();
        }

        if (!persist) {
            FileUtils.deleteDirectory(getSessionDir());

            uploadTask.release();
            cleaned = true;

            notifyCleaned();

            sessionListeners.clear();
        }
    }

    /**
     * Returns the first UPLOAD_VIDEO path if that file exists. Failing that, it copies the first
     * VIDEO file to a newly allocated UPLOAD_VIDEO path. It returns that path when the copy exists
     * and isNewerThan reports the source as not newer. Otherwise it removes the first UPLOAD_VIDEO
     * entry and returns null.
     */
    public final String findUploadableFile() {
        String file = null;

        if (getItemFiles(MergeItem.UPLOAD_VIDEO).size() > 0) {
            file = (String)getItemFiles(MergeItem.UPLOAD_VIDEO).get(0);

            if ((file != null) && FileUtils.fileExists(file)) {
                return file;
            }
        }

        if (getItemFiles(MergeItem.VIDEO).size() > 0) {
            String temp = (String)getItemFiles(MergeItem.VIDEO).get(0);
            if ((temp != null) && FileUtils.fileExists(temp)) {
                file = getCopiedVideoFile(MergeItem.UPLOAD_VIDEO, 0);
                if (file != null) {
                    try {
                        FileUtils.copyFile(temp, file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!DateUtils.isNewerThan(temp, file) && FileUtils.fileExists(file)) {
                        return file;
                    }
                    else {
                        getItemFiles(MergeItem.UPLOAD_VIDEO).remove(0);
                    }
                }
            }
        }

        return null;
    }
    
    /**
     * Rebuilt from id on each call; data.json and the numbered item files live here.
     */
    protected final String getSessionDir() {
        return SessionManager.getSessionsDirectory() + "/" + id;
    }

    private void notifyUpdated() {
        Iterator<SessionListener> iterator = sessionListeners.iterator();
        
        while (iterator.hasNext()) {
            SessionListener listener = iterator.next();
            listener.onUpdate(this);
        }
    }

    private void notifyCleaned() {
        Iterator<SessionListener> iterator = sessionListeners.iterator();
        
        while (iterator.hasNext()) {
            SessionListener listener = iterator.next();
            listener.onClean(this);
        }
    }

    /**
     * Skipped once cleaned, because the directory has already been deleted.
     */
    private void saveToStorage() {
        if (!cleaned) {
            String json = toJson().toString();
            FileUtils.writeFile(getSessionDir() + "/data.json", json);
        }
    }

    /**
     * Items are stored as basenames and status as the enum name, the forms restoreFromJson
     * expects. A JSONException returns whatever had been filled in so far.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", id);
            json.put("created", created.getTime());
            json.put("persist", persist);
            json.put("status", status.name());
            json.put("client_metadata", clientMetadata);
            json.put("developer_metadata", developerMetadata);
            json.put("upload", uploadTask.toJson());

            JSONObject itemsJson = new JSONObject();
            Iterator<MergeItem> iterator = items.keySet().iterator();

            while (iterator.hasNext()) {
                MergeItem item = iterator.next();
                JSONArray array = new JSONArray();
                Iterator<String> filesIterator = getItemFiles(item).iterator();
                
                while (filesIterator.hasNext()) {
                    String path = filesIterator.next();
                    array.put(path.substring(path.lastIndexOf("/") + 1));
                }

                itemsJson.put(item.name(), array);
            }

            json.put("items", itemsJson);
        } catch (JSONException e) {

        }

        return json;
    }

    /**
     * Encoder callback. It raises the native "encoding" flag and tells listeners that recording
     * started, unless the native "had-keep-current-session" flag is set. Then it saves and sends
     * onUpdate.
     */
    @Override
    public final void startRecording() {
        GalveraNativeBridge.setBoolean("encoding", true);

        if (!GalveraNativeBridge.getBoolean("had-keep-current-session", false)) {
            Iterator<SessionListener> iterator = sessionListeners.iterator();
        
            while (iterator.hasNext()) {
                SessionListener listener = iterator.next();
                listener.onRecordingStarted(this);
            }
        }
        
        saveToStorage();
        notifyUpdated();
    }

    /**
     * Releases the encoder that stopped, but clears the field only when that encoder is the
     * current one, so a stop from an older encoder leaves a newer one in place. Listeners get
     * onRecordingStopped unless the native "keep-current-session" flag is set.
     */
    @Override
    public final void onEncodingStopped(Encoder encoder) {
        if (encoder != null) {
            encoder.setListener(null);
            encoder.release();

            if (encoder == this.encoder) {
                this.encoder = null;
            }
        }

        GalveraNativeBridge.setBoolean("encoding", false);

        if (!GalveraNativeBridge.getBoolean("keep-current-session", false)) {
            Iterator<SessionListener> iterator = sessionListeners.iterator();
            
            while (iterator.hasNext()) {
                SessionListener listener = iterator.next();
                listener.onRecordingStopped(this);
            }
        }
        
        saveToStorage();
        notifyUpdated();
    }

    /**
     * Chooses by whether items has the key, not by whether its list has files. PREFERRED_VIDEO
     * wins over VIDEO, and null means neither is present.
     */
    public final MergeItem getPrimaryItemType() {
        MergeItem itemType = null;
        
        if (items.containsKey(MergeItem.PREFERRED_VIDEO)) {
            itemType = MergeItem.PREFERRED_VIDEO;
        }
        else if (items.containsKey(MergeItem.VIDEO)) {
            itemType = MergeItem.VIDEO;
        }

        return itemType;
    }

    /**
     * Checks the four fallback types in this fixed order and returns the first one present, or
     * null.
     */
    public final MergeItem getFallbackItemType() {
        MergeItem itemType = null;
        
        if (items.containsKey(MergeItem.FIRST_FALLBACK)) {
            itemType = MergeItem.FIRST_FALLBACK;
        }
        else if (items.containsKey(MergeItem.SECOND_FALLBACK)) {
            itemType = MergeItem.SECOND_FALLBACK;
        }
        else if (items.containsKey(MergeItem.THIRD_FALLBACK)) {
            itemType = MergeItem.THIRD_FALLBACK;
        }
        else if (items.containsKey(MergeItem.LAST_FALLBACK)) {
            itemType = MergeItem.LAST_FALLBACK;
        }

        return itemType;
    }

    /**
     * Queues the listener, then starts work only if no merge for this item is running; a running
     * merge answers it later. A single file, or any non-mergeable item, goes straight to trimItem
     * with its first file, so a non-mergeable item needs at least one file or get(0) throws.
     * Otherwise an existing merged file is reused. If there is none, the fetching flag is set
     * before the merge starts, so later calls only queue.
     */
    public final void addItemListener(MergeItem item, ItemMergeListener listener) {
        ArrayList listeners = null;
        
        if (!itemListeners.containsKey(item)) {
            listeners = new ArrayList();
            itemListeners.put(item, listeners);
        }
        else {
            listeners = (ArrayList)itemListeners.get(item);
        }
        
        listeners.add(listener);
        
        if (!itemFetching.containsKey(item) || !(Boolean)itemFetching.get(item)) {
            ArrayList files = getItemFiles(item);
            
            if ((files.size() == 1) || !item.isMergeable()) {
                String filename = (String)getItemFiles(item).get(0);
                trimItem(item, filename);
            }
            else {
                String finalFilename = getSessionDir() + "/" + item.getMergedFileName();
                File file = FileUtils.getFile(finalFilename);
                
                if (file.exists()) {
                    trimItem(item, finalFilename);
                }
                else {
                    itemFetching.put(item, true);
                    MergeTask mergeTask = new MergeTask(this, item, new SessionMergeListener(this));
                    mergeTask.execute();
                }
            }
        }
    }

    public final void addSessionListener(SessionListener listener) {
        sessionListeners.add(listener);
    }

    public final void removeSessionListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }

    /**
     * Only paths in the item's list are deleted. The counter is lowered by one when the last file
     * goes, so no number still in use is handed out again.
     */
    public final void removeItemFile(MergeItem item, String filename) {
        ArrayList filenames = getItemFiles(item);

        int index = filenames.indexOf(filename);
        
        if (index >= 0) {
            FileUtils.deleteFile(filename);
            
            filenames.remove(filename);
            
            int count = (Integer)itemCounts.get(item);

            // With files 0, 1, 2 and counter 3, removing file 2 leaves a size of 2, equal to its
            // old position, so the counter drops to 2. Removing file 1 instead leaves the counter
            // at 3. A counter must exist for the item, because it is unboxed here.
            if (index == filenames.size()) {
                itemCounts.put(item, count - 1);
            }
        }
    }

    public final String getId() {
        return id;
    }

    @Override
    public final void onItemUploadCompleted(UploadItem item) {
        notifyUpdated();
    }

    /**
     * Records the error for the summary but leaves status alone; only onUploadFailed sets
     * UPLOAD_FAILED.
     */
    @Override
    public final void onItemUploadFailed(UploadItem item, Exception exception) {
        lastError = exception;

        notifyUpdated();
    }

    @Override
    public final void onItemUploadProgress(UploadItem item) {
        notifyUpdated();
    }

    /**
     * Clears persist and saves, so a later clean deletes the uploaded session's files.
     */
    @Override
    public final void onUploadCompleted(UploadTask uploadTask) {
        status = SessionStatus.UPLOADED;
        persist = false;

        saveToStorage();
        notifyUpdated();
    }

    /**
     * There is no save here, so data.json keeps its last written status until another save.
     */
    @Override
    public final void onUploadFailed(UploadTask uploadTask, Exception exception) {
        lastError = exception;

        status = SessionStatus.UPLOAD_FAILED;

        notifyUpdated();
    }

    @Override
    public final void onUploadProgress(UploadTask uploadTask) {
        notifyUpdated();
    }

    @Override
    public final void onUploadSessionReceived(UploadTask uploadTask) {
        notifyUpdated();
    }

    /**
     * Sets persist and saves, so clean keeps the session's files while the upload runs.
     */
    @Override
    public final void onUploadStarted(UploadTask uploadTask) {
        status = SessionStatus.UPLOADING;
        persist = true;

        saveToStorage();
        notifyUpdated();
    }
}
