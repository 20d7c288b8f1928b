// Stand-in for Facebook ShareDialog: a link can always be shown (the SDK's web dialog), and show records the content it was given.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    /** The content of the last share shown (what the Facebook dialog would have posted). */
    public static volatile ShareLinkContent lastShown;

    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    /** show; safe off the main thread. */
    public void a(ShareLinkContent content) {
        lastShown = content;
    }
}
