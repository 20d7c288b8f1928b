// Stands in for the app's missing BookNames: the book code of a 0-based book index, as BookUtils gives it.
package com.pelnevio.bibleoffline_pt_ra.android.resources;

/**
 * Any index outside 0..65 gives "00O", never null, because BookUtils.getBookCode checks the range
 * first.
 */
public class BookNames {

    /** The book code for a 0-based index ("01O" for 0), the same as BookUtils.getBookCode. */
    public static String getName(int index) {
        return BookUtils.getBookCode(index);
    }
}
