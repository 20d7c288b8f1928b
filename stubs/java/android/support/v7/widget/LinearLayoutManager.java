// Stand-in for android.support.v7.widget.LinearLayoutManager: tells the stand-in RecyclerView to show its items as a vertical list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    // The code only asks for VERTICAL, the one direction the stand-in lays out.
    public void setOrientation(int orientation) {
    }

    // The RecyclerView scrolls there at its next layout.
    public void scrollToPositionWithOffset(int position, int offset) {
        pendingPosition = position;
        pendingOffset = offset;
        if (view != null) {
            view.requestLayout();
        }
    }
}
