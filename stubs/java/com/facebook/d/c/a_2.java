// Stand-in for Facebook AppInviteDialog (obfuscated as com.facebook.d.c.a_2): never available.
package com.facebook.d.c;

import android.app.Activity;

public final class a_2 {

    private a_2() {
    }

    /** canShow. */
    public static boolean e() {
        return false;
    }

    /** show. */
    public static void a(Activity activity, com.facebook.d.b.a_2 content) {
    }
}
