/*
 * Walks the remove-ads purchase from the main screen's menu through PurchasePassportActivity and
 * RestorePurchaseActivity, with AppHost.returnResult playing the system's part in handing each
 * activity's result back. Which items are owned or buyable is set through the static test setters
 * of c, and the @After method calls both setters with no arguments between tests. Success is read
 * from toasts and from the "compra_noads" flag in the "Options" preferences.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.a.a.a.a.c;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.PurchasePassportActivity;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.RestorePurchaseActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsFragmentTest {

    @After
    public void ownNothing() {
        c.setOwnedSkusForTest();
        c.setBuyableSkusForTest();
    }

    /** The menu's remove-ads screen starts the purchase at once and again from its buy button; unpaid, both fail; made buyable, it succeeds and the next start has no banner. */
    @Test
    public void buyingSucceedsOnlyWhenBuyable() throws Exception {
        Activity main = openRemoveAds();
        // Opening the screen already started one purchase; its result comes back unpaid, so the
        // latest toast is the failure text.
        assertEquals(PurchasePassportActivity.class, AppHost.returnResult(main).getClass());
        assertEquals(main.getString(R.string.purchase_no_successful), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btncompra).performClick();
        assertEquals(PurchasePassportActivity.class, AppHost.returnResult(main).getClass());
        // Two failed purchases, two toasts.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(prefs(main).getBoolean("compra_noads", false));
        // Only after this item id is made buyable does the third attempt succeed.
        c.setBuyableSkusForTest("com.pelnevio.bibleoffline_en_kjv.item.noads");
        main.findViewById(R.id.btncompra).performClick();
        AppHost.returnResult(main);
        assertEquals(main.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs(main).getBoolean("compra_noads", false));
        // A fresh launch after the purchase leaves out the ad view, so findViewById returns null.
        assertEquals(null, AppHost.launch("", false).findViewById(R.id.adView));
    }

    /** The restore button finds an owned item and sets compra_noads. */
    @Test
    public void restoreFindsTheOwnedItem() throws Exception {
        c.setOwnedSkusForTest("com.pelnevio.bibleoffline_en_kjv.item.noads");
        Activity main = openRemoveAds();
        // Finishes the purchase that opening the screen starts, so the next result handed back
        // belongs to the restore.
        AppHost.returnResult(main);
        main.findViewById(R.id.btnrestore).performClick();
        assertEquals(RestorePurchaseActivity.class, AppHost.returnResult(main).getClass());
        assertTrue(prefs(main).getBoolean("compra_noads", false));
        assertEquals(main.getString(R.string.restore_purchase_config), ShadowToast.getTextOfLatestToast());
    }

    private static Activity openRemoveAds() throws Exception {
        // Clicking nav_ads opens the remove-ads screen inside the main activity, which starts a
        // purchase at once.
        Activity main = AppHost.launch("", false);
        shadowOf(main).clickMenuItem(R.id.nav_ads);
        AppHost.settle();
        return main;
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("Options", 0);
    }
}
