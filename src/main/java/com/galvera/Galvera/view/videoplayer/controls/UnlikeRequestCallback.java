/*
 * Restores the like when the DELETE fails: userLiked returns to true and the count rises by one,
 * e.g. 7 back to 8. Progress and success need no action since the model already shows the like
 * removed.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import com.galvera.Galvera.communication.http.StringResponseListener;

final class UnlikeRequestCallback implements StringResponseListener {
    final UnlikeLoginCallback owner;

    UnlikeRequestCallback(UnlikeLoginCallback callback) {
        owner = callback;
    }

    @Override
    public final void onProgress(long contentLength) {
        // Empty
    }

    @Override
    public final void onError(Exception e) {
        BottomBarControl.getVideo(owner.owner).setUserLiked(true);
        BottomBarControl.getVideo(owner.owner).setLikesCount(1 + BottomBarControl.getVideo(owner.owner).likesCount);
    }

    @Override
    public final void onSuccess(Object result) {
        // Empty
    }
}
