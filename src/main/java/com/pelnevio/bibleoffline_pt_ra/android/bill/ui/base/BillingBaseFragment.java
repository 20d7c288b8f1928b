package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.PurchaseLauncher;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.ToastMessenger;

public abstract class BillingBaseFragment extends Fragment {
    private PurchaseLauncher purchaseHelper;
    private ToastMessenger restoreHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helpers are built from getActivity() here and exist only until onDestroy() clears them.
        purchaseHelper = new PurchaseLauncher(getActivity());
        restoreHelper = new ToastMessenger(getActivity());


    }

    /**
     * Throws NullPointerException if called before onCreate or after onDestroy.
     */
    protected void showError(String message) {
        restoreHelper.showShort(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        purchaseHelper = null;
        restoreHelper = null;
    }
}
