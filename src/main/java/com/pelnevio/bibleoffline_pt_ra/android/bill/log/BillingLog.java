/*
 * Sends billing messages to Android's debug log under the SIAPv3 tag.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.log;

import android.util.Log;

public class BillingLog {
    public static void log(String message){
        Log.d("SIAPv3", message);
    }
}
