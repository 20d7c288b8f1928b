// Stand-in for Facebook FacebookSdk under its obfuscated name com.facebook.p: no-op.
package com.facebook;

import android.content.Context;

public final class p {

    private p() {
    }

    /** sdkInitialize. */
    public static void a(Context context) {
    }

    /** addLoggingBehavior. */
    public static void a(y behavior) {
    }
}
