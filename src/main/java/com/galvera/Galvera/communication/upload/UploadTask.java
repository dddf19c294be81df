/*
 * Tracks an upload as a list of UploadItems whose byte counts are summed into overall progress.
 * toJson writes the status and each item's fields; restoreFromJson reads the same keys back and
 * replaces the items. The video and the listeners are not part of the JSON, so restoring leaves
 * them as they were.
 */
package com.galvera.Galvera.communication.upload;

import com.galvera.Galvera.model.BaseModel;
import com.galvera.Galvera.model.session.MergeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upload record of a session: its state, its items and, once uploaded, the video made from it.
 * It is saved with the session and restored from it.
 */
public final class UploadTask {
    public UploadStatus status = UploadStatus.PENDING;
    /**
     * Not written by toJson, and left untouched by restoreFromJson.
     */
    public BaseModel video;
    public ArrayList<UploadItem> items = new ArrayList<UploadItem>();
    /**
     * Emptied by release and not saved to JSON.
     */
    private ArrayList<UploadListener> listeners = new ArrayList<UploadListener>();

    public final void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    public final void release() {
        listeners.clear();
    }

    public final long getBytesCompleted() {
        // Summed as long, so totals beyond the int range don't overflow.
        long bytes = 0;
        for (UploadItem item : items) {
            bytes += item.bytesCompleted;
        }
        return bytes;
    }

    public final long getBytesTotal() {
        long bytes = 0;
        for (UploadItem item : items) {
            bytes += item.bytesTotal;
        }
        return bytes;
    }

    /**
     * From 0 to 1; 0 while nothing is to be sent.
     */
    public final double getProgress() {
        long total = getBytesTotal();
        // Example: items at 300 of 1000 and 200 of 1000 bytes give 500 / 2000 = 0.25. With no
        // items, or all totals at 0, the result is 0 rather than a division by zero.
        return total > 0 ? (double) getBytesCompleted() / total : 0.0;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Enums are stored by name so that valueOf reads them back; renaming a constant makes
            // older saved data unreadable.
            json.put("status", status.name());
            JSONArray array = new JSONArray();
            for (UploadItem item : items) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("type", item.type.name());
                itemJson.put("status", item.status.name());
                itemJson.put("bytes_completed", item.bytesCompleted);
                itemJson.put("bytes_total", item.bytesTotal);
                // putOpt leaves the key out when response is null, and optJSONObject in
                // restoreFromJson reads an absent key back as null.
                itemJson.putOpt("response", item.response);
                array.put(itemJson);
            }
            json.put("items", array);
        } catch (JSONException e) {
        }
        // A JSONException is dropped, so the result may lack keys that come after the failure.
        return json;
    }

    /**
     * status is set before the items are read, so a missing key or an unknown enum name
     * (JSONException or IllegalArgumentException) can leave the new status with a cleared or
     * partial item list.
     */
    public final void restoreFromJson(JSONObject json) throws JSONException {
        status = UploadStatus.valueOf(json.getString("status"));
        // Clearing first makes a restore replace the current items rather than add to them.
        items.clear();
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject itemJson = array.getJSONObject(i);
            UploadItem item = new UploadItem();
            item.type = MergeItem.valueOf(itemJson.getString("type"));
            item.status = UploadStatus.valueOf(itemJson.getString("status"));
            item.bytesCompleted = itemJson.getLong("bytes_completed");
            item.bytesTotal = itemJson.getLong("bytes_total");
            item.response = itemJson.optJSONObject("response");
            items.add(item);
        }
    }
}
