/*
 * Keeps one Activity reference, set once in the constructor and held in a private final field.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.feedback;

import android.app.Activity;

public class ActivityHolder {
    private final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
