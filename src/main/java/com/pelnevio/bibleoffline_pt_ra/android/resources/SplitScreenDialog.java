// Stands in for the app's missing SplitScreenDialog: the one-time "what's new" dialog announcing the split screen.
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;

/**
 * MainFragment shows it once (pref "news2_608", which the caller writes). The action button opens
 * the Versions tab (pref "tabselect" = 1) of LangNewActivity, where the split switch is; the other
 * button only closes the dialog.
 */
public class SplitScreenDialog {

    /**
     * Used both to inflate the view and, from the action button, to write the pref and start the
     * activity.
     */
    private final Context context;

    public SplitScreenDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call inflates a new view and returns a new dialog that is not yet shown. The negative
     * button has no listener and only dismisses it.
     */
    public AlertDialog build() {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.split_dialog_title)
                .setView(LayoutInflater.from(context).inflate(R.layout.split_screen_dialog, null))
                .setPositiveButton(R.string.split_dialog_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously, so "tabselect" is stored before
                        // LangNewActivity starts.
                        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                                .putInt("tabselect", 1).commit();
                        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed to the
                        // constructor is expected to be an Activity.
                        context.startActivity(new Intent(context, LangNewActivity.class));
                    }
                })
                .setNegativeButton(R.string.close, null)
                .create();
    }
}
