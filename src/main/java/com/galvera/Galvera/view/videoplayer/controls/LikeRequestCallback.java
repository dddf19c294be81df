/*
 * Reverses the optimistic like when the POST fails: userLiked goes back to false and the count
 * drops by one, e.g. 8 to 7. Progress and success need no action because the model already holds
 * the liked state.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import com.galvera.Galvera.communication.http.StringResponseListener;

final class LikeRequestCallback implements StringResponseListener {
    final LikeLoginCallback owner;

    LikeRequestCallback(LikeLoginCallback callback) {
        owner = callback;
    }

    @Override
    public final void onProgress(long value) {}

    @Override
    public final void onError(Exception e) {
        BottomBarControl.getVideo(owner.owner).setUserLiked(false);
        BottomBarControl.getVideo(owner.owner).setLikesCount(-1 + BottomBarControl.getVideo(owner.owner).likesCount);
    }

    @Override
    public final void onSuccess(Object result) {}
}
