/*
 * Drives the restore of a purchase. onCreate builds a c object and passes this activity to its
 * a(...) as a c.c_2. The setup answer in a(d) calls startRestore or onBillingUnavailable, and
 * restorePurchase then asks billingClient for inventory with inventoryListener as the callback.
 * The listener looks up the noads item, sets isPremium, calls onRestoreSuccess or onRestoreError
 * and, unless the query itself failed, finishes. The activity's own a(d, e) repeats that check for
 * any caller that passes the activity as a c.d.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.a.a.a.a.c;
import com.a.a.a.a.d;
import com.a.a.a.a.e;
import com.a.a.a.a.f;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.bill.log.BillingLog;

import java.util.ArrayList;
import java.util.List;

public abstract class RestoreBaseActivity extends BillingBaseActivity implements c.c_2, c.d {

    private c billingClient;

    /**
     * Written by whichever inventory callback runs. It is false until then, and false again when
     * the item is not found.
     */
    boolean isPremium = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        setResult(Activity.RESULT_CANCELED);
        billingClient = new c(this,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        );
        // The cast selects the c.c_2 form of a(...), since this activity is also a c.d, the
        // listener type restorePurchase passes to a(...).
        billingClient.a((c.c_2) this);
    }

    @Override
    public void a(d result) {
        if (result.b()) {
            BillingLog.log("In-app Billing set up" + result);
            startRestore();
        } else {
            BillingLog.log("Problem setting up In-app Billing: " + result);
            onBillingUnavailable();
        }
    }

    protected abstract void onBillingUnavailable();

    protected abstract void startRestore();

    protected void restorePurchase(String item) {
        BillingLog.log("Entrei para o restorepurchade: " + item);
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(item);
        try {
            // The callback passed is the inventoryListener field, not this activity, so results
            // arrive in the anonymous c.d below.
            billingClient.a(inventoryListener);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling

        billingClient.a(requestCode, resultCode, data);

    }

    c.d inventoryListener = new c.d() {
        @Override
        public void a(d result,
                                             e inventory) {
            BillingLog.log("Query inventory finished.");

            // Is it a failure?
            if (result.c()) {
                // A failed query returns before finish(), so closing the activity is left to
                // onRestoreError, as RestorePurchaseActivity does.
                BillingLog.log("Failed to query inventory: " + result);
                onRestoreError(result);
                return;
            } else {
                BillingLog.log("Query inventory was successful:" + result);
                BillingLog.log("Query inventory was successful inv:" + inventory);
            }

            // Do we have the premium upgrade?
            f premiumPurchase = inventory.b("com.pelnevio.bibleoffline_en_kjv.item.noads");
            // isPremium is true only when inventory.b returns a non-null f for the item. A null
            // goes to onRestoreError even though result itself reported no error.
            isPremium = (premiumPurchase != null);

            if (!isPremium)
            {
                onRestoreError(result);
                BillingLog.log("Usuário não é premium: " + result);
                }
            else
            {
                onRestoreSuccess(result, inventory);
            }
            BillingLog.log("User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
            finish();
        }
    };

    // Same inventory check when the activity itself is the listener.
    @Override
    public void a(d result, e inventory) {
        BillingLog.log("Query inventory finished.");
        // Unlike the success path, this branch does not call finish().
        if (result.c()) {
            BillingLog.log("Failed to query inventory: " + result);
            onRestoreError(result);
        } else {
            BillingLog.log("Query inventory was successful:" + result);
            BillingLog.log("Query inventory was successful inv:" + inventory);
            isPremium = inventory.b("com.pelnevio.bibleoffline_en_kjv.item.noads") != null;
            if (!isPremium) {
                onRestoreError(result);
                BillingLog.log("Usuário não é premium: " + result);
            } else {
                onRestoreSuccess(result, inventory);
            }
            BillingLog.log("User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
            finish();
        }
    }

    protected void onRestoreError(d result) {
        BillingLog.log("Error Restoring: " + result);
    }

    protected void onRestoreSuccess(d result, e inventory) {
        BillingLog.log("Item Restored: " + result);
    }

    @Override
    protected void onDestroy() {
        // The client is released before super.onDestroy clears the base class helpers.
        releaseBilling();
        super.onDestroy();

    }

    private void releaseBilling() {
        if (billingClient != null) {
            try {
                billingClient.a();
            } catch (Exception e) {

            }

        }
        billingClient = null;
    }
}
