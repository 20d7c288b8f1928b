/*
 * Robolectric tests of verse selection on the main screen, reusing launch, mf, prefs, settle and
 * find from MainFragmentReadingTest and reading MainFragment's verseViews, selectedVerses,
 * colorBar and nextFab directly. Highlights are checked as cores_0_<chapter>_<verse> preferences
 * and as ColorDrawable backgrounds, including after a relaunch. Copying is checked through the
 * system clipboard. action fires toolbar items, and installNiv writes a small version database in
 * the app's database location, which must happen before launch.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragmentReadingTest.find;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragmentReadingTest.launch;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragmentReadingTest.mf;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragmentReadingTest.prefs;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragmentReadingTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toolbar;

import com.pelnevio.bibleoffline_en_kjv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Acting on selected verses of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentVersesTest {

    /** Each of the seven colours is stored and drawn for the selected verses, clear removes it, and an emptied selection closes the bar. */
    @Test
    public void highlightsVersesInEachColourAndClears() throws Exception {
        Activity main = launch("");
        MainFragment mf = mf(main);
        // Parallel arrays indexed by colour: button id, stored name and expected background ARGB.
        int[] buttons = {R.id.amarelo, R.id.azul, R.id.verde, R.id.vermelho, R.id.laranja, R.id.rosa, R.id.roxo};
        String[] names = {"amarelo", "azul", "verde", "vermelho", "laranja", "rosa", "roxo"};
        int[] colours = {0xfffef566, 0xff6dcff6, 0xffadd578, 0xffee6a50, 0xfff8af61, 0xfff198c0, 0xff8592c8};
        // verseViews[i] shows verse i + 1, so index 0 maps to key cores_0_1_1.
        mf.verseViews[0].performClick();
        mf.verseViews[1].performClick();
        assertEquals(View.VISIBLE, mf.colorBar.getVisibility());
        main.findViewById(R.id.amarelo).performClick();
        // Choosing a colour applies it to the whole selection and closes the bar.
        assertEquals(View.INVISIBLE, mf.colorBar.getVisibility());
        assertEquals("amarelo", prefs().getString("cores_0_1_1", null));
        assertEquals("amarelo", prefs().getString("cores_0_1_2", null));
        for (int c = 1; c < 7; c++) {
            // Each round selects one verse, so colour c lands on verse c + 2; for example c = 1
            // puts azul on verse 3 under cores_0_1_3.
            mf.verseViews[c + 1].performClick();
            main.findViewById(buttons[c]).performClick();
            assertEquals(names[c], prefs().getString("cores_0_1_" + (c + 2), null));
            assertEquals(colours[c], ((ColorDrawable) mf.verseViews[c + 1].getBackground()).getColor());
        }
        mf.verseViews[0].performClick();
        // cancelc removes the stored colour and the background of the selected verse 1.
        main.findViewById(R.id.cancelc).performClick();
        assertFalse(prefs().contains("cores_0_1_1"));
        assertNull(mf.verseViews[0].getBackground());

        mf.verseViews[20].performClick();
        assertEquals(View.VISIBLE, mf.colorBar.getVisibility());
        // Deselecting the only selected verse closes the bar without writing a colour.
        mf.verseViews[20].performClick();
        assertEquals(View.INVISIBLE, mf.colorBar.getVisibility());
        assertFalse(prefs().contains("cores_0_1_21"));

        main = launch("");
        mf = mf(main);
        // After relaunch the colours come back from preferences: verse 1 stays clear, and verses 2
        // to 8 carry the seven colours in array order.
        assertNull(mf.verseViews[0].getBackground());
        for (int c = 0; c < 7; c++) {
            assertEquals(colours[c], ((ColorDrawable) mf.verseViews[c + 1].getBackground()).getColor());
        }
    }

    /** With the NIV installed, selecting a verse unfolds its notes and deselecting folds them; verses without notes stay as they are. */
    @Test
    public void nivNotesUnfoldForASelectedVerse() throws Exception {
        // The database and versaob must exist before launch, so the app opens this file.
        installNiv();
        Activity main = launch("");
        MainFragment mf = mf(main);
        // Unselected, the note bodies are hidden and only empty braces mark where they sit.
        assertEquals("1. In the beginning God created the heavens{} and the earth.{}", mf.verseViews[0].getText().toString());
        mf.verseViews[0].performClick();
        assertEquals("1. In the beginning God created the heavens{ Or sky } and the earth.{ Or land }", mf.verseViews[0].getText().toString());
        mf.verseViews[1].performClick();
        // Verse 2 has no notes, so selecting it leaves its text unchanged.
        assertEquals("2. Now the earth was formless and empty.", mf.verseViews[1].getText().toString());
        mf.verseViews[0].performClick();
        assertEquals("1. In the beginning God created the heavens{} and the earth.{}", mf.verseViews[0].getText().toString());
        mf.verseViews[0].performClick();
        // Verse 1 was selected again; copying strips notes and braces, clears the selection and so
        // folds verse 1 back.
        action(main, R.id.imagecopiar);
        assertEquals("Genesis: 1. 1. In the beginning God created the heavens and the earth. 2. Now the earth was formless and empty. - "
                + main.getString(R.string.app_name), clipboard());
        assertEquals("1. In the beginning God created the heavens{} and the earth.{}", mf.verseViews[0].getText().toString());

        mf.nextFab.performClick();
        settle(main);
        // The next button ends on the notice that this version holds only the New Testament.
        assertNotNull(find(main, "This version contains only the New Testament."));
    }

    /** The selected verses go to the clipboard with book, chapter and app name; the selection is cleared. */
    @Test
    public void copiesTheSelectedVerses() throws Exception {
        // The launch string opens the reader at John 3 with verse 16 in view, as the expected text
        // shows.
        Activity main = launch("livrow=43N capw=3 verw=16");
        MainFragment mf = mf(main);
        // Indexes 15 and 16 are verses 16 and 17.
        mf.verseViews[15].performClick();
        mf.verseViews[16].performClick();
        settle(main);
        action(main, R.id.imagecopiar);
        assertEquals("John: 3. 16. For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, "
                + "but have everlasting life. 17. For God sent not his Son into the world to condemn the world; but that the world through him might be saved. - "
                + main.getString(R.string.app_name), clipboard());
        assertNotNull(find(main, main.getString(R.string.copiarm)));
        assertEquals(View.INVISIBLE, mf.colorBar.getVisibility());
        assertNull(mf.verseViews[15].getBackground());
        // Both selectedVerses entries are back to 0 after the copy.
        assertEquals(0, mf.selectedVerses[15] + mf.selectedVerses[16]);
    }

    /** A tap on an item of the verse menu in the toolbar. */
    static void action(Activity main, int id) throws InterruptedException {
        // Settling before and after lets pending main-thread work finish before the item fires and
        // after its handler runs.
        settle(main);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        settle(main);
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; this fails if nothing was copied.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** An installed NIV: the version's SQLite file where the main database lives, and `versaob` naming it. */
    static void installNiv() {
        Context app = RuntimeEnvironment.getApplication();
        // Placed under the app data directory at databases/<db_name>, the same name as the app's
        // own database, so the app opens this file.
        File db = new File(app.getFilesDir().getParentFile(), "databases/" + app.getString(R.string.db_name));
        db.getParentFile().mkdirs();
        SQLiteDatabase niv = SQLiteDatabase.openOrCreateDatabase(db, null);
        niv.execSQL("CREATE TABLE bible (capitulo INTEGER NOT NULL, _id INTEGER PRIMARY KEY, livro TEXT NOT NULL, texto TEXT NOT NULL, versiculo INTEGER NOT NULL)");
        // Notes sit inline between <n> and </n>; verse 1 has two of them, verse 2 none.
        String[] texts = {"In the beginning God created the heavens<n>Or sky</n> and the earth.<n>Or land</n>", "Now the earth was formless and empty."};
        for (int v = 0; v < texts.length; v++) {
            ContentValues row = new ContentValues();
            row.put("capitulo", 1);
            row.put("livro", "01O");
            row.put("texto", texts[v]);
            row.put("versiculo", v + 1);
            niv.insert("bible", null, row);
        }
        niv.close();
        prefs().edit().putString("versaob", "niv").commit();
    }
}
