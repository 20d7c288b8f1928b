/*
 * Wraps Toast creation around one Context given at construction; showLong and showShort both build
 * the toast through makeToast and show it at once, differing only in how long it stays on screen.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.feedback;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    private final Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void showLong(String error) {
        makeToast(error, Toast.LENGTH_LONG).show();
    }

    public void showShort(String error) {
        makeToast(error, Toast.LENGTH_SHORT).show();
    }

    private Toast makeToast(String error, int lengthLong) {
        return Toast.makeText(context, error, lengthLong);
    }
}
