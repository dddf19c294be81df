/*
 * Mirrors LikeLoginCallback for removing a like: after browser login the video is marked not liked
 * and its count lowered at once, then a DELETE request is sent, and UnlikeRequestCallback restores
 * both if it fails. Login errors change nothing.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.communication.http.ApiEndpoint;
import com.galvera.Galvera.communication.http.HttpHelper;

final class UnlikeLoginCallback implements LoginListener {
    final BottomBarControl owner;

    UnlikeLoginCallback(BottomBarControl bar) {
        owner = bar;
    }

    @Override
    public final boolean onError(Exception e) {
        return true;
    }

    @Override
    public final boolean onLogin(Account account) {
        // The model changes before the response arrives, e.g. 8 likes becomes 7, and a failed
        // DELETE takes it back to 8.
        BottomBarControl.getVideo(owner).setUserLiked(false);
        BottomBarControl.getVideo(owner).setLikesCount(-1 + BottomBarControl.getVideo(owner).likesCount);
        HttpHelper.sendRequest(ApiEndpoint.DELETE, "/me/likes/" + BottomBarControl.getVideo(owner).id, null, new UnlikeRequestCallback(this));
        return true;
    }
}
