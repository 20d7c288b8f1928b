/*
 * Handles the result of a purchase flow and runs a counter-based prompt that offers that purchase.
 * onActivityResult reacts only to request code 2012: success writes the "compra_noads" flag into
 * the "Options" preferences, asks for a backup and reports success, while any other result code
 * reports failure. maybeShowRatePrompt is static and keeps its own counters in "apprater_buy",
 * counting each call and opening showRateDialog once enough calls and time have passed. The
 * dialog's first button starts AppBuyAfter.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.bill.log.BillingLog;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base.BillingBaseActivity;

public class AppBuy extends BillingBaseActivity {
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than 2012 are left to the superclass alone; RESULT_CANCELED and
        // every other non-OK code take the failure path.
        if (2012 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                onPurchaseSuccess();
            } else {
                onPurchaseFailure();
            }
        }
    }

    /**
     * The flag is committed synchronously before dataChanged, so a backup triggered by that call
     * already sees "compra_noads" set to true.
     */
    private void onPurchaseSuccess() {
        BackupManager backupManager = new BackupManager(this);
        SharedPreferences prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("compra_noads", true);
        editor.commit();
        backupManager.dataChanged();
        BillingLog.log("Passport purchased");
        this.showError(getString(R.string.purchase_successful));
    }

    private void onPurchaseFailure() {
        BillingLog.log("Passport purchase failed");
        this.showError(getString(R.string.purchase_no_successful));
    }

    /**
     * Each call increments "launch_count_buy" and, on the first call, records the time in
     * "date_firstlaunch_buy"; nothing is counted once "dontshowagain_buy" is true. The dialog
     * opens when the count is at least 7 and at least 259200000 ms (72 hours) have passed since
     * the first call. Example: a first call at time T stores count 1 and T; a seventh call at T
     * plus 80 hours shows the dialog, while a seventh call at T plus 10 hours does not, and the
     * next call after the 72-hour mark will.
     */
    public static void maybeShowRatePrompt(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater_buy", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dontshowagain_buy", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            long launch_count = prefs.getLong("launch_count_buy", 0) + 1;
            editor.putLong("launch_count_buy", launch_count);
            Long date_firstLaunch = prefs.getLong("date_firstlaunch_buy", 0L);
            // A stored 0 means no first-call time has been recorded yet, so the current time is
            // stored.
            if (date_firstLaunch == 0L) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch_buy", date_firstLaunch);
            }
            if (launch_count >= 7) {
                if (System.currentTimeMillis() >= date_firstLaunch + 259200000L) {
                    showRateDialog(context, editor);
                }
            }
            // The dialog shows without blocking, so this commit runs before any button is pressed
            // and saves the new count and date; the same editor is handed to the dialog for its
            // later write.
            editor.commit();
        }
    }

    /**
     * The null check lets callers pass no editor, in which case the neutral button only closes the
     * dialog and records no opt-out.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.rate_buy));
        builder.setMessage(context.getString(R.string.enjoy_buy) + context.getString(R.string.moment_buy));
        // The positive button starts AppBuyAfter but sets no flag, so the prompt can appear again
        // on later qualifying calls.
        builder.setPositiveButton(context.getString(R.string.rate_buy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.startActivity(new Intent(context, AppBuyAfter.class));
            }
        });
        builder.setNeutralButton(context.getString(R.string.nothanks_buy), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain_buy", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        // Dismissing records nothing and the count stays at or above 7, so the next call past the
        // 72-hour mark shows the dialog again.
        builder.setNegativeButton(context.getString(R.string.remind_buy), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
