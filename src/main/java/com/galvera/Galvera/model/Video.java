/*
 * Holds one video record read from a JSON object. The constructor resets the fields to defaults
 * and then calls updateFromJson on the stored data, which copies scalar values through the
 * inherited getters and rebuilds the file maps keyed by enum constants. The two setters change a
 * field, write the same value back into the data object and then call notifyChanged with that key,
 * so the fields and the JSON stay in step. getVideoUrl and isCameraFinished read the map and
 * status that updateFromJson filled.
 */
package com.galvera.Galvera.model;

import com.galvera.Galvera.DateUtils;
import com.galvera.Galvera.debug.DebugLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class Video extends BaseModel {
    private int sharedToCount;
    private int shareCount;
    public int commentCount;
    private int views;
    private int contentRating;
    public int likesCount;
    public boolean userLiked;
    /**
     * Holds -1 until a parse supplies a value; updateFromJson also passes -1 as the getInt
     * argument for this key.
     */
    public int id;
    private int copiedFromUserId;
    private int copiedFromVideoId;
    private int copiedTo;
    public int userId;
    public int gameId;
    private int width;
    private int height;
    private int duration;
    public int startTime;
    private String previewThumbnail;
    public String baseUrl;
    private String sessionId;
    private String encodingJobId;
    private String legend;
    private String tagList;
    private String moderationFlag;
    public String title;
    public String status;
    private String permalink;
    private String deviceType;
    public String microphoneUrl;
    private boolean notListed;
    private boolean hidden;
    private boolean cameraCrop;
    private CameraCorner cameraCorner;
    private String cameraCornerJson;
    private Date createdAt;
    private String createdAtText;
    public Game game;
    public User user;
    public String videoUrl;
    /**
     * Maps MetadataKey constants to paths that getVideoUrl appends to baseUrl; a fresh map
     * replaces the old one on each non-null update.
     */
    private HashMap videoFiles;
    /**
     * Maps ThumbnailFileType constants to the strings under "thumbnail_files"; keys that match no
     * constant are left out.
     */
    public HashMap thumbnailFiles;
    /**
     * Filled only when isCameraFinished is true and "camera_files" is present; otherwise it is
     * left as it was, which is null after construction.
     */
    public HashMap cameraFiles;
    /**
     * isCameraFinished compares this with "finished" ignoring case, and updateFromJson sets it
     * before that check.
     */
    private String cameraStatus;
    private HashMap cameraThumbnailFiles;
    /**
     * Raw JSON values kept under their original keys, with no conversion to enum keys or strings.
     */
    private HashMap metadata;

    /**
     * Stores the flag in data as 1 or 0 under "user_liked". A JSONException from the put is
     * ignored and notifyChanged still runs, so observers hear of the field change even when the
     * JSON copy was not updated.
     */
    public final void setUserLiked(boolean newUserLiked) {
        userLiked = newUserLiked;
        
        try {
            data.put("user_liked", newUserLiked ? 1 : 0);
        } catch (JSONException e) {

        }

        notifyChanged(new String[] { "user_liked" });
    }

    /**
     * A null status gives false; otherwise case is ignored, so "FINISHED" and "finished" both
     * count.
     */
    public final boolean isCameraFinished() {
        return (cameraStatus != null) && (cameraStatus.equalsIgnoreCase("finished"));
    }

    /**
     * Returns null when the map was never built or has no entry for key. No separator is added, so
     * baseUrl "a/" with a stored "b.mp4" gives "a/b.mp4".
     */
    public final String getVideoUrl(MetadataKey key) {
        if ((videoFiles != null) && (videoFiles.containsKey(key))) {
            return baseUrl + (String)videoFiles.get(key);
        } else {
            return null;
        }
    }

    /**
     * Same order as setUserLiked: field, then the "likes_count" entry in data, then notifyChanged
     * with that key; a failed put is ignored.
     */
    public final void setLikesCount(int count) {
        likesCount = count;

        try {
            data.put("likes_count", count);
        } catch (JSONException e) {

        }

        notifyChanged(new String[] { "likes_count" });
    }

    /**
     * With null newData only the superclass call runs and the fields keep their constructor
     * defaults. Every getInt call here passes 0 as its second argument except the one for id,
     * which passes -1, the value the constructor gives id.
     */
    @Override
    protected final void updateFromJson(JSONObject newData) {
        super.updateFromJson(newData);

        if (newData != null) {
            sharedToCount = getInt("shared_to_count", 0);
            shareCount = getInt("share_count", 0);
            commentCount = getInt("comment_count", 0);
            views = getInt("views", 0);
            contentRating = getInt("content_rating", 0);
            likesCount = getInt("likes_count", 0);
            userLiked = getBoolean("user_liked");
            id = getInt("id", -1);
            copiedFromUserId = getInt("copied_from_user_id", 0);
            copiedFromVideoId = getInt("copied_from_video_id", 0);
            copiedTo = getInt("copied_to", 0);
            userId = getInt("user_id", 0);
            gameId = getInt("game_id", 0);
            width = getInt("width", 0);
            height = getInt("height", 0);
            duration = getInt("duration", 0);
            previewThumbnail = getString("preview_thumbnail");
            baseUrl = getString("base_url");
            sessionId = getString("session_id");
            encodingJobId = getString("encoding_job_id");
            legend = getString("legend");
            tagList = getString("tag_list");
            moderationFlag = getString("moderation_flag");
            title = getString("title");
            status = getString("status");
            permalink = getString("permalink");
            deviceType = getString("device_type");
            notListed = getBoolean("not_listed");
            hidden = getBoolean("hidden");
            cameraCrop = getBoolean("camera_crop");
            microphoneUrl = getString("microphone_url");
            videoUrl = getString("video_url");
            startTime = getInt("start_time", 0);
            cameraCornerJson = getString("camera_corner");

            // cameraCorner is replaced only when the JSON carries "camera_corner", so a later
            // update without it keeps the earlier value.
            if (cameraCornerJson != null) {
                cameraCorner = CameraCorner.fromString(cameraCornerJson);
            }
            
            createdAtText = getString("created_at");

            // createdAt follows the same rule: it is parsed by DateUtils.parseDate only when the
            // text is present.
            if (createdAtText != null) {
                createdAt = DateUtils.parseDate(createdAtText);
            }

            // New Game and User objects are built from their sub-objects on every non-null update,
            // replacing earlier instances.
            game = new Game(getJSONObject("game"));
            user = new User(getJSONObject("user"));

            // All four file maps are filled the same way. Each JSON key is upper-cased and passed
            // to valueOf, so a key "abc" is kept only if a constant is named exactly ABC. Keys
            // with no constant are dropped without a log. Values that getString fails on are
            // logged and skipped.
            JSONObject videoFilesJson = getJSONObject("video_files");
            Iterator<String> videoKeys = videoFilesJson.keys();
            
            videoFiles = new HashMap();
            
            while (videoKeys.hasNext()) {
                String key = videoKeys.next();

                MetadataKey type = null;
                
                try {
                    type = MetadataKey.valueOf(key.toUpperCase());
                }
                
                catch (IllegalArgumentException e) {

                }
                
                if (type != null) {
                    try {
                        videoFiles.put(type, videoFilesJson.getString(key));
                    }

                    catch (Exception e) {
                        DebugLog.warning("Couldn't get data for type: " + type);
                    }
                }
            }

            JSONObject thumbnailFilesJson = getJSONObject("thumbnail_files");
            Iterator<String> thumbnailKeys = thumbnailFilesJson.keys();
            
            thumbnailFiles = new HashMap();
            
            while (thumbnailKeys.hasNext()) {
                String key = thumbnailKeys.next();

                ThumbnailFileType type = null;
                
                try {
                    type = ThumbnailFileType.valueOf(key.toUpperCase());
                }
                
                catch (IllegalArgumentException e) {

                }
                
                if (type != null) {
                    try {
                        thumbnailFiles.put(type, thumbnailFilesJson.getString(key));
                    }

                    catch (Exception e) {
                        DebugLog.warning("Couldn't get data for type: " + type);
                    }
                }
            }

            // Must be read before the camera block, because isCameraFinished checks this field.
            cameraStatus = getString("camera_status");

            JSONObject cameraFilesJson = getJSONObject("camera_files");

            // Camera files and camera thumbnails are parsed only for a finished camera. The
            // thumbnail map also needs its own JSON object to be non-null.
            if (isCameraFinished() && (cameraFilesJson != null)) {
                Iterator<String> cameraKeys = cameraFilesJson.keys();

                cameraFiles = new HashMap();
                
                while (cameraKeys.hasNext()) {
                    String key = cameraKeys.next();

                    MetadataKey type = null;
                    
                    try {
                        type = MetadataKey.valueOf(key.toUpperCase());
                    }
                    
                    catch (IllegalArgumentException e) {

                    }
                    
                    if (type != null) {
                        try {
                            cameraFiles.put(type, cameraFilesJson.getString(key));
                        }

                        catch (Exception e) {
                            DebugLog.warning("Couldn't get data for type: " + type);
                        }
                    }
                }

                JSONObject cameraThumbnailFilesJson = getJSONObject("camera_thumbnail_files");

                if (cameraThumbnailFilesJson != null) {
                    Iterator<String> cameraThumbnailKeys = cameraThumbnailFilesJson.keys();
                    
                    cameraThumbnailFiles = new HashMap();
                    
                    while (cameraThumbnailKeys.hasNext()) {
                        String key = cameraThumbnailKeys.next();

                        ThumbnailFileType type = null;
                        
                        try {
                            type = ThumbnailFileType.valueOf(key.toUpperCase());
                        }
                        
                        catch (IllegalArgumentException e) {

                        }
                        
                        if (type != null) {
                            try {
                                cameraThumbnailFiles.put(type, cameraThumbnailFilesJson.getString(key));
                            }

                            catch (Exception e) {
                                DebugLog.warning("Couldn't get data for type: " + type);
                            }
                        }
                    }
                }
            }

            // Unlike the file maps, keys are kept as given and the values keep whatever JSON type
            // get returns.
            JSONObject metadataJson = getJSONObject("metadata");

            if (metadataJson != null) {
                Iterator<String> metadataKeys = metadataJson.keys();
                
                metadata = new HashMap();
                
                while (metadataKeys.hasNext()) {
                    String key = metadataKeys.next();

                    try {
                        metadata.put(key, metadataJson.get(key));
                    }
                    
                    catch (Exception e) {
                        DebugLog.warning("Couldn't get data for key: " + key);
                    }
                }
            }
        }
    }

    /**
     * Defaults are assigned after super(data), then updateFromJson(this.data) overwrites them from
     * the stored JSON. Fields that the parse fills only conditionally, such as cameraCorner,
     * createdAt, the camera maps and metadata, keep these defaults when the JSON lacks them.
     */
    public Video(JSONObject data) {
        super(data);

        this.sharedToCount = -1;
        this.shareCount = -1;
        this.commentCount = -1;
        this.views = -1;
        this.contentRating = -1;
        this.likesCount = -1;
        this.userLiked = false;
        this.id = -1;
        this.copiedFromUserId = -1;
        this.copiedFromVideoId = -1;
        this.copiedTo = 1;
        this.userId = -1;
        this.gameId = -1;
        this.width = -1;
        this.height = -1;
        this.duration = -1;
        this.startTime = 0;
        this.previewThumbnail = null;
        this.baseUrl = null;
        this.sessionId = null;
        this.encodingJobId = null;
        this.legend = null;
        this.tagList = null;
        this.moderationFlag = null;
        this.title = null;
        this.status = null;
        this.permalink = null;
        this.deviceType = null;
        this.microphoneUrl = null;
        this.notListed = false;
        this.hidden = false;
        this.cameraCrop = true;
        this.cameraCorner = null;
        this.cameraCornerJson = null;
        this.createdAt = null;
        this.createdAtText = null;
        this.game = null;
        this.user = null;
        this.videoUrl = null;
        this.videoFiles = null;
        this.thumbnailFiles = null;
        this.cameraFiles = null;
        this.cameraStatus = null;
        this.cameraThumbnailFiles = null;
        this.metadata = null;

        updateFromJson(this.data);
    }
}
