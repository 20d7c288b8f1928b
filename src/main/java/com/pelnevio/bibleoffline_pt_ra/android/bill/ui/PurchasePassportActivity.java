/*
 * Runs one purchase of the noads item on top of BillingActivity and reports the outcome through
 * the activity result. The result is RESULT_OK only after onPurchaseSuccess. It stays
 * RESULT_CANCELED when billing is unavailable, when the purchase fails, or when the activity
 * closes any other way.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui;

import android.app.Activity;
import android.os.Bundle;

import com.a.a.a.a.d;
import com.a.a.a.a.f;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base.BillingActivity;

public class PurchasePassportActivity extends BillingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onBillingUnavailable() {
        showMessage("Sorry buying the item is not available at this current time");
        finish();
    }

    @Override
    protected void startPurchase() {
        // Called by BillingActivity once setup succeeds. This string must match the one
        // BillingActivity.a(d, f) compares against, or success is never reported.
        purchaseItem("com.pelnevio.bibleoffline_en_kjv.item.noads");
    }

    @Override
    protected void onPurchaseSuccess(d result, f info) {
        super.onPurchaseSuccess(result, info);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onPurchaseError(d result) {
        super.onPurchaseError(result);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}
