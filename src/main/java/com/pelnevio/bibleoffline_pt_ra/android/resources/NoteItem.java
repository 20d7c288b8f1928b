/*
 * Holds one note's title and text and the book, chapter and verse it belongs to.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

public class NoteItem {
    public String title;
    public String text;
    public Integer book;
    public Integer chapter;
    public Integer verse;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
