/*
 * Applies a like after the browser login succeeds: the video is marked liked and its count raised
 * at once, then the like is posted to the server, with LikeRequestCallback reverting both if the
 * request fails. A login error leaves the video unchanged.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.communication.http.ApiEndpoint;
import com.galvera.Galvera.communication.http.HttpHelper;

final class LikeLoginCallback implements LoginListener {
    final BottomBarControl owner;

    LikeLoginCallback(BottomBarControl bar) {
        owner = bar;
    }

    @Override
    public final boolean onError(Exception e) {
        return true;
    }

    @Override
    public final boolean onLogin(Account account) {
        // The model changes before the response arrives; e.g. 7 likes becomes 8, and a failed POST
        // takes it back to 7.
        BottomBarControl.getVideo(owner).setUserLiked(true);
        BottomBarControl.getVideo(owner).setLikesCount(1 + BottomBarControl.getVideo(owner).likesCount);
        HttpHelper.sendRequest(ApiEndpoint.POST, "/me/likes/" + BottomBarControl.getVideo(owner).id, null, new LikeRequestCallback(this));
        return true;
    }
}
