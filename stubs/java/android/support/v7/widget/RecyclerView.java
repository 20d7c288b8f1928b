// Stand-in for android.support.v7.widget.RecyclerView: a ScrollView that creates, binds and shows a holder for every item of its adapter, in a list or a grid.
package android.support.v7.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    private final LinearLayout content;
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private Adapter adapter;
    private LayoutManager layout;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** As in the library, rows keep no view state of their own: they share their ids. */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.view = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.view = this;
        }
        rebuild();
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        layout.view = this;
        rebuild();
    }

    // Every item is measured anyway, so the hint changes nothing.
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    // Changes are shown at once, without animation.
    public void setItemAnimator(ItemAnimator animator) {
    }

    // Every position has a bound holder.
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // Unlike the library, which gives null for a position with no laid-out view, this finds a
        // holder for every position below the item count, even one far off screen.
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        for (ViewHolder holder : holders) {
            holder.position = -1;
        }
        holders.clear();
        content.removeAllViews();
        if (adapter == null) {
            return;
        }
        int span = layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).span : 1;
        LinearLayout row = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are made anew for every item on each rebuild and are never recycled, unlike
            // the library, which reuses them from a pool.
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            if (span <= 1) {
                content.addView(holder.itemView);
                continue;
            }
            if (i % span == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(span);
                content.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            LinearLayout.LayoutParams cell = params instanceof MarginLayoutParams
                    ? new LinearLayout.LayoutParams((MarginLayoutParams) params)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            cell.width = 0;
            cell.weight = 1;
            row.addView(holder.itemView, cell);
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int start, int count) {
        if (holders.size() != adapter.getItemCount()) {
            rebuild();
            return;
        }
        for (int i = Math.max(start, 0); i < start + count && i < holders.size(); i++) {
            adapter.onBindViewHolder(holders.get(i), i);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A position asked for by scrollToPositionWithOffset is scrolled to once its row is laid out.
        if (layout != null && layout.pendingPosition >= 0 && layout.pendingPosition < holders.size()) {
            View item = holders.get(layout.pendingPosition).itemView;
            int top = item.getTop();
            if (item.getParent() != content) {
                top += ((View) item.getParent()).getTop();
            }
            scrollTo(0, top - layout.pendingOffset);
            layout.pendingPosition = -1;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView view;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (view != null) {
                view.rebuild();
            }
        }

        /**
         * The payload is dropped and the whole item is bound again through
         * onBindViewHolder(holder, position), unlike the library, which hands payloads to its
         * three-argument onBindViewHolder.
         */
        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            if (view != null) {
                view.rebind(positionStart, itemCount);
            }
        }

        /**
         * Rebuilds every row with new holders, unlike the library, which removes just that one
         * item and shifts the rest.
         */
        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {

        RecyclerView view;
        int pendingPosition = -1;
        int pendingOffset;
    }

    public abstract static class ItemAnimator {
    }
}
