/*
 * Gives billing activities a ToastMessenger and a PurchaseLauncher bound to themselves. Both are
 * created in onCreate and dropped in onDestroy.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.PurchaseLauncher;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.ToastMessenger;

public abstract class BaseActivity extends Activity {
    private PurchaseLauncher launcher;
    private ToastMessenger toaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = new PurchaseLauncher(this);
        toaster = new ToastMessenger(this);
    }

    /**
     * Valid only between onCreate and onDestroy. Outside that window toaster is null, and the call
     * throws NullPointerException.
     */
    protected void showLongMessage(String s) {
        toaster.showLong(s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        launcher = null;
        toaster = null;
    }
}
