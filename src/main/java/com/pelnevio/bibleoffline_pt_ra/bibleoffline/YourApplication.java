package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import android.app.Application;

import b.a.a.a.c;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.google.android.gms.analytics.g;

import java.util.HashMap;

public class YourApplication extends Application {

    public enum TrackerName {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, g> trackers = new HashMap<TrackerName, g>();

    public void onCreate() {
        super.onCreate();
        c.a(this, new com.b.a.a_2());

    }

    public synchronized g getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            com.google.android.gms.analytics.c analytics = com.google.android.gms.analytics.c.a(this);
            g t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.a(getString(R.string.googleanalytics));
            } else {
                t = analytics.a(R.xml.global_tracker);
            }

            trackers.put(trackerId, t);
        }

        return trackers.get(trackerId);
    }

}
