// Stand-in for Google Analytics GoogleAnalytics (obfuscated as com.google.android.gms.analytics.c): no-op.
package com.google.android.gms.analytics;

import android.content.Context;

public class c {

    private static final c INSTANCE = new c();

    /** getInstance. */
    public static c a(Context context) {
        return INSTANCE;
    }

    /** newTracker(trackingId). */
    public g a(String trackingId) {
        return new g();
    }

    /** newTracker(configResId). */
    public g a(int configResId) {
        return new g();
    }
}
