/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.logging;

import android.util.Log;

public class AppLogger {

    public static void log(String s) {
        Log.d("SIAPv4", s);
    }
}
