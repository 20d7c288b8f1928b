// Stand-in for Facebook ShareDialog: a link can always be shown (the SDK's web dialog), and show records the content it was given.
package com.facebook.share.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {

    /** The content of the last share shown (what the Facebook dialog would have posted). */
    public static volatile ShareContent lastShown;

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<?> contentType) {
        // True for photo content too, which the SDK shares only through the Facebook app.
        return true;
    }

    /** Safe off the main thread. */
    public void show(ShareContent content) {
        lastShown = content;
    }
}
