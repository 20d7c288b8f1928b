/*
 * One Robolectric test opens the reading history from the book picker's menu and checks its
 * entries, the erase-then-Undo path, and opening an entry. The history is a single string under
 * "history" in the "Options" preferences. The test saves that string before erasing and compares
 * it after Undo, so the restore must be exact.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.history;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.assertVerse;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.find;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.findText;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /** The book picker's menu lists the verses read with their date; erasing blanks them until Undo; a tap opens an entry. */
    @Test
    public void historyIsListedErasedWithUndoAndOpened() throws Exception {
        // The extras open John 3.16, so the newest entry is today's reading of that verse.
        Activity main = AppHost.launch("livrow=43N capw=3 verw=16", false);
        main.findViewById(R.id.bible_mode_livro).performClick();
        AppHost.settle();
        tapMenu(main, R.id.history_book);
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        assertEquals(20, list.getAdapter().getCount());
        // The list holds 20 entries, newest first, each labelled "dd-MM-yyyy - Book
        // chapter.verse". Item 19 is an entry that already existed before this launch.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + " - John 3.16", list.getAdapter().getItem(0));
        assertEquals("19-06-2015 - Genesis 1.1", list.getAdapter().getItem(19));

        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        String history = prefs.getString("history", null);
        tapMenu(main, R.id.erasehistory);
        // After erasing, the list shows a single empty item, while the stored string keeps the old
        // content in a changed form until Undo.
        assertEquals("", find(main.getWindow().getDecorView(), ListView.class).getAdapter().getItem(0));
        assertTrue(prefs.getString("history", "").contains("@1\""));
        // Undo is found by its label text and must bring the saved string back unchanged.
        findText(main.getWindow().getDecorView(), main.getString(R.string.undo)).performClick();
        AppHost.settle();
        assertEquals(history, prefs.getString("history", null));
        list = find(main.getWindow().getDecorView(), ListView.class);
        assertTrue(list.getAdapter().getItem(0).toString().endsWith(" - John 3.16"));

        // A null view is enough for the item click; position 19 is the Genesis 1.1 entry.
        list.performItemClick(null, 19, 19);
        AppHost.settle();
        assertVerse(main, "01O", 1, 1, "In the beginning God created");
    }
}
