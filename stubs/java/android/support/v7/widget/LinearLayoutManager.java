// Stand-in for android.support.v7.widget.LinearLayoutManager: tells the stand-in RecyclerView to show its items as a vertical list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    // setOrientation: the code only asks for VERTICAL, the one direction the stand-in lays out.
    public void b(int orientation) {
    }

    // scrollToPositionWithOffset: the RecyclerView scrolls there at its next layout.
    public void b(int position, int offset) {
        pendingPosition = position;
        pendingOffset = offset;
        if (view != null) {
            view.requestLayout();
        }
    }
}
