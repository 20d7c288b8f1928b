/*
 * Drives the in-app settings form's restore button under Robolectric and checks which purchases
 * end up stored. Each test sets the owned SKUs and clicks button1. It then answers the two restore
 * activities that the click starts, using AppHost.returnResult in the order they should come back.
 * Finally it reads the Options preferences and the toasts.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.a.a.a.a.c;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.RestorePurchaseActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigFragmentTest {

    @After
    public void ownNothing() {
        // After every test, setOwnedSkusForTest is called with no arguments, the empty form of the
        // one-SKU call the first test makes.
        c.setOwnedSkusForTest();
    }

    /** The settings restore button runs both restores; the NIV success (first back) hides the ads restore's failure. */
    @Test
    public void restoreSetsTheOwnedItemOnly() throws Exception {
        c.setOwnedSkusForTest("com.pelnevio.bibleoffline_en_kjv.item.nivlive");
        Activity main = AppHost.launch("classw=settings", false);
        main.findViewById(R.id.button1).performClick();
        // The first returnResult must answer the NIV restore activity and the second the ads one,
        // so a change in start order fails these class checks.
        assertEquals(com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.RestorePurchaseActivity.class, AppHost.returnResult(main).getClass());
        assertEquals(RestorePurchaseActivity.class, AppHost.returnResult(main).getClass());
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        assertTrue(prefs.getBoolean("compra_niv", false));
        assertFalse(prefs.getBoolean("compra_noads", false));
        // Only one toast is allowed here, so the ads restore must add no message of its own after
        // the NIV success.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("NIV Live Audio: " + main.getString(R.string.restore_purchase_config), ShadowToast.getTextOfLatestToast());
    }

    /** Unpaid: nothing is restored and the failure message shows. */
    @Test
    public void unpaidRestoreFails() throws Exception {
        Activity main = AppHost.launch("classw=settings", false);
        main.findViewById(R.id.button1).performClick();
        // Both restore activities are answered, and their results ignored, before the preference
        // and toast are read.
        AppHost.returnResult(main);
        AppHost.returnResult(main);
        assertFalse(main.getSharedPreferences("Options", 0).getBoolean("compra_noads", false));
        assertEquals(main.getString(R.string.restore_purchase_no_config), ShadowToast.getTextOfLatestToast());
    }
}
