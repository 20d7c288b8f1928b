// Stand-in for android.support.v4.view.ViewPager: a ViewGroup showing the adapter's current page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** setCurrentItem or a horizontal swipe switches pages and tells the page-change listeners. */
public class ViewPager extends ViewGroup {
    private final List<OnPageChangeListener> onPageChangeListeners = new ArrayList<OnPageChangeListener>();
    private final int touchSlop;
    private OnPageChangeListener onPageChangeListener;
    private PagerAdapter adapter;
    private int current;
    private Object page;
    private int pagePosition;
    private boolean firstLayout = true;
    private float downX;
    private float downY;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            if (page != null) {
                removePage();
                adapter.finishUpdate(this);
            }
            adapter.pager = null;
        }
        adapter = newAdapter;
        current = 0;
        if (adapter != null) {
            adapter.pager = this;
            update();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) {
            return;
        }
        current = item;
        update();
        dispatchSelected(item, onPageChangeListener);
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(onPageChangeListeners)) {
            dispatchSelected(item, listener);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListeners.add(listener);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /**
     * Listeners get onPageSelected and one onPageScrolled at zero offset. onPageScrollStateChanged
     * is never called, where the library reports dragging, settling and idle.
     */
    private static void dispatchSelected(int position, OnPageChangeListener listener) {
        if (listener != null) {
            listener.onPageSelected(position);
            listener.onPageScrolled(position, 0f, 0);
        }
    }

    /** The adapter's data changed: pages it no longer places (POSITION_NONE) are made again. */
    void dataSetChanged() {
        int count = adapter.getCount();
        if (page != null && (adapter.getItemPosition(page) == PagerAdapter.POSITION_NONE || pagePosition >= count)) {
            removePage();
            adapter.finishUpdate(this);
        }
        if (current >= count) {
            current = Math.max(0, count - 1);
        }
        update();
    }

    /** Shows the current page now, or at the first layout while the pager is not laid out yet. */
    private void update() {
        if (!firstLayout) {
            populate();
        }
        requestLayout();
    }

    /**
     * Only the current page exists, and the old one is destroyed before the next is made. The
     * library also keeps neighbouring pages (setOffscreenPageLimit) and calls startUpdate and
     * setPrimaryItem.
     */
    private void populate() {
        if (adapter == null || (page != null && pagePosition == current)) {
            return;
        }
        if (page != null) {
            removePage();
        }
        if (current < adapter.getCount()) {
            page = adapter.instantiateItem(this, current);
            pagePosition = current;
        }
        adapter.finishUpdate(this);
    }

    private void removePage() {
        adapter.destroyItem(this, pagePosition, page);
        page = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        populate();
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(width, height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        firstLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return isSwipe(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && isSwipe(ev)) {
            // The page changes only when the finger lifts, by one page in the swipe's direction,
            // with none of the library's drag or fling animation.
            setCurrentItem(ev.getX() < downX ? current + 1 : current - 1);
        }
        return adapter != null;
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
