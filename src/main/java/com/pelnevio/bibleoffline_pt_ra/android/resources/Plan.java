/*
 * Immutable record for one plan: every field is final, set by the constructor and read through a
 * getter, with no other behavior.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

public class Plan {
    private final String title;
    private final String subtitle;
    private final Integer iconRes;
    private final Integer colorRes;
    private final Integer textColorRes;
    private final String key;
    /**
     * Primitive int, so unlike the three Integer fields it always has a value.
     */
    private final int order;
    private final String description;

    /**
     * Argument order differs from field order: key comes third, right after subtitle and before
     * the three Integer values, which are boxed and may be null.
     */
    public Plan(
            String title,
            String subtitle,
            String key,
            Integer iconRes,
            Integer colorRes,
            Integer textColorRes,
            int order,
            String description) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.textColorRes = textColorRes;
        this.key = key;
        this.order = order;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public Integer getColorRes() {
        return colorRes;
    }

    public Integer getTextColorRes() {
        return textColorRes;
    }

    public String getKey() {
        return key;
    }

    public int getOrder() {
        return order;
    }

    public String getDescription() {return description;}
}
