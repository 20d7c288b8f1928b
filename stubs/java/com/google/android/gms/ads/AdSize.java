// Stand-in for Mobile Ads AdSize.
package com.google.android.gms.ads;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        // Prints the raw numbers, so a width of -1 gives "-1x..." where the SDK's AdSize would
        // print FULL, and likewise AUTO for its special height.
        return width + "x" + height + "_as";
    }
}
