/*
 * Buys one fixed in-app item as soon as setup succeeds, then closes. It reports RESULT_OK on a
 * completed purchase and RESULT_CANCELED on setup failure, purchase error or any other exit.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui;

import android.os.Bundle;

import com.a.a.a.a.d;
import com.a.a.a.a.f;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base.BillingActivity;

public class PurchasePassportActivity extends BillingActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelled is the default, so leaving by Back, or by any path that sets no result,
        // reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onSetupFailed() {
        showLongMessage("Sorry buying the item is not available at this current time");
        finish();
    }

    @Override
    protected void onSetupSucceeded() {
        purchaseItem("com.pelnevio.bibleoffline_en_kjv.item.nivlive");
    }

    @Override
    protected void onPurchaseSuccess(d result, f purchase) {
        super.onPurchaseSuccess(result, purchase);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPurchaseError(d result) {
        super.onPurchaseError(result);
        setResult(RESULT_CANCELED);
        finish();
    }
}
