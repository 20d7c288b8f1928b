// Stand-in for android.support.v7.widget.DefaultItemAnimator: the stand-in RecyclerView shows changes without animation.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {

    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return false;
    }
}
