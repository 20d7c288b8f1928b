/*
 * Drives a single in-app purchase inside an activity. onCreate builds a c object held in
 * billingClient and calls its a(this). The setup answer arrives in a(d), which calls either the
 * subclass's startPurchase or onBillingUnavailable. purchaseItem hands the item to billingClient
 * with this activity as listener, and the outcome returns in a(d, f), which routes to
 * onPurchaseError or onPurchaseSuccess and then finishes. onActivityResult has to forward to
 * billingClient, and onDestroy releases it.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.a.a.a.a.c;
import com.a.a.a.a.d;
import com.a.a.a.a.f;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.bill.log.BillingLog;

public abstract class BillingActivity extends BillingBaseActivity implements c.c_2, c.b_2{

    private c billingClient;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        
        setResult(Activity.RESULT_CANCELED);
        billingClient = new c(this, 
        		 "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        		);
        billingClient.a(this);
    }

    @Override
    public void a(d result) {
        if (result.b()) {
            BillingLog.log("In-app Billing set up" + result);
            startPurchase();
        } else {
            BillingLog.log("Problem setting up In-app Billing: " + result);
            onBillingUnavailable();
        }
    }

    protected abstract void onBillingUnavailable();

    protected abstract void startPurchase();

    protected void purchaseItem(String item) {
        try{
        // Request code 123 travels with this call, while onActivityResult forwards every request
        // code to billingClient, not just this one.
        billingClient.a(this, item, 123, this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling
        
        billingClient.a(requestCode, resultCode, data);
        
    }

    @Override
    public void a(d result, f info) {
        if (result.c()) {
            onPurchaseError(result);
        } else {
            // A result that is not an error but names another item calls neither hook. The
            // activity then finishes with the RESULT_CANCELED set in onCreate.
            if ("com.pelnevio.bibleoffline_en_kjv.item.noads".equals(info.b())) {
                onPurchaseSuccess(result, info);
            }
        }
        finish();
    }

    protected void onPurchaseError(d result) {
        BillingLog.log("Error purchasing: " + result);
    }

    protected void onPurchaseSuccess(d result, f info) {
    	  BillingLog.log("Item purchased: " + result);
    }

    @Override
    protected void onDestroy() {
        releaseBilling();
        super.onDestroy();

    }

    private void releaseBilling() {
        if (billingClient != null) {
            try{
            	billingClient.a();
            } catch (Exception e) {

            }
        }
        billingClient = null;
    }
}
