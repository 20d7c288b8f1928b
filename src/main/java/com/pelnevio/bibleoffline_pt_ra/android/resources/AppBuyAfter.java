/*
 * Starts a purchase as soon as the activity is created and records the outcome. onCreate loads the
 * layout, prepares a BackupManager and an editor on the "Options" preferences, then calls
 * startPurchaseActivity on the purchase helper; the result comes back through onActivityResult
 * under request code 2012. Success stores "compra_noads" as true and asks for a backup, failure
 * only logs and reports, and both paths then open YourAppMainActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.bill.log.BillingLog;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base.BillingBaseActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

public class AppBuyAfter extends BillingBaseActivity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        backupManager = new BackupManager(this);

        prefs = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // The editor made here is kept in a field and reused by onPurchaseSuccess; committing it
        // at this point writes no changes.
        editor = prefs.edit();
        editor.commit();

        // Called last in onCreate, after backupManager and editor are set, because the result
        // handlers use both fields.
        getPurchaseHelper().startPurchaseActivity();
    }

    private void onPurchaseSuccess() {
        editor.putBoolean("compra_noads", true);
        editor.commit();
        backupManager.dataChanged();

        BillingLog.log("Passport purchased");
        this.showError(getString(R.string.purchase_successful));
        startActivity(new Intent(getApplicationContext(), YourAppMainActivity.class));

    }
    private void onPurchaseFailure() {
        BillingLog.log("Passport purchase failed");
        this.showError(getString(R.string.purchase_no_successful));
        startActivity(new Intent(getApplicationContext(), YourAppMainActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than 2012 go to the superclass only; any non-OK result code,
        // including a cancel, takes the failure path.
        if (2012 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                onPurchaseSuccess();
            } else {
                onPurchaseFailure();
            }
        }
    }
}
