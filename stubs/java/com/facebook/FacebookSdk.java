// Stand-in for Facebook FacebookSdk: no-op.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Does nothing, whereas the real call starts the SDK and reads the application id from the
     * manifest.
     */
    public static void sdkInitialize(Context context) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
