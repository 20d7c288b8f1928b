// Stands in for the app's missing ResourceUtils: theme and book-code lookups handed on to BookUtils.
package com.pelnevio.bibleoffline_pt_ra.android.resources;

/**
 * Both methods only delegate, so an unknown mode gives the white theme and an index outside 0..65
 * gives "00O", as BookUtils decides.
 */
public class ResourceUtils {

    /** The theme for pref "modo", the same as BookUtils.getThemeResId. */
    public static int getThemeForMode(int mode, boolean withActionBar) {
        return BookUtils.getThemeResId(mode, withActionBar);
    }

    /** The book code for a 0-based index, the same as BookUtils.getBookCode. */
    public static String getBookName(int index) {
        return BookUtils.getBookCode(index);
    }
}
