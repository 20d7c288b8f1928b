/*
 * Base screen for restoring an in-app item. onCreate shows the purchase layout, sets the result to
 * cancelled, creates billingHelper and registers this activity through billingHelper.a. The
 * callback a(d) then routes to the subclass's onSetupSucceeded or onSetupFailed. A subclass calls
 * queryInventory, whose callback looks up the fixed SKU, calls onItemRestored or onRestoreError,
 * and then finishes. onActivityResult is forwarded to billingHelper, and onDestroy releases it.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.a.a.a.a.c;
import com.a.a.a.a.e;
import com.a.a.a.a.f;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class InAppPurchaseActivity extends BaseActivity implements c.c_2, c.d {
	private c billingHelper;
    /**
     * Set by the inventory callbacks. It is true only when the last successful query returned a
     * non-null purchase for the fixed SKU.
     */
    boolean isPremium = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_purchase);
         setResult(RESULT_CANCELED);
         billingHelper = new c(this, "YOUR_BASE64_PUBLIC_KEY");
         // cast picks the setup listener overload, as this class implements both listeners
         billingHelper.a((c.c_2) this);
    }

    /**
     * When result.b() returns true, the subclass's onSetupSucceeded runs; otherwise onSetupFailed
     * runs. Both paths log the result first.
     */
    @Override
    public void a(com.a.a.a.a.d result) {
        if (result.b()) {
            AppLogger.log("In-app Billing set up" + result);
            onSetupSucceeded();
        } else {
            AppLogger.log("Problem setting up In-app Billing: " + result);
            onSetupFailed();
        }
    }

    /**
     * Starts the query with inventoryListener as the callback. If starting it throws, the
     * exception is dropped, and neither onItemRestored nor onRestoreError runs.
     */
    protected void queryInventory(String itemSku) {
    	AppLogger.log("Entrei para o restorepurchade: " + itemSku);
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(itemSku);
        try {
        	billingHelper.a(inventoryListener);
        } catch (Exception e) {
        }		
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        billingHelper.a(requestCode, resultCode, data);
    }

    /**
     * Listener passed by queryInventory. Its logic matches this class's own a(d, e) callback, so a
     * change to one must be repeated in the other.
     */
    c.d inventoryListener = new c.d() {

        @Override
        public void a(com.a.a.a.a.d result, e inv) {
            AppLogger.log("Query inventory finished.");

            if (result.c()) {
                AppLogger.log("Failed to query inventory: " + result);
                onRestoreError(result);
            } else {
                AppLogger.log("Query inventory was successful:" + result);
                AppLogger.log("Query inventory was successful inv:" + inv);

                // If inv.b returns null for the SKU, the flow goes to onRestoreError; any non-null
                // value goes to onItemRestored.
                f premiumPurchase = inv.b("com.pelnevio.bibleoffline_en_kjv.item.nivlive");
                isPremium = (premiumPurchase != null);
                if (isPremium == false) {
                    onRestoreError (result);
                    AppLogger.log("Usu\u00e1rio n\u00e3o \u00e9 premium: " + result);
                } else {
                    onItemRestored (result, inv);
                }
                AppLogger.log("User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
                // finish() runs after either hook, even when the subclass hook has already
                // finished. A failed query does not reach this line, so finishing is left to
                // onRestoreError.
                finish();
            }
        }
    };

    @Override
    public void a(com.a.a.a.a.d result, e inv) {
        AppLogger.log("Query inventory finished.");

        if (result.c()) {
            AppLogger.log("Failed to query inventory: " + result);
            onRestoreError(result);
        } else {
            AppLogger.log("Query inventory was successful:" + result);
            AppLogger.log("Query inventory was successful inv:" + inv);

            isPremium = inv.b("com.pelnevio.bibleoffline_en_kjv.item.nivlive") != null;
            if (!isPremium) {
                onRestoreError(result);
                AppLogger.log("Usu\u00e1rio n\u00e3o \u00e9 premium: " + result);
            } else {
                onItemRestored(result, inv);
            }
            AppLogger.log("User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
            finish();
        }
    }

    protected void onRestoreError(com.a.a.a.a.d result) {
        AppLogger.log("Error Restoring: " + result);
    }


    protected void onItemRestored(com.a.a.a.a.d result, e inv) {
        AppLogger.log("Item Restored: " + result);
    }

    protected abstract void onSetupFailed();

    protected abstract void onSetupSucceeded();

    /**
     * disposeHelper runs before super.onDestroy(). It skips a null helper, drops any exception
     * from billingHelper.a(), and then nulls the field.
     */
    @Override
    protected void onDestroy() {
        disposeHelper();
        super.onDestroy();
    }

    private void disposeHelper() {
        if (billingHelper != null) {
            try {
                billingHelper.a();
            } catch (Exception e) {
            }
        }
        billingHelper = null;
    }
}
