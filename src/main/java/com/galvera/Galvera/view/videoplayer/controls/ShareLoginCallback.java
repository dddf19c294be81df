/*
 * Opens the share screen for the current video, at /videos/<id>/share with a
 * ShareActivityCallback, once browser login succeeds; a login error opens nothing. The video is
 * looked up through getVideo when onLogin runs, not when the callback is built.
 */
package com.galvera.Galvera.view.videoplayer.controls;

import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.view.ActivityIntents;
import com.galvera.Galvera.view.ActivityLauncher;

final class ShareLoginCallback implements LoginListener {
    final BottomBarControl owner;

    ShareLoginCallback(BottomBarControl bar) {
        owner = bar;
    }

    @Override
    public final boolean onError(Exception error) {
        return true;
    }

    @Override
    public final boolean onLogin(Account account) {
        ActivityLauncher.openPath("/videos/" + BottomBarControl.getVideo(owner).id + "/share", ActivityIntents.DEFAULT, new ShareActivityCallback(this));
        return true;
    }
}
