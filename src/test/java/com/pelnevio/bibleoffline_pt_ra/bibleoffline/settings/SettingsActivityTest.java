/*
 * Checks the restore-purchase preference on SettingsActivity with only the ads SKU owned. The test
 * reaches SettingsActivity as a user does, through the main screen's nav_preferences item, and
 * builds it from the intent that click started. It answers the two restore activities one at a
 * time so it can check the on-screen message after each.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.a.a.a.a.c;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void ownNothing() {
        c.setOwnedSkusForTest();
    }

    /** From the preference screen: the NIV restore (first back) fails and says so; the owned ads item is then restored. */
    @Test
    public void restorePurchasePreferenceRestoresNiv() throws Exception {
        c.setOwnedSkusForTest("com.pelnevio.bibleoffline_en_kjv.item.noads");
        Activity main = AppHost.launch("", false);
        shadowOf(main).clickMenuItem(R.id.nav_preferences);
        // Robolectric does not launch started activities by itself, so SettingsActivity is built
        // from the intent the menu click recorded.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.settle();
        PreferenceFragment general = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        Preference restore = general.findPreference("NEW_restore_purchase");
        // The click listener is called directly rather than through the list row, so only the
        // handler's own path is tested.
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        AppHost.returnResult(settings);
        // After the first answer only the NIV failure text is checked, before the ads result is
        // given.
        assertTrue(AppHost.shows(settings.getWindow().getDecorView(), settings.getString(R.string.restore_purchase_no_config)));
        AppHost.returnResult(settings);
        SharedPreferences prefs = settings.getSharedPreferences("Options", 0);
        assertTrue(prefs.getBoolean("compra_noads", false));
        assertFalse(prefs.getBoolean("compra_niv", false));
        assertTrue(AppHost.shows(settings.getWindow().getDecorView(), "Ads: " + settings.getString(R.string.restore_purchase_config)));
    }
}
