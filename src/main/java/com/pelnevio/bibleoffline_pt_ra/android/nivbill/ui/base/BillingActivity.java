/*
 * Base activity for buying one in-app item through billingHelper, a c. onCreate creates
 * billingHelper and passes this activity to it as the c.c_2. a(d) then branches on result.b() to
 * onSetupSucceeded or onSetupFailed. purchaseItem hands billingHelper the sku, request code 123
 * and this activity as the c.b_2, and onActivityResult forwards every result to billingHelper.
 * a(d, f) reports through onPurchaseError or onPurchaseSuccess before it finishes, and onDestroy
 * calls billingHelper.a() and drops the reference.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.a.a.a.a.c;
import com.a.a.a.a.d;
import com.a.a.a.a.f;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.logging.AppLogger;

/**
 * Purchase flow for the NIV audio item: set up billingHelper, then onSetupSucceeded or
 * onSetupFailed; purchaseItem starts the flow, whose end calls onPurchaseSuccess or
 * onPurchaseError and finishes.
 */
public abstract class BillingActivity extends BaseActivity implements c.c_2, c.b_2 {
    private c billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        // Preset so leaving early reports cancelled.
        setResult(RESULT_CANCELED);
        billingHelper = new c(this, "YOUR_BASE64_PUBLIC_KEY");
        billingHelper.a((c.c_2) this);
    }

    @Override
    public void a(d result) {
        if (result.b()) {
            AppLogger.log("In-app Billing set up" + result);
            onSetupSucceeded();
        } else {
            AppLogger.log("Problem setting up In-app Billing: " + result);
            onSetupFailed();
        }
    }

    protected abstract void onSetupFailed();

    protected abstract void onSetupSucceeded();

    protected void purchaseItem(String sku) {
        try {
            billingHelper.a(this, sku, 123, this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded, not only 123.
        billingHelper.a(requestCode, resultCode, data);
    }

    @Override
    public void a(d result, f purchase) {
        // Errors are checked first. Otherwise success is reported only for the nivlive sku, and a
        // purchase of any other sku gets no callback.
        if (result.c()) {
            onPurchaseError(result);
        } else if ("com.pelnevio.bibleoffline_en_kjv.item.nivlive".equals(purchase.b())) {
            onPurchaseSuccess(result, purchase);
        }
        // finish runs on every outcome of the purchase callback, errors included, so the screen
        // never stays open after one.
        finish();
    }

    protected void onPurchaseError(d result) {
        AppLogger.log("Error purchasing: " + result);
    }

    protected void onPurchaseSuccess(d result, f purchase) {
        AppLogger.log("Item purchased: " + result);
    }

    @Override
    protected void onDestroy() {
        if (billingHelper != null) {
            try {
                billingHelper.a();
            } catch (Exception e) {
            }
        }
        billingHelper = null;
        super.onDestroy();
    }
}
