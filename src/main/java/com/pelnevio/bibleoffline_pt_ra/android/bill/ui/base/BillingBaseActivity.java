/*
 * Gives billing activities a PurchaseLauncher and a ToastMessenger. Both are built in onCreate and
 * set to null in onDestroy, so getPurchaseHelper, showMessage and showError are usable only
 * between those two callbacks.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.PurchaseLauncher;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.ToastMessenger;

/**
 * Colaboradores: PurchaseLauncher, ToastMessenger
 * - Exibir mensagens
 */

public abstract class BillingBaseActivity extends Activity {

    private PurchaseLauncher purchaseHelper;
    private ToastMessenger restoreHelper;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purchaseHelper = new PurchaseLauncher(this);
        restoreHelper = new ToastMessenger(this);

    }

    protected PurchaseLauncher getPurchaseHelper() {
        return purchaseHelper;
    }

    /**
     * Uses showLong, while showError uses showShort; both throw NullPointerException once
     * onDestroy has set restoreHelper to null.
     */
    protected void showMessage(String message) {
        restoreHelper.showLong(message);
    }

    protected void showError(String message) {
        restoreHelper.showShort(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        purchaseHelper = null;
        restoreHelper = null;
    }
}
