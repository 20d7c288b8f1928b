// Stand-in for Google Analytics HitBuilders (obfuscated as com.google.android.gms.analytics.d).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {

    /** HitBuilders.ScreenViewBuilder. */
    public static class a_2 {
        /** build. */
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
