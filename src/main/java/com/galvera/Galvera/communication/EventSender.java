/*
 * Builds EventParams for a player event and hands them to Communication.sendEvent, which posts
 * them without reporting back.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.model.EventParams;
import com.galvera.Galvera.view.videoplayer.ControllablePlayer;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends a player's event: its name, the player's position and video, and the data's fields, to
 * the API path ("event/player" when none is given).
 */
public final class EventSender {
    public static void sendEvent(GalveraGenericVideoPlayerView player, String name) {
        // Both short forms send to "event/player".
        sendEvent(player, name, null, "event/player");
    }

    public static void sendEvent(GalveraGenericVideoPlayerView player, String name, JSONObject data) {
        sendEvent(player, name, data, "event/player");
    }

    public static void sendEvent(GalveraGenericVideoPlayerView player, String name, JSONObject data, String path) {
        EventParams params = new EventParams();
        params.put("name", name);
        // Every value goes into params as text, the position included.
        params.put("position", String.valueOf(player.getCurrentPosition()));
        // video_id is added only for a ControllablePlayer that has a video; other players send
        // just name and position.
        if (player instanceof ControllablePlayer && ((ControllablePlayer) player).getVideo() != null) {
            params.put("video_id", String.valueOf(((ControllablePlayer) player).getVideo().id));
        }
        // data's fields are put after name, position and video_id, so a field with one of those
        // names is the one put last.
        if (data != null) {
            Iterator keys = data.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // optString gives each value's string form, so nested objects or arrays go as
                // their JSON text.
                params.put(key, data.optString(key));
            }
        }
        Communication.sendEvent(path, params);
    }
}
