// Stand-in for Facebook ShareDialog (obfuscated as com.facebook.d.c.b_2): a link can always be shown (the SDK's web dialog), and show records the content it was given.
package com.facebook.d.c;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.d.b.ShareContent;

public final class b_2 {

    /** The content of the last share shown (what the Facebook dialog would have posted). */
    public static volatile ShareContent lastShown;

    public b_2(Activity activity) {
    }

    public b_2(Fragment fragment) {
    }

    /** canShow. */
    public static boolean a(Class<?> contentType) {
        return true;
    }

    /** show; safe off the main thread. */
    public void a(ShareContent content) {
        lastShown = content;
    }
}
