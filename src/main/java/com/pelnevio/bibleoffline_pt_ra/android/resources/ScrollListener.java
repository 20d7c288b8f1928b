/*
 * Receives an ObservableScrollView's new and previous scroll offsets when it scrolls.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

public interface ScrollListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
