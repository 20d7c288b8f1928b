/*
 * Checks BookUtils' static helpers: book codes and indices, chapter counts, reading a book from a
 * cross-reference string, whole-day date arithmetic and the styles that theme modes resolve to.
 * Only the theme test needs Robolectric's resources; the others call static methods, and no test
 * depends on state left by another.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BookUtilsTest {

    @Test
    public void codesAndIndicesRoundTripAtTheTestamentBoundaryAndTheEnds() {
        // A code is the one-based book number padded to two digits, then O for indices up to 38
        // and N from 39 on, so index 39 gives "40N".
        assertEquals("01O", BookUtils.getBookCode(0));
        assertEquals("39O", BookUtils.getBookCode(38));
        assertEquals("40N", BookUtils.getBookCode(39));
        assertEquals("66N", BookUtils.getBookCode(65));
        // Each code maps back to the index it came from, at both ends and on either side of the
        // testament boundary.
        for (int index : new int[]{0, 38, 39, 65})
            assertEquals(index, BookUtils.getBookIndex(BookUtils.getBookCode(index)));
        // Genesis - 1 and Revelation + 1 give a code that matches no row, never null.
        assertEquals("00O", BookUtils.getBookCode(-1));
        assertEquals("00O", BookUtils.getBookCode(66));
        // An unmatched code gives index 0, the same index as Genesis.
        assertEquals(0, BookUtils.getBookIndex("xx"));
    }

    @Test
    public void chapterCountsFollowTheStandardTable() {
        // The chapters of all 66 codes must add up to 1189, and four entries are also checked by
        // value, because two wrong entries could cancel out in the sum.
        int sum = 0;
        for (int i = 0; i < 66; i++)
            sum += BookUtils.getChapterCount(BookUtils.getBookCode(i));
        assertEquals(1189, sum);
        assertEquals(50, BookUtils.getChapterCount("01O"));
        assertEquals(150, BookUtils.getChapterCount("19O"));
        assertEquals(4, BookUtils.getChapterCount("39O"));
        assertEquals(22, BookUtils.getChapterCount("66N"));
    }

    @Test
    public void dictionaryReferenceGivesTheBookBeforeTheFirstChapter() {
        // The name or abbreviation just before the first chapter:verse decides the book:
        // Portuguese and English forms, accents ("Jó" against "Jo"), upper case, a leading book
        // number with or without a space, and a trailing dot all resolve.
        assertEquals("01O", BookUtils.getBookName("veja Gn 3:15."));
        assertEquals("18O", BookUtils.getBookName("Ver Jó 38:7"));
        assertEquals("43N", BookUtils.getBookName("Ver Jo 3:16"));
        assertEquals("11O", BookUtils.getBookName("Cf. 1 Rs 8:2"));
        assertEquals("46N", BookUtils.getBookName("ver 1Co 13:4"));
        assertEquals("02O", BookUtils.getBookName("EXODO 20:3"));
        assertEquals("43N", BookUtils.getBookName("(John 1:1)"));
        assertEquals("11O", BookUtils.getBookName("see 1 Kings 8:2"));
        // Only the first reference counts; the second chapter:verse after the semicolon does not
        // change the result.
        assertEquals("19O", BookUtils.getBookName("(Ps. 23:1; 24:2)"));
        // No reference, or an unknown name, falls back to Genesis.
        assertEquals("01O", BookUtils.getBookName("no reference"));
        assertEquals("01O", BookUtils.getBookName("xyz 3:4"));
    }

    @Test
    public void dayArithmeticCountsWholeDays() {
        Date now = new Date();
        // A negative count moves the date back in time.
        Date twoDaysAgo = BookUtils.addDays(now, -2);
        // dayOf is applied to both ends before daysBetween, so the result does not depend on the
        // time of day at which the test runs.
        assertEquals(2, BookUtils.daysBetween(BookUtils.dayOf(twoDaysAgo), BookUtils.dayOf(now)));
        assertEquals(0, BookUtils.daysBetween(BookUtils.dayOf(now), BookUtils.dayOf(now)));
        // Adding the two days back lands on the same day as the start.
        assertEquals(BookUtils.dayOf(now), BookUtils.dayOf(BookUtils.addDays(twoDaysAgo, 2)));
    }

    @Test
    public void themeModesResolveToStylesWithTheirOwnPrimaryColour() {
        Context context = RuntimeEnvironment.getApplication();
        // Modes 0 and 2 must give styles with different primary colours, and the boolean argument
        // must not change the colour of mode 2.
        int white = primaryColour(context, BookUtils.getThemeResId(0, true));
        int red = primaryColour(context, BookUtils.getThemeResId(2, true));
        assertNotEquals(white, red);
        assertEquals(red, primaryColour(context, BookUtils.getThemeResId(2, false)));
    }

    /**
     * Builds a fresh theme from the style alone and reads colorPrimary, getting 0 when the style
     * does not set it; the TypedArray is recycled because the framework pools these arrays.
     */
    private static int primaryColour(Context context, int style) {
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(style, true);
        TypedArray values = theme.obtainStyledAttributes(new int[]{com.nornera.android.R.attr.colorPrimary});
        int colour = values.getColor(0, 0);
        values.recycle();
        return colour;
    }
}
