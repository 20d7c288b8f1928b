// Stand-in for Google Analytics GoogleAnalytics: no-op.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Both overloads ignore their argument and return a fresh Tracker that sends nothing. The real
     * ones configure the tracker from the tracking id or the XML resource.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
