// Stand-in for Google Analytics Tracker (obfuscated as com.google.android.gms.analytics.g): sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class g {

    private String screenName;

    /** setScreenName. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** send: dropped. */
    public void a(Map<String, String> hit) {
    }
}
