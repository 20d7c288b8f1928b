/*
 * Shows toast messages on the Context given at construction. showLong and showShort differ only in
 * the duration they pass to makeToast, and each call builds and shows a new toast.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback;

import android.content.Context;
import android.widget.Toast;

public class ToastMessenger {

    private final Context context;
    
    public ToastMessenger(Context context) {
        this.context = context;
    }

    public void showLong(String message) {
        makeToast(message, Toast.LENGTH_LONG).show();
    }

    public void showShort(String message) {
        makeToast(message, Toast.LENGTH_SHORT).show();
    }

    private Toast makeToast(String message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
