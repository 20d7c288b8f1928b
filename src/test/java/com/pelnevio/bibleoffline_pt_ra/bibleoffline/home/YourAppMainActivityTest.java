package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YourAppMainActivityTest {

    /** Job 1: the launcher's Splash leads to the main screen, which shows the stored chapter. */
    @Test
    public void startShowsTheStoredChapter() throws Exception {
        Activity main = AppHost.launch("", false);
        assertEquals(YourAppMainActivity.class, main.getClass());
        assertTrue(((YourAppMainActivity) main).e().a(R.id.main_container) instanceof MainFragment);
        assertTrue(findText(main.getWindow().getDecorView(), "In the beginning God created the heaven and the earth.") != null);
        // The screens with no other way in stay in the menu beside MainFragment's own items.
        android.view.Menu menu = ((android.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.bible_livros) != null && menu.findItem(R.id.nav_bookmark_cards) != null);
    }

    /** Job 3: a widget's or push message's livrow/capw/verw extras open that verse and store it. */
    @Test
    public void verseExtrasOpenAndStoreTheVerse() throws Exception {
        Activity main = AppHost.launch("livrow=43N capw=3 verw=16", false);
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        assertEquals("43N", prefs.getString("livro", null));
        assertEquals(3, prefs.getInt("cap", 0));
        assertEquals(16, prefs.getInt("ver", 0));
        assertTrue(findText(main.getWindow().getDecorView(), "For God so loved the world") != null);
    }
}
