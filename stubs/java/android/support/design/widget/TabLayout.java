// Stand-in for android.support.design.widget.TabLayout: a scrollable row of tab labels, one per page of a ViewPager, following the pager's selection and selecting its page on a click.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    private final LinearLayout strip;
    private final List<e> tabs = new ArrayList<e>();
    private final List<b_2> listeners = new ArrayList<b_2>();
    private final Paint indicator = new Paint();
    private final int indicatorHeight;
    private ColorStateList textColors;
    private e selected;
    private boolean scrollToSelected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        indicator.setColor(accent.data);
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    // addOnTabSelectedListener
    public void a(b_2 listener) {
        listeners.add(listener);
    }

    public void setTabTextColors(ColorStateList colors) {
        textColors = colors;
        for (e tab : tabs) {
            tab.view.setTextColor(colors);
        }
    }

    public void setupWithViewPager(final ViewPager pager) {
        strip.removeAllViews();
        tabs.clear();
        selected = null;
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView label = new TextView(getContext());
            label.setText(adapter.getPageTitle(i));
            label.setGravity(Gravity.CENTER);
            label.setAllCaps(true);
            label.setPadding(pad, pad, pad, pad);
            if (textColors != null) {
                label.setTextColor(textColors);
            }
            final e tab = new e(label, i);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tab == selected) {
                        for (b_2 listener : listeners) {
                            listener.c(tab);
                        }
                    } else {
                        select(tab.position);
                        pager.setCurrentItem(tab.position);
                    }
                }
            });
            tabs.add(tab);
            strip.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        if (position < 0 || position >= tabs.size() || tabs.get(position) == selected) {
            return;
        }
        e previous = selected;
        selected = tabs.get(position);
        if (previous != null) {
            previous.view.setSelected(false);
            for (b_2 listener : listeners) {
                listener.b(previous);
            }
        }
        selected.view.setSelected(true);
        for (b_2 listener : listeners) {
            listener.a(selected);
        }
        scrollToSelected = true;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollToSelected && selected != null) {
            scrollToSelected = false;
            scrollTo(selected.view.getLeft() - (getWidth() - selected.view.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected != null) {
            canvas.drawRect(selected.view.getLeft(), getHeight() - indicatorHeight,
                    selected.view.getRight(), getHeight(), indicator);
        }
    }

    // OnTabSelectedListener
    public interface b_2 {

        // onTabSelected
        void a(e tab);

        // onTabUnselected
        void b(e tab);

        // onTabReselected
        void c(e tab);
    }

    // Tab
    public static final class e {

        final TextView view;
        final int position;

        e(TextView view, int position) {
            this.view = view;
            this.position = position;
        }

        // getPosition
        public int c() {
            return position;
        }
    }
}
