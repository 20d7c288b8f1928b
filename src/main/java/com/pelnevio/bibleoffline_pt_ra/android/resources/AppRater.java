/*
 * Decides on each call whether to ask the user to rate the app, and keeps its counters in the
 * private "apprater" preferences. checkAndPrompt counts calls and records the time of the first
 * one. Once both thresholds are met, it passes its editor to showRatePrompt. The dialog's "no
 * thanks" button reuses that editor to set the flag that stops all later counting and prompting.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pelnevio.bibleoffline_en_kjv.R;

public class AppRater {

    public static void checkAndPrompt(final Context context) {

        final SharedPreferences sharedPref = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Once "dontshowagain" is true, nothing is read or written, so the launch count stops
        // growing.
        Boolean dontShowAgain = sharedPref.getBoolean("dontshowagain", false);
        if (dontShowAgain == false) {
            final SharedPreferences.Editor editor = sharedPref.edit();
            // The count is incremented before the threshold check, so the 15th call itself can
            // prompt.
            Long launchCount = sharedPref.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launchCount);
            Long dateFirstLaunch = sharedPref.getLong("date_firstlaunch", 0);
            // Zero means no first launch is stored yet, so the current time is saved only on the
            // first counted call and kept afterward.
            if (dateFirstLaunch == 0) {
                dateFirstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", dateFirstLaunch);
            }
            // Prompt after 15 launches and at least 7 days since the first launch
            if (launchCount >= 15) {
                // Seven days is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. Both
                // conditions must hold, so 15 launches in one day still wait for the date.
                if (System.currentTimeMillis() >= dateFirstLaunch + (7 * 24 * 60 * 60 * 1000)) {
                    showRatePrompt(context, editor);
                }
            }
            // show() returns at once, so this commit stores the count and date before any button
            // is pressed.
            editor.commit();
        }
    }


    public static void showRatePrompt(final Context context, final SharedPreferences.Editor editor) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        final String appName = context.getString(R.string.app_name);
        builder.setTitle(context.getString(R.string.rate)
                + " " + appName);
        builder.setMessage(context.getString(R.string.enjoy)
                + " " + appName + " " + context.getString(R.string.moment));
        builder.setPositiveButton(context.getString(R.string.rate),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.scripturereader")));
                    }
                });
        builder.setNeutralButton(context.getString(R.string.nothanks),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // showRatePrompt is public and may get a null editor, in which case "no
                        // thanks" only dismisses. Committing here saves the flag right away.
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(context.getString(R.string.remind),
                new DialogInterface.OnClickListener() {
                    // Only dismisses, so while the thresholds stay met the prompt appears again on
                    // every later call.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
