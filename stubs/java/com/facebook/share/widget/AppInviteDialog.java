// Stand-in for Facebook AppInviteDialog: it can always be shown, and show records the invite it was given.
package com.facebook.share.widget;

import android.app.Activity;

public final class AppInviteDialog {

    /** The last invite shown (what the Facebook dialog would have sent). */
    public static volatile com.facebook.share.model.AppInviteContent lastShown;

    private AppInviteDialog() {
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, com.facebook.share.model.AppInviteContent content) {
        lastShown = content;
    }
}
