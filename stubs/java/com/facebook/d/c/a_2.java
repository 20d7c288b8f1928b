// Stand-in for Facebook AppInviteDialog (obfuscated as com.facebook.d.c.a_2): it can always be shown, and show records the invite it was given.
package com.facebook.d.c;

import android.app.Activity;

public final class a_2 {

    /** The last invite shown (what the Facebook dialog would have sent). */
    public static volatile com.facebook.d.b.a_2 lastShown;

    private a_2() {
    }

    /** canShow. */
    public static boolean e() {
        return true;
    }

    /** show. */
    public static void a(Activity activity, com.facebook.d.b.a_2 content) {
        lastShown = content;
    }
}
