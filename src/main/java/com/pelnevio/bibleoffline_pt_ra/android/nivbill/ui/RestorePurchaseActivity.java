/*
 * Once setup succeeds, checks whether the user already owns the fixed in-app item. It finishes
 * with RESULT_OK when the item is restored, and with RESULT_CANCELED on setup failure, query
 * failure or when the item is absent.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui;

import android.os.Bundle;

import com.a.a.a.a.e;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base.InAppPurchaseActivity;

public class RestorePurchaseActivity extends InAppPurchaseActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onSetupFailed() {
        showLongMessage("Sorry buying the item is not available at this current time");
        finish();
    }

    @Override
    protected void onSetupSucceeded() {
        queryInventory("com.pelnevio.bibleoffline_en_kjv.item.nivlive");
    }

    /**
     * Runs from the inventory callback only when the item was found. That callback calls finish()
     * again after this returns.
     */
    @Override
    protected void onItemRestored(com.a.a.a.a.d result, e inventory) {
        super.onItemRestored(result, inventory);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onRestoreError(com.a.a.a.a.d result) {
        super.onRestoreError(result);
        setResult(RESULT_CANCELED);
        finish();
    }
}
