// Stand-in for Facebook FacebookSdk: no-op.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** sdkInitialize. */
    public static void a(Context context) {
    }
}
