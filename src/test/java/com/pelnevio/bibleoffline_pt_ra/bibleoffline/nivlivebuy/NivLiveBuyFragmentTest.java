/*
 * Robolectric tests for buying and restoring the NIV audio item, and for what the audio menu item
 * does with and without it. The tests pass the nivlive product id to c's ForTest setters. They
 * read the outcome from the compra_niv flag in the Options preferences and from the latest toast.
 * After each purchase or restore button, AppHost.returnResult completes the started purchase
 * screen and hands back its activity. launchNiv prepares a reader on the niv version so that the
 * audio item can be tapped from the main screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.a.a.a.a.c;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.PurchasePassportActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.youtube.PopUPYoutubeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NivLiveBuyFragmentTest {

    /**
     * JUnit runs this after every test, whether it passed or failed; here both setters get empty
     * argument lists, while the tests themselves pass the nivlive id.
     */
    @After
    public void ownNothing() {
        c.setOwnedSkusForTest();
        c.setBuyableSkusForTest();
    }

    /** Classw=nivlivebuy opens the buy screen; unpaid, the purchase reports not successful; made buyable, it sets compra_niv. */
    @Test
    public void buyingSucceedsOnlyWhenBuyable() throws Exception {
        Activity main = AppHost.launch("classw=nivlivebuy", false);
        main.findViewById(R.id.btncompra).performClick();
        // The purchase button starts PurchasePassportActivity; the toast and flag checks below
        // hold only after returnResult has run.
        assertEquals(PurchasePassportActivity.class, AppHost.returnResult(main).getClass());
        assertEquals(main.getString(R.string.purchase_no_successful), ShadowToast.getTextOfLatestToast());
        // With nothing made buyable, the flag keeps its default of false.
        assertFalse(prefs().getBoolean("compra_niv", false));
        c.setBuyableSkusForTest("com.pelnevio.bibleoffline_en_kjv.item.nivlive");
        // The same button on the same activity is pressed again, now with the item buyable, and
        // this attempt sets compra_niv to true.
        main.findViewById(R.id.btncompra).performClick();
        AppHost.returnResult(main);
        assertEquals(main.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("compra_niv", false));
    }

    /** On niv outside Genesis and Matthew, unpaid audio shows the buy dialog; "view price" opens the buy screen; with the campaign on, the video screen instead. */
    @Test
    public void unpaidNivAudioShowsTheBuyDialog() throws Exception {
        // launchNiv leaves the reader on niv at book 19O, chapter 1, with no purchase stored, so
        // the audio item has to ask for payment.
        Activity main = launchNiv();
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.nivbuydialogtitle), shadowOf(dialog).getTitle().toString());
        // The positive button is the view-price choice; after settle the main container holds
        // NivLiveBuyFragment.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof NivLiveBuyFragment);

        // Back takes the buy fragment off the screen before the audio item is tapped a second
        // time.
        main.onBackPressed();
        AppHost.settle();
        // The property is cleared in finally, so it is gone even if the click throws and cannot
        // reach later tests in the same JVM.
        System.setProperty("campanhacrowd", "true");
        try {
            shadowOf(main).clickMenuItem(R.id.imageaudio);
        } finally {
            System.clearProperty("campanhacrowd");
        }
        // With campanhacrowd set, the same tap starts PopUPYoutubeActivity instead of showing the
        // buy dialog.
        assertEquals(PopUPYoutubeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Owned: restoring the owned item sets compra_niv, and then the chapter audio plays. */
    @Test
    public void ownedItemRestoredThenAudioPlays() throws Exception {
        // The item is marked owned before launch, so the restore button has something to find.
        c.setOwnedSkusForTest("com.pelnevio.bibleoffline_en_kjv.item.nivlive");
        Activity main = AppHost.launch("classw=nivlivebuy", false);
        main.findViewById(R.id.btnrestore).performClick();
        AppHost.returnResult(main);
        assertTrue(prefs().getBoolean("compra_niv", false));
        assertEquals(main.getString(R.string.restore_purchase_config), ShadowToast.getTextOfLatestToast());

        // The file name matches the book and chapter that launchNiv stores (19O, chapter 1), under
        // the package folder on external storage; 2000 zero bytes give it content.
        File mp3 = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + "/niv/mp3/19O_1.mp3");
        mp3.getParentFile().mkdirs();
        Files.write(mp3.toPath(), new byte[2000]);
        main = launchNiv();
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        AppHost.settle();
        Intent play = null;
        // Keeps the last started service with action_play; if none matches, play stays null and
        // the assertion below throws.
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if ("action_play".equals(started.getAction())) play = started;
        }
        // The audio_url must end with the path of the file written above.
        assertTrue(play.getStringExtra("audio_url").endsWith("/niv/mp3/19O_1.mp3"));
    }

    /** Starts the app once (the first start installs the bundled text), then again on niv, Psalms 1. */
    private static Activity launchNiv() throws Exception {
        // The first launch only installs the bundled text; its activity is not kept.
        AppHost.launch("", false);
        // Read permission is granted before the second launch, so the app may read external
        // storage, where the mp3 is placed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The second launch reads these keys: versaob niv, book 19O, chapter 1. commit writes them
        // before that launch.
        prefs().edit().putString("versaob", "niv").putString("livro", "19O").putInt("cap", 1).commit();
        return AppHost.launch("", false);
    }

    /**
     * The same Options file, mode 0 (private), that the screens in these tests read and write.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
    }
}
