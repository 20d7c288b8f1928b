package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base;

import android.os.Bundle;
import android.support.v4.b.t;

import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.PurchaseLauncher;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.ToastMessenger;

public abstract class BillingBaseFragment extends t {
    private PurchaseLauncher purchaseHelper;
    private ToastMessenger restoreHelper;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Helpers are built from j() here and exist only until v() clears them.
        purchaseHelper = new PurchaseLauncher(j());
        restoreHelper = new ToastMessenger(j());


    }

    /**
     * Throws NullPointerException if called before a() or after v().
     */
    protected void showError(String message) {
        restoreHelper.showShort(message);
    }

    @Override
    public void v() {
        super.v();
        purchaseHelper = null;
        restoreHelper = null;
    }
}
