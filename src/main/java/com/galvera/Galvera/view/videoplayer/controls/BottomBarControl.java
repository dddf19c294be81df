/*
 * Builds a player overlay bar of five buttons for the current Video and turns their clicks into
 * player events, screen launches, browser logins and quality switches. Each button is given a
 * BottomBarClickListener carrying this bar and a BottomBarAction, and onAction handles that action
 * against the attached player and the video set by setVideo. The bar registers as a listener on
 * that video and updates the like count and like icon when the model reports likes_count or
 * user_liked changes. The HD icon follows onAttached and onQualityChanged. Until setVideo runs,
 * every action except QUALITY does nothing beyond reporting user interaction.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.communication.EventSender;
import com.galvera.Galvera.config.AppConfig;
import com.galvera.Galvera.debug.DebugLog;
import com.galvera.Galvera.model.BaseModel;
import com.galvera.Galvera.model.MetadataKey;
import com.galvera.Galvera.model.ModelChangeListener;
import com.galvera.Galvera.model.Video;
import com.galvera.Galvera.view.ActivityIntents;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.IdGenerator;
import com.galvera.Galvera.view.videoplayer.ControlOverlay;
import com.galvera.Galvera.view.videoplayer.ControllablePlayer;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.PlaybackListener;
import com.galvera.Galvera.view.videoplayer.PlayerState;
import com.galvera.Galvera.view.videoplayer.VideoListener;

import java.util.Arrays;

public final class BottomBarControl extends ControlOverlay implements ModelChangeListener, PlaybackListener, VideoListener {
    private View galveraButton;
    private View qualityButton;
    private View likeButton;
    private RelativeLayout container;
    /**
     * Edge length in pixels read from AppConfig; used both as the bar height and as the square
     * bounds of every icon drawable.
     */
    private int buttonSize;
    private View shareButton;
    private View commentButton;
    private View inflatedBar;
    /**
     * Model currently shown; null until setVideo. The login and request callbacks read it through
     * getVideo when they fire, not when they are created.
     */
    private Video video;

    public BottomBarControl(Context context) {
        super(context);
        buttonSize = 0;
        showInState(PlayerState.PAUSED);

        buttonSize = AppConfig.getInt(4003);
        container = new RelativeLayout(context);
        container.setId(IdGenerator.generateId());
        // The bar spans the full width and is buttonSize tall.
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonSize));

        // The inflated layout fills the container, so the buttons sit inside a strip exactly
        // buttonSize high.
        inflatedBar = inflate(R.layout.galvera_video_button_bar);
        container.removeAllViews();
        container.addView(inflatedBar);
        inflatedBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // A lookup returns null if the layout lacks that id; setActionListener and setIconDrawable
        // skip null views, and the count setters act only on Button instances.
        galveraButton = container.findViewById(R.id.galveraButtonBarButton);
        commentButton = container.findViewById(R.id.commentButtonBarButton);
        likeButton = container.findViewById(R.id.likeButtonBarButton);
        shareButton = container.findViewById(R.id.shareButtonBarButton);
        qualityButton = container.findViewById(R.id.videoQualityButtonBarButton);

        setActionListener(galveraButton, BottomBarAction.GALVERA);
        setActionListener(commentButton, BottomBarAction.COMMENT);
        setActionListener(likeButton, BottomBarAction.LIKE);
        setActionListener(shareButton, BottomBarAction.SHARE);
        setActionListener(qualityButton, BottomBarAction.QUALITY);

        // The quality button gets no icon here; its HD on or off icon is set once a player is
        // attached and on each quality change.
        setIconDrawable(galveraButton, R.drawable.galvera_video_icon_galvera);
        setIconDrawable(commentButton, R.drawable.galvera_video_icon_comment);
        setIconDrawable(likeButton, R.drawable.galvera_video_icon_like);
        setIconDrawable(shareButton, R.drawable.galvera_video_icon_share_small);

        if (video != null) {
            setCommentCount(video.commentCount);
            setLikeCount(video.likesCount);
            updateLikeIcon(video.userLiked);
        }

    }

    /**
     * Package-level accessor so the login and request callback classes can reach the private video
     * field; it returns whatever video is current at the moment of the call.
     */
    static Video getVideo(BottomBarControl control) {
        return control.video;
    }

    @Override
    public final View getView() {
        return container;
    }

    @Override
    public final void onVideoCleared() {
        // This intentionally blank
    }

    @Override
    public final void onQualityChanged(MetadataKey key) {
        // Only the QUALITY_HD key, compared by reference, shows the HD-on icon; any other key,
        // including null, shows HD-off.
        setIconDrawable(qualityButton, key == ControllablePlayer.QUALITY_HD ? R.drawable.galvera_video_icon_hd_on : R.drawable.galvera_video_icon_hd_off);
    }

    @Override
    public final void onPropertiesChanged(BaseModel instance, String[] keys) {
        // Ignores changes from any model other than the current video. Both keys can be handled in
        // one call, e.g. a keys array holding likes_count and user_liked updates both the count
        // text and the icon.
        if (instance == video && container != null) {
            if (Arrays.asList(keys).indexOf("likes_count") != -1) {
                setLikeCount(video.likesCount);
            }
            if (Arrays.asList(keys).indexOf("user_liked") != -1) {
                DebugLog.log(String.format("Video user_liked %b", video.userLiked));
                updateLikeIcon(video.userLiked);
            }
        }
    }

    @Override
    public final void onAttached(GalveraGenericVideoPlayerView player) {
        // Reads the quality straight from the newly attached player, so the icon is correct before
        // any onQualityChanged arrives.
        setIconDrawable(qualityButton, ((ControllablePlayer) player).getQuality() == ControllablePlayer.QUALITY_HD ? R.drawable.galvera_video_icon_hd_on : R.drawable.galvera_video_icon_hd_off);
        super.onAttached(player);
    }

    @Override
    public final String getOverlayName() {
        return "bottombar";
    }

    public final View getQualityButton() {
        return qualityButton;
    }

    @Override
    public final void setVideo(Video video) {
        // Unregisters from the previous video first so only the current video's property changes
        // reach onPropertiesChanged, then pushes its counts and like state to the buttons at once.
        if (this.video != null) {
            this.video.removeListener(this);
        }
        video.addListener(this);
        this.video = video;
        setCommentCount(this.video.commentCount);
        setLikeCount(this.video.likesCount);
        updateLikeIcon(this.video.userLiked);
    }

    /**
     * Loads the icon and sizes it to a buttonSize square, because setCompoundDrawables uses the
     * bounds already set on the drawable. A Button gets it to the left of its text; an ImageButton
     * shows it scaled to fit and centred. Other view types and null buttons are left unchanged.
     */
    private void setIconDrawable(View button, int resId) {
        if (button != null) {
            Drawable iconDrawable = button.getContext().getResources().getDrawable(resId);
            iconDrawable.setBounds(0, 0, buttonSize, buttonSize);

            if (button instanceof Button) {
                ((Button) button).setCompoundDrawables(iconDrawable, null, null, null);
            } else if (button instanceof ImageButton) {
                ((ImageButton) button).setImageDrawable(iconDrawable);
                ((ImageButton) button).setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    private void setActionListener(View button, BottomBarAction action) {
        if (button != null) {
            button.setOnClickListener(new BottomBarClickListener(this, action));
        }
    }

    private void updateLikeIcon(boolean liked) {
        setIconDrawable(likeButton, liked ? R.drawable.galvera_video_icon_like_active : R.drawable.galvera_video_icon_like);
    }

    /**
     * Only a text Button shows the count, e.g. 12 becomes the label "12"; an ImageButton or
     * missing view gets no text.
     */
    private void setLikeCount(int likeCount) {
        if (likeButton instanceof Button) {
            ((Button) likeButton).setText("" + likeCount);
        }
    }

    private void setCommentCount(int commentCount) {
        if (commentButton instanceof Button) {
            ((Button) commentButton).setText("" + commentCount);
        }
    }

    /**
     * Reports the interaction to the player for every action, even when no video is set, then
     * dispatches. Player events are sent only when the player is a ControllablePlayer.
     */
    protected final void onAction(BottomBarAction action) {
        player.onUserInteraction();

        switch (action) {
            // GALVERA and COMMENT both open the same /videos/<id> path; they differ only in the
            // event name and the activity callback passed along.
            case GALVERA:
                if (video != null) {
                    if (player instanceof ControllablePlayer) {
                        EventSender.sendEvent((ControllablePlayer) player, "playerGalvera", null, "event/player");
                    }

                    ActivityLauncher.openPath("/videos/" + video.id, ActivityIntents.DEFAULT, new VideoActivityCallback(this));
                }
                break;
            case LIKE:
                if (video != null) {
                    // The current userLiked flag picks the direction: not liked leads to a like,
                    // liked to an unlike. Either way the model changes only after the browser
                    // login succeeds, inside the login callback.
                    if (!video.userLiked) {
                        if (player instanceof ControllablePlayer) {
                            EventSender.sendEvent((ControllablePlayer) player, "playerLike", null, "event/player");
                        }
                        AccountManager.loginWithBrowser(new LikeLoginCallback(this));
                    } else {
                        if (player instanceof ControllablePlayer) {
                            EventSender.sendEvent((ControllablePlayer) player, "playerUnlike", null, "event/player");
                        }
                        AccountManager.loginWithBrowser(new UnlikeLoginCallback(this));
                    }
                }
                break;
            case COMMENT:
                if (video != null) {
                    if (player instanceof ControllablePlayer) {
                        EventSender.sendEvent((ControllablePlayer) player, "playerComment", null, "event/player");
                    }
                    ActivityLauncher.openPath("/videos/" + video.id, ActivityIntents.DEFAULT, new CommentActivityCallback(this));
                }
                break;
            case SHARE:
                if (video != null) {
                    if (player instanceof ControllablePlayer) {
                        EventSender.sendEvent((ControllablePlayer) player, "playerShare", null, "event/player");
                    }
                    // Sharing also needs a login first; ShareLoginCallback opens the share path
                    // afterwards.
                    AccountManager.loginWithBrowser(new ShareLoginCallback(this));
                }
                break;
            case QUALITY:
                // Toggles between two levels: HD becomes SD, and any quality that is not HD
                // becomes HD. Unlike the other cases this runs without a video.
                MetadataKey nextQuality = ((ControllablePlayer) player).getQuality() == ControllablePlayer.QUALITY_HD ? ControllablePlayer.QUALITY_SD : ControllablePlayer.QUALITY_HD;
                ((ControllablePlayer) player).setQuality(nextQuality);
                return;
            default:
                // Reached only for an action value not listed above.
                DebugLog.log("Unhandled BottomBar action " + action.name());
                break;
        }
    }
}
