/*
 * Holds one book's display data as public mutable fields; BookListAdapter reads name for the row
 * text and category as the row icon, while the three getters only return their fields.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.graphics.drawable.Drawable;

public class BookItem  {
    public String name;
    public String shortName;
    public String slug;
    public String abbreviation;
    public Drawable icon;
    public Drawable iconSelected;
    public String imageName;
    public LetterDrawable category;
    public String language;
    public int chapterCount;
    public int verseCount;
    public int position;
    public byte testament;
    /**
     * Boxed Boolean, so it can be null.
     */
    public Boolean favorite;

    public String getName() {return name;}

    public String getAbbreviation() {return abbreviation;}

    public String getImageName() {return imageName;}

}
