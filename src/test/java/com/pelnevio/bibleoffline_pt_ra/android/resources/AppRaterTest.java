/*
 * Seeds the "apprater" preferences, starts the main screen through AppHost and looks for the
 * rating dialog by its title, built from rate, a space and app_name. prompt searches every dialog
 * shown so far for that title, and press clicks whichever of the three buttons carries the given
 * label. The counters "launch_count" and "date_firstlaunch" and the flag "dontshowagain" are set
 * before launches and read back after them.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * One day in milliseconds, 86,400,000, used to backdate the first launch.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** After 15 launches and 7 days the main screen asks for a rating; Rate opens the store, No thanks ends it. */
    @Test
    public void promptAfterLaunchAndDayCounts() throws Exception {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // 14 becomes 15 on the next launch, and the first launch is 8 days back, so both
        // thresholds are met.
        rater.edit().putLong("launch_count", 14).putLong("date_firstlaunch", System.currentTimeMillis() - 8 * DAY).commit();
        AppHost.launch("", false);
        press(prompt(), R.string.rate);
        // Rate starts an activity whose data string must be the store details address for the app.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.scripturereader", store.getDataString());

        // Rate did not set dontshowagain, so the next launch, at count 16, prompts again.
        AppHost.launch("", false);
        press(prompt(), R.string.nothanks);
        assertTrue(rater.getBoolean("dontshowagain", false));
        // Once dontshowagain is set, the prompt stays away and the counter is no longer raised: it
        // remains at 16 from the second launch.
        AppHost.launch("", false);
        assertNull(prompt());
        assertEquals(16, rater.getLong("launch_count", 0));
    }

    /** Before 15 launches, or within 7 days of the first, no prompt; the first launch is dated once. */
    @Test
    public void noPromptBeforeBothCounts() throws Exception {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // The very first launch stores its time in date_firstlaunch.
        AppHost.launch("", false);
        long first = rater.getLong("date_firstlaunch", 0);
        assertTrue(first > 0);
        // Count 14 plus this launch makes 15, which is enough launches, but the first launch is
        // only moments old, so there is no prompt. Its date must not be rewritten.
        rater.edit().putLong("launch_count", 14).commit();
        AppHost.launch("", false);
        assertEquals(first, rater.getLong("date_firstlaunch", 0));
        assertEquals(15, rater.getLong("launch_count", 0));
        assertNull(prompt());
        // The opposite case: the first launch moves 30 more days back, but count 13 becomes 14 on
        // launch, one short of 15.
        rater.edit().putLong("launch_count", 13).putLong("date_firstlaunch", first - 30 * DAY).commit();
        AppHost.launch("", false);
        assertNull(prompt());
    }

    /** The rating prompt if one shows (the main screen may show other dialogs too). */
    private static AlertDialog prompt() {
        // The title is compared exactly as built here, so a change to rate, app_name or the
        // separating space breaks the lookup.
        String title = RuntimeEnvironment.getApplication().getString(R.string.rate) + " " + RuntimeEnvironment.getApplication().getString(R.string.app_name);
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) return (AlertDialog) dialog;
        }
        return null;
    }

    private static void press(AlertDialog dialog, int label) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(label);
        // The label is matched across positive, negative and neutral, so the test does not depend
        // on which slot holds Rate or No thanks. Missing buttons are skipped.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            if (dialog.getButton(which) != null && text.contentEquals(dialog.getButton(which).getText())) {
                dialog.getButton(which).performClick();
                AppHost.settle();
                return;
            }
        }
        // Reached only when no button carries the label; failing here is clearer than a null click
        // later on.
        throw new AssertionError("no button " + text);
    }
}
