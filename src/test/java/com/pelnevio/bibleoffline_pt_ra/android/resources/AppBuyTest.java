/*
 * Walks the purchase prompt end to end. launch seeds the "apprater_buy" counters and starts the
 * main screen through AppHost. buyDialog finds the prompt by its rate_buy title among the shown
 * dialogs. buyFromPrompt presses buy and follows the started AppBuyAfter activity through the
 * purchase result to its toast and back to the main screen. The outcome is read from
 * "compra_noads" in "Options", and the counters and the no-thanks flag from "apprater_buy".
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.a.a.a.a.c;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.PurchasePassportActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppBuyTest {

    @After
    public void buyNothing() {
        c.setBuyableSkusForTest();
    }

    /** The 7th launch after 3 days offers the purchase; "buy" goes through AppBuyAfter to the purchase, which fails unpaid and succeeds made buyable, then back to the main screen. */
    @Test
    public void seventhLaunchOffersThePurchase() throws Exception {
        // First pass: the purchase must report failure and leave "compra_noads" false.
        buyFromPrompt(R.string.purchase_no_successful);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).getBoolean("compra_noads", false));
        c.setBuyableSkusForTest("com.pelnevio.bibleoffline_en_kjv.item.noads");
        // A second pass through the same prompt ends with the success toast and sets the flag.
        buyFromPrompt(R.string.purchase_successful);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).getBoolean("compra_noads", false));
    }

    private static void buyFromPrompt(int toast) throws Exception {
        // Six recorded launches; the one launch() performs makes it the seventh, which is when the
        // prompt appears.
        Activity main = launch(6);
        // The positive button is buy, and it must lead to AppBuyAfter rather than straight to the
        // purchase.
        buyDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppBuyAfter.class.getName(), next.getComponent().getClassName());
        Activity after = Robolectric.buildActivity(AppBuyAfter.class, next).setup().get();
        assertEquals(PurchasePassportActivity.class, AppHost.returnResult(after).getClass());
        // The toast passed in tells which outcome was reported: purchase_no_successful or
        // purchase_successful.
        assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
        // Whatever the outcome, AppBuyAfter ends by starting the main screen.
        assertEquals(YourAppMainActivity.class.getName(), shadowOf(after).getNextStartedActivity().getComponent().getClassName());
    }

    /** Fewer than 7 launches shows nothing; "no thanks" stops the prompt for good. */
    @Test
    public void promptCountsAndNoThanks() throws Exception {
        // Four recorded launches become five. That is below seven, so no prompt, and the counter
        // rises by exactly one per launch.
        launch(4);
        assertNull(buyDialog());
        assertEquals(5, rater().getLong("launch_count_buy", 0));
        launch(6);
        // The neutral button is no thanks; it sets dontshowagain_buy, which keeps the prompt away
        // afterwards.
        buyDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.settle();
        assertTrue(rater().getBoolean("dontshowagain_buy", false));
    }

    private static Activity launch(long launches) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit().putInt("news2_608", 1).commit();
        rater().edit().putLong("launch_count_buy", launches)
                .putLong("date_firstlaunch_buy", System.currentTimeMillis() - 4 * 86400000L).commit();
        return AppHost.launch("", false);
    }

    private static AlertDialog buyDialog() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.rate_buy);
        // Other dialogs may be up as well. Only a showing AlertDialog whose title equals rate_buy
        // counts, and null means no prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) return (AlertDialog) dialog;
        }
        return null;
    }

    private static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater_buy", 0);
    }
}
