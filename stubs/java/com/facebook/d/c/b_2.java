// Stand-in for Facebook ShareDialog (obfuscated as com.facebook.d.c.b_2): Facebook is never available, so canShow is false and show does nothing.
package com.facebook.d.c;

import android.app.Activity;
import android.support.v4.b.t;

import com.facebook.d.b.ShareContent;

public final class b_2 {

    public b_2(Activity activity) {
    }

    public b_2(t fragment) {
    }

    /** canShow. */
    public static boolean a(Class<?> contentType) {
        return false;
    }

    /** show; safe off the main thread. */
    public void a(ShareContent content) {
    }
}
