/*
 * Opens PurchasePassportActivity from the Activity given at construction. It uses
 * startActivityForResult, so that Activity's onActivityResult later receives request code 2012.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback;

import android.app.Activity;
import android.content.Intent;

import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.PurchasePassportActivity;

public class PurchaseLauncher {

    private final Activity activity;
    
    public PurchaseLauncher(Activity activity) {
        this.activity = activity;
    }

    public void startPurchaseActivity() {
        Intent intent = new Intent(activity, PurchasePassportActivity.class);
        activity.startActivityForResult(intent, 2012);
    }
}
