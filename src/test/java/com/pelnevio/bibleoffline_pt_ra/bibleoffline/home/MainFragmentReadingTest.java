/*
 * Robolectric tests of reading on the main screen. Each test writes book, chapter, verse and
 * display options to the "Options" preferences, launches the app, and checks the MainFragment's
 * verse views, the toolbar labels, the window flags and the stored position after FAB taps, picker
 * taps, back presses and pause/resume. launch() and back() end in settle(), which pumps AppHost
 * until a chapter being loaded has finished. assertChapter() checks both the fragment's fields and
 * the stored preferences, so screen and storage must agree. find() walks the visible view tree by
 * text prefix, and firstVisibleVerse() recomputes the verse that pausing is expected to store.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;


import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV3Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV4Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV5Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV6Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.LetterDrawable;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Reading a chapter on the main screen, moving between chapters, picking a verse, back, resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFragmentReadingTest {

    /** The stored chapter is read from `bible` and shown with the display settings; a history entry is pushed. */
    @Test
    public void readsTheChapterWithTheDisplaySettings() throws Exception {
        // The test expects these options to give 24 sp serif text, bottom padding 12, white text
        // on black, full screen and keep-screen-on.
        prefs().edit().putString("livro", "19O").putInt("cap", 23).putFloat("fonte", 24f).putInt("fonte_tipo", 3)
                .putInt("espac", 12).putInt("modo", 1).putInt("full", 1).putInt("power", 1).commit();
        Activity main = launch("");
        MainFragment mf = mf(main);
        // Psalm 23 has six verses, and one view is built for each.
        assertEquals(6, mf.verseViews.length);
        TextView first = mf.verseViews[0];
        assertEquals("1. The LORD is my shepherd; I shall not want.", first.getText().toString());
        assertTrue(mf.verseViews[5].getText().toString().startsWith("6. Surely goodness and mercy"));
        // The text size is in pixels, so 24 sp times scaledDensity, within 0.01.
        assertEquals(24f * main.getResources().getDisplayMetrics().scaledDensity, first.getTextSize(), 0.01f);
        assertEquals(Typeface.SERIF, first.getTypeface());
        assertEquals(12, first.getPaddingBottom());
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) mf.rootView.findViewById(R.id.linearLayout).getBackground()).getColor());
        int flags = main.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("Psalms", label(main, R.id.bible_livros, R.id.bible_mode_livro));
        assertEquals("23", label(main, R.id.bible_cap, R.id.bible_mode_cap));
        // Showing the chapter pushes an entry for Psalms 23 at verse 1 to the front of the history
        // string.
        assertTrue(prefs().getString("history", "").startsWith("[19O@23@1@"));
    }

    /** The section-heading readers test every line of their asset, the first one too. */
    @Test
    public void headingReadersTestTheFirstLine() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        java.util.List<String> header = java.util.Collections.singletonList("# LIVRO@CAP@VERSE@Title[@Subtitle]");
        // The prefix "LIVRO@CAP@" matches only the asset's header line, so getting exactly that
        // line proves each reader tests the first line too.
        assertEquals(header, CompatV3Reader.readMatchingLines(app, "LIVRO@CAP@"));
        assertEquals(header, CompatV4Reader.readMatchingLines(app, "LIVRO@CAP@"));
        assertEquals(header, CompatV5Reader.readMatchingLines(app, "LIVRO@CAP@"));
        assertEquals(header, CompatV6Reader.readMatchingLines(app, "LIVRO@CAP@"));
    }

    /** By default the text is black on white, 18 sp, not full screen; a stored verse past the chapter's end falls back to 1. */
    @Test
    public void defaultSettingsAndAVersePastTheEnd() throws Exception {
        // Verse 40 is past the 31 verses of Genesis 1, so the reader must start at verse 1.
        prefs().edit().putString("livro", "01O").putInt("cap", 1).putInt("ver", 40).commit();
        Activity main = launch("");
        MainFragment mf = mf(main);
        assertEquals(31, mf.verseViews.length);
        assertEquals(18f * main.getResources().getDisplayMetrics().scaledDensity, mf.verseViews[0].getTextSize(), 0.01f);
        assertEquals(Color.BLACK, mf.verseViews[0].getCurrentTextColor());
        assertEquals(Typeface.DEFAULT, mf.verseViews[0].getTypeface());
        int flags = main.getWindow().getAttributes().flags;
        // Masking both flags at once and expecting 0 means neither is set.
        assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertEquals(1, firstVisibleVerse(mf));
    }

    /** The FABs move one chapter, across book ends, and wrap between Revelation 22 and Genesis 1. */
    @Test
    public void fabsMoveAcrossBooksAndWrap() throws Exception {
        Activity main = launch("");
        // The default launch opens Genesis 1, so Previous wraps to Revelation 22 and Next wraps
        // back.
        mf(main).previousFab.performClick();
        settle(main);
        assertChapter(main, "66N", 22, "21. The grace of our Lord Jesus Christ be with you all. Amen.");
        mf(main).nextFab.performClick();
        settle(main);
        assertChapter(main, "01O", 1, "1. In the beginning God created the heaven and the earth.");

        // The extras open Genesis 50, the last chapter of the book. Next crosses into Exodus 1,
        // and Previous returns to Genesis 50, whose last verse is 26.
        main = launch("livrow=01O capw=50 verw=1");
        mf(main).nextFab.performClick();
        settle(main);
        assertChapter(main, "02O", 1, "1. Now these are the names of the children of Israel");
        mf(main).previousFab.performClick();
        settle(main);
        assertChapter(main, "01O", 50, "26. So Joseph died");
        mf(main).previousFab.performClick();
        settle(main);
        assertChapter(main, "01O", 49, "1. And Jacob called unto his sons");
    }

    /** Book label → book list → chapter grid → verse grid → that verse on the main screen. */
    @Test
    public void picksBookChapterAndVerseFromTheLists() throws Exception {
        Activity main = launch("");
        main.findViewById(R.id.bible_mode_livro).performClick();
        settle(main);
        BookPagerFragment pager = (BookPagerFragment) ((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The pager's pages are books (0), chapters (1) and verses (2), as the page checks after
        // each tap show.
        assertEquals(0, pager.viewPager.getCurrentItem());
        // The "Exodus" text's parent is the whole row, whose img_name icon must be a
        // LetterDrawable.
        View exodus = (View) find(main, "Exodus").getParent();
        assertTrue(((ImageView) exodus.findViewById(R.id.img_name)).getDrawable() instanceof LetterDrawable);
        exodus.performClick();
        settle(main);
        assertEquals(1, pager.viewPager.getCurrentItem());
        assertEquals(40, pager.chapterCount);
        // verseCount already holds 22 before any chapter is tapped, and it changes to 26 after
        // chapter 20 is picked.
        assertEquals(22, pager.verseCount);
        find(main, "20").performClick();
        settle(main);
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertEquals(26, pager.verseCount);
        // find matches by prefix, but verse 3 comes before 30 in the grid, so "3" finds verse 3
        // first.
        find(main, "3").performClick();
        settle(main);
        MainFragment mf = mf(main);
        assertChapter(main, "02O", 20, "3. Thou shalt have no other gods before me.");
        assertEquals(3, prefs().getInt("ver", 0));
        assertEquals(3, firstVisibleVerse(mf));
    }

    /** The chapter label opens the chapter grid; the grid toggle and alphabetical order pick the right book. */
    @Test
    public void chapterLabelAndSortedBookGrid() throws Exception {
        // sort 1 orders the books alphabetically, which the first name in the book list confirms
        // below.
        prefs().edit().putInt("sort", 1).commit();
        Activity main = launch("");
        labelView(main, R.id.bible_cap, R.id.bible_mode_cap).performClick();
        settle(main);
        BookPagerFragment pager = (BookPagerFragment) ((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The chapter label opens page 1 directly and stores tabcapo 0. The current book is
        // Genesis, with 50 chapters.
        assertEquals(1, pager.viewPager.getCurrentItem());
        assertEquals(0, prefs().getInt("tabcapo", -1));
        assertEquals(50, pager.chapterCount);
        find(main, main.getString(R.string.livro)).performClick();
        settle(main);
        assertEquals(0, pager.viewPager.getCurrentItem());
        assertEquals("1 Chronicles", ((TextView) main.findViewById(R.id.txt_name)).getText().toString());
        // The fabList toggle stores gridon true, and the grid then shows short names such as "Ac".
        main.findViewById(R.id.fabList).performClick();
        settle(main);
        assertTrue(prefs().getBoolean("gridon", false));
        find(main, "Ac").performClick();
        settle(main);
        // Picking a book in the grid stores it at once, before any chapter is chosen.
        assertEquals("44N", prefs().getString("livro", null));
        assertEquals(28, pager.chapterCount);
        find(main, "28").performClick();
        settle(main);
        find(main, "31").performClick();
        settle(main);
        assertChapter(main, "44N", 28, "31. Preaching the kingdom of God");
    }

    /** Back returns to the chapters read before, one at a time; on the first one it leaves the app. */
    @Test
    public void backReturnsToThePreviousChapters() throws Exception {
        Activity main = launch("");
        // Two Next taps from Genesis 1 build a back history of two chapters.
        mf(main).nextFab.performClick();
        settle(main);
        mf(main).nextFab.performClick();
        settle(main);
        assertChapter(main, "01O", 3, "1. Now the serpent was more subtil");
        back(main);
        assertChapter(main, "01O", 2, "1. Thus the heavens and the earth were finished");
        back(main);
        assertChapter(main, "01O", 1, "1. In the beginning God created");
        // On the first chapter Back finishes the activity, while the stored position stays Genesis
        // 1.
        back(main);
        assertTrue(main.isFinishing());
        assertEquals("01O", prefs().getString("livro", null));
        assertEquals(1, prefs().getInt("cap", 0));
    }

    /** Pausing stores the first verse on screen; the next start scrolls back to it; a chapter change starts at verse 1. */
    @Test
    public void readingPositionIsKeptAcrossPauseAndResume() throws Exception {
        Activity main = launch("");
        MainFragment mf = mf(main);
        // Scrolling to the top of verse 10 (index 9) makes it the first visible verse, so pausing
        // stores 10.
        mf.scrollView.scrollTo(0, mf.verseViews[9].getTop());
        new Instrumentation().callActivityOnPause(main);
        assertEquals(10, prefs().getInt("ver", 0));
        new Instrumentation().callActivityOnResume(main);
        settle(main);
        assertEquals(10, firstVisibleVerse(mf));

        // A fresh launch must scroll back to verse 10, while moving to the next chapter resets the
        // stored verse to 1.
        main = launch("");
        assertEquals(10, firstVisibleVerse(mf(main)));
        mf(main).nextFab.performClick();
        settle(main);
        assertEquals(1, prefs().getInt("ver", 0));
        assertEquals(1, firstVisibleVerse(mf(main)));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
    }

    static Activity launch(String extras) throws Exception {
        // The second AppHost.launch argument is false in every launch here.
        Activity main = AppHost.launch(extras, false);
        settle(main);
        return main;
    }

    /** Lets the posted work run, and a chapter being loaded finish. */
    static void settle(Activity main) throws InterruptedException {
        // Runs at least five rounds and at most 50. It returns early once main_container does not
        // hold a MainFragment whose verseCount is still null; after 50 rounds it returns without
        // failing.
        for (int i = 0; i < 50; i++) {
            AppHost.settle();
            Object shown = ((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (i >= 4 && !(shown instanceof MainFragment && ((MainFragment) shown).verseCount == null)) return;
        }
    }

    static MainFragment mf(Activity main) {
        return (MainFragment) ((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static void back(Activity main) throws InterruptedException {
        // Back is sent as a down and up key pair, then the screen is settled.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(main);
    }

    static void assertChapter(Activity main, String book, int chapter, String verseStart) {
        MainFragment mf = mf(main);
        assertEquals(book, mf.bookCode);
        assertEquals(chapter, mf.chapter.intValue());
        assertEquals(book, prefs().getString("livro", null));
        assertEquals(chapter, prefs().getInt("cap", 0));
        assertNotNull("shows " + verseStart, find(main, verseStart));
        // The toolbar's chapter label must show the same number as the fragment and the stored
        // preferences.
        assertEquals(String.valueOf(chapter), label(main, R.id.bible_cap, R.id.bible_mode_cap));
    }

    static View labelView(Activity main, int item, int text) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The label lives in the action view of a toolbar menu item, so it is reached through the
        // menu rather than the activity.
        return toolbar.getMenu().findItem(item).getActionView().findViewById(text);
    }

    static String label(Activity main, int item, int text) {
        return ((TextView) labelView(main, item, text)).getText().toString();
    }

    /** The verse the app's onPause would store: the first one at least partly inside the scroll view. */
    static int firstVisibleVerse(MainFragment mf) {
        ScrollView sv = mf.scrollView;
        for (int i = 0; i < mf.verseViews.length; i++) {
            View v = mf.verseViews[i];
            // A verse's bottom is relative to its parent, so the parent's top is added to get its
            // place in the scroll content. For example, bottom 300 and parent top 100 give 400,
            // which is visible when scrollY is 350.
            if (v.getBottom() + ((View) v.getParent()).getTop() > sv.getScrollY()) return i + 1;
        }
        // -1 means no verse reaches below the scroll offset.
        return -1;
    }

    /** The first shown TextView whose text starts with the given text. */
    static TextView find(Activity main, String start) {
        return find(main.getWindow().getDecorView(), start);
    }

    static TextView find(View view, String start) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden screens
        // never match.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) return (TextView) view;
        // The search is depth-first in child order and returns the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), start);
                if (found != null) return found;
            }
        }
        return null;
    }
}
