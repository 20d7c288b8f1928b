/*
 * Starts the app the way the launcher, a widget or a push message would, and checks the main
 * screen. A plain start must show the stored chapter. Verse extras must open that verse and write
 * it to the "Options" preferences. The NIV menu entry must go to the buy screen until NIV Live is
 * bought, and to the NIV audio list after that. The @After method makes its call after every test,
 * including a test that fails partway.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.a.a.a.a.c;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveListDownload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YourAppMainActivityTest {

    @After
    public void buyNothing() {
        c.setBuyableSkusForTest();
    }

    /** The launcher's Splash leads to the main screen, which shows the stored chapter. */
    @Test
    public void startShowsTheStoredChapter() throws Exception {
        Activity main = AppHost.launch("", false);
        assertEquals(YourAppMainActivity.class, main.getClass());
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
        assertTrue(findText(main.getWindow().getDecorView(), "In the beginning God created the heaven and the earth.") != null);
        // The screens with no other way in stay in the menu beside MainFragment's own items.
        android.view.Menu menu = ((android.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // A MainFragment item (the book label) and an activity-level menu item must both be
        // present at the same time.
        assertTrue(menu.findItem(R.id.bible_livros) != null && menu.findItem(R.id.nav_bookmark_cards) != null);
    }

    /** A widget's or push message's livrow/capw/verw extras open that verse and store it. */
    @Test
    public void verseExtrasOpenAndStoreTheVerse() throws Exception {
        // The extras string is handed to AppHost.launch for the start intent. After the start, the
        // three values must be in "Options" under livro, cap and ver, and the verse's text must be
        // on screen.
        Activity main = AppHost.launch("livrow=43N capw=3 verw=16", false);
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        assertEquals("43N", prefs.getString("livro", null));
        assertEquals(3, prefs.getInt("cap", 0));
        assertEquals(16, prefs.getInt("ver", 0));
        assertTrue(findText(main.getWindow().getDecorView(), "For God so loved the world") != null);
    }

    /** Unpaid, the menu's NIV entry opens the NIV buy screen; once NIV Live is bought there, the NIV audio list. */
    @Test
    public void nivEntryOpensTheListOnlyWhenBought() throws Exception {
        Activity main = AppHost.launch("", false);
        shadowOf(main).clickMenuItem(R.id.nav_niv);
        // The menu entry starts a new YourAppMainActivity; building that activity from the
        // recorded intent is what puts NivLiveBuyFragment into main_container.
        main = Robolectric.buildActivity(YourAppMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.settle();
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof NivLiveBuyFragment);
        c.setBuyableSkusForTest("com.pelnevio.bibleoffline_en_kjv.item.nivlive");
        // The second tap on nav_niv must start NivLiveListDownload, so the purchase made here has
        // to be in effect by then.
        main.findViewById(R.id.btncompra).performClick();
        AppHost.returnResult(main);
        shadowOf(main).clickMenuItem(R.id.nav_niv);
        assertEquals(NivLiveListDownload.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
