/*
 * Plain data for one CardAdapter card; on a tap CardAdapter reads tag, sending "default" back to
 * the main screen and passing any other value on as the plan extra.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.graphics.drawable.Drawable;

public class CardItem {
    public Drawable background;
    public Drawable gradient;
    public Drawable icon;
    public String title;
    public String tag;
    public String description;
    public Boolean enabled;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
