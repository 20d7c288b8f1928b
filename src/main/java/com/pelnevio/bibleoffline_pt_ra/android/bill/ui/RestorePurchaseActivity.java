/*
 * Restores an earlier noads purchase on top of RestoreBaseActivity and reports it through the
 * activity result. The result is RESULT_OK only when the inventory holds that item. It is
 * RESULT_CANCELED when billing is unavailable, when the query fails, or when no purchase is found.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui;

import android.app.Activity;
import android.os.Bundle;

import com.a.a.a.a.d;
import com.a.a.a.a.e;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base.RestoreBaseActivity;

public class RestorePurchaseActivity extends RestoreBaseActivity {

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
    protected void startRestore() {
        // The inventory check in RestoreBaseActivity tests its own literal item id, so changing
        // this string alone does not change which purchase counts as restored.
        restorePurchase("com.pelnevio.bibleoffline_en_kjv.item.noads");
    }

    @Override
    protected void onRestoreSuccess(d result, e inventory) {
        super.onRestoreSuccess(result, inventory);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onRestoreError(d result) {
        super.onRestoreError(result);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}
