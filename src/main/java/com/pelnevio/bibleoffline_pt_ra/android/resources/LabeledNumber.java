/*
 * Pairs a label with a boxed, possibly null Integer, exposed through getters only.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

public class LabeledNumber {
    String label;
    Integer number;

    public LabeledNumber(String label, Integer number) {
        this.label= label;
        this.number= number;
    }

    public String getLabel() {
        return label;
    }

    public Integer getNumber() {
        return number;
    }
}
