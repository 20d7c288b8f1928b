// Stand-in for android.support.v7.widget.DefaultItemAnimator (obfuscated name): the stand-in RecyclerView shows changes without animation.
package android.support.v7.widget;

public class aj extends RecyclerView.ItemAnimator {

    // canReuseUpdatedViewHolder
    public boolean h(RecyclerView.w viewHolder) {
        return false;
    }
}
