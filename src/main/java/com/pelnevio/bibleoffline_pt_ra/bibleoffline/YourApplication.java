/*
 * Sets up crash reporting when the process starts, and hands out Google Analytics trackers that
 * are created on first request and cached, one per TrackerName.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import android.app.Application;

import io.fabric.sdk.android.Fabric;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class YourApplication extends Application {

    public enum TrackerName {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
    }

    /**
     * Filled only by getTracker, whose synchronized lock keeps two threads from building the same
     * tracker twice.
     */
    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new com.crashlytics.android.Crashlytics());

    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
            Tracker t;
            // APP_TRACKER is configured from a string resource, while GLOBAL_TRACKER and
            // ECOMMERCE_TRACKER both use the global_tracker XML but are still cached as separate
            // instances.
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(getString(R.string.googleanalytics));
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }

            trackers.put(trackerId, t);
        }

        return trackers.get(trackerId);
    }

}
