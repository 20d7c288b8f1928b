/*
 * Opens the dictionary screen through AppHost with classw=dicionario and checks which source it
 * reads, how the letter table filters the terms, and which verse an entry opens. The chosen Bible
 * version lives under "versaob" in "Options"; openDictionary sets it between two launches so the
 * second launch starts with it. Terms are matched by the exact text of their TextView, and an
 * entry is opened by clicking the row that contains it, after which assertVerse reads livro, cap
 * and ver from the preferences.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictionaryFragmentTest {

    /** A Portuguese-path version reads the main Bible database; a letter lists its terms, an entry opens its verse. */
    @Test
    public void letterListsTermsAndEntryOpensItsVerse() throws Exception {
        Activity main = openDictionary("kja");
        // Without a letter tapped, the list holds the A terms, so Bethlehem is absent.
        assertNotNull(find(entries(main), "Abraham"));
        assertNotNull(find(entries(main), "Amen"));
        assertNull(find(entries(main), "Bethlehem"));

        // The letter buttons are TextViews inside tableLayout1; tapping B swaps the list to the B
        // terms only.
        find(main.findViewById(R.id.tableLayout1), "B").performClick();
        assertNotNull(find(entries(main), "Bethlehem"));
        assertNull(find(entries(main), "Abraham"));

        find(main.findViewById(R.id.tableLayout1), "A").performClick();
        ((View) find(entries(main), "Abraham").getParent()).performClick();
        settle(main);
        // The Abraham entry resolves to book 01O, chapter 12, verse 1, and the reader shows that
        // verse's text.
        assertVerse(main, "01O", 12, 1);
        assertTrue(AppHost.findText(main.getWindow().getDecorView(), "Get thee out of thy country") != null);
    }

    /** An entry whose text has no reference that parses falls back to chapter 1, verse 1. */
    @Test
    public void entryWithoutReferenceOpensGenesisOne() throws Exception {
        // Under the sqlite_mine version, the Amen entry has no reference that parses, so its
        // fallback is book 01O, 1:1.
        Activity main = openDictionary("sqlite_mine");
        ((View) find(entries(main), "Amen").getParent()).performClick();
        settle(main);
        assertVerse(main, "01O", 1, 1);
    }

    /** Other versions read the asset dictionary, whose terms carry three leading spaces; an entry opens its verse. */
    @Test
    public void otherVersionsReadTheAssetDictionary() throws Exception {
        Activity main = AppHost.launch("classw=dicionario", false);
        settle(main);
        // find() compares whole strings, so the three leading spaces of the asset dictionary's
        // terms must be part of the search text.
        TextView aaron = find(entries(main), "   Aaron");
        assertNotNull(aaron);
        find(main.findViewById(R.id.tableLayout1), "Z").performClick();
        assertNotNull(find(entries(main), "   Zion"));
        ((View) find(entries(main), "   Zion").getParent()).performClick();
        settle(main);
        assertVerse(main, "10O", 5, 7);
    }

    /** Installs the app, switches to the given version, then opens the dictionary as a push message does. */
    private static Activity openDictionary(String version) throws Exception {
        // The first launch sets the app up. The version is then committed synchronously, before
        // the second launch reads it.
        Activity first = AppHost.launch("", false);
        first.getSharedPreferences("Options", 0).edit().putString("versaob", version).commit();
        Activity main = AppHost.launch("classw=dicionario", false);
        settle(main);
        return main;
    }

    private static View entries(Activity main) {
        return main.findViewById(R.id.linearlayoutdic);
    }

    private static void assertVerse(Activity main, String book, int chapter, int verse) {
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        assertEquals(book, prefs.getString("livro", null));
        assertEquals(chapter, prefs.getInt("cap", 0));
        assertEquals(verse, prefs.getInt("ver", 0));
    }

    private static void settle(Activity main) throws InterruptedException {
        // Twenty rounds give the dictionary's loading and the navigation after a tap time to
        // finish; the activity argument is not used.
        for (int i = 0; i < 20; i++) AppHost.settle();
    }

    /** The TextView whose whole text is the given text. */
    private static TextView find(View view, String text) {
        // Depth-first and in child order: the first exact match wins, and null means no view under
        // this one has that text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
