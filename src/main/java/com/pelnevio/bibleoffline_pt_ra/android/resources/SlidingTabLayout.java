package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * To be used with ViewPager to provide a tab indicator component which give
 * constant feedback as to the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is
 * being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to
 * provide an array of colors via {@link #setSelectedIndicatorColors(int...)} and
 * {@link #setDividerColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you
 * complete control over which color is used for any individual position.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position}
         * is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider for {@code position}.
         */

        int getDividerColor(int position);

    }

    public enum TabType {
        TEXT ,ICON ;
    }
    private TabType tabType = TabType.TEXT;
    /**
     * titleColor starts at -1 and is only set from an int, so it is never null and every text tab
     * gets it. Only tabs created later use it, so set it before setViewPager.
     */
    private Integer titleColor=-1;
    /**
     * At density 2.0, titleOffset is 24 × 2 = 48px.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    private int tabLayoutId;

    private int tabTitleId;

    private int tabIconId;


    /**
     * Keeps the tab strip in step with the pager, then forwards every callback to the listener
     * given to setOnPageChangeListener.
     */
    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = tabStrip.getChildCount();
            if ((tabCount == 0) || (position < 0) || (position >= tabCount)) {
                // If we have no tabs, or we're not in a valid position, don't do anything
                return;
            }

            tabStrip.onPageScrolled(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // The scroll moves by the dragged fraction of the tab's width: 0.3 of a 200px tab is
            // 60px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (SlidingTabLayout.this.pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The state is stored so that the selection callback below repositions the strip only
            // when the scroll state is 0.
            scrollState = state;

            if (SlidingTabLayout.this.pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // 0 = idle scroll state
            if (scrollState == 0) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }

            if (SlidingTabLayout.this.pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * Finds the clicked view's index by identity; a view not in the strip is ignored.
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }

    }

    private int titleOffset;


    private final SlidingTabStrip tabStrip;

    private ViewPager viewPager;

    private ViewPager.OnPageChangeListener pageChangeListener;



    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);



        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    /**
     * Has no effect on tabs already built; call it before setViewPager.
     */
    public void setTitleColor(int color){
        this.titleColor = color;




    }

    /**
     * Passes the fitting flag on to the tab strip.
     */
    public void setFittingChildren(final boolean fillChildren){
        tabStrip.setEqualWeights(fillChildren);


    }


    /**
     * Set the {@link SlidingTabLayout.TabType} to use.
     */
    public void setTabType(final TabType tType) { this.tabType = tType; }
    /**
     * Set the {@link SlidingTabLayout.TabColorizer} to use.
     *
     * Alternatively you can just use {@link #setSelectedIndicatorColors(int...)} and
     * {@link #setDividerColors(int...)}.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors to be used for tab dividers.
     */
    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }
    /**
     * Set the listener that is also notified of the ViewPager's page changes.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }




    /**
     * Set the {@link ViewPager} to use.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first so repeated calls do not duplicate them. With null, the strip
        // stays empty and no pager listener is set.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // This takes the pager's single page-change listener, so other code should register
            // through setOnPageChangeListener to receive the events as well.
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }
    /**
     * An icon tab with 16dp padding on every side, e.g. 24px at density 1.5. The pressed-state
     * background is applied only on Honeycomb and newer.
     */
    protected ImageView createIconView(Context context) {

        ImageView imageView = new ImageView(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            imageView.setBackgroundResource(outValue.resourceId);
        }

        // Make inset padding
        int padding = (int) (16.0f * getResources().getDisplayMetrics().density);

        imageView.setPadding(padding, padding, padding, padding);

        return imageView;
    }
    /**
     * A text tab: centered, bold, 12sp, and all-caps from ICS onward.
     */
    protected TextView createTextView(Context context) {

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // If we're running on ICS or newer, enable all-caps
            textView.setAllCaps(true);
        }

        int padding = (int) (16.0f * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        System.out.println("c "+titleColor);
        if (titleColor!=null) {
            textView.setTextColor(titleColor);
        }

        return textView;
    }

    /**
     * Builds one tab per adapter page. tabType and titleColor are read here, so later changes do
     * not reach existing tabs.
     */
    private void populateTabStrip() {

        final android.support.v4.view.PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            ImageView tabIconView = null;
            if ( tabLayoutId != 0 ) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutId,
                        tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabTitleId);
                tabIconView = (ImageView) tabView.findViewById(tabIconId);
            }

            // TabType has only TEXT and ICON, so tabView is never null after this.
            if (tabView == null) {
                if (tabType.equals(TabType.TEXT)) {
                    tabView = createTextView(getContext());
                } else if (tabType.equals(TabType.ICON)) {
                    tabView = createIconView(getContext());
                }
            }
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }


            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));

            } else {
                if (TextView.class.isInstance(tabView)) {
                    ((TextView) tabView).setText(adapter.getPageTitle(i));
                }
            }
            if (tabIconView != null) {
                // The icon is looked up by the name "ic_" + page title, e.g. "home" becomes
                // drawable "ic_home". getIdentifier returns 0 when no such drawable exists.
                tabIconView.setImageResource(getDrawableId("ic_"+adapter.getPageTitle(i).toString()));
            } else {
                if (ImageView.class.isInstance(tabView)) {
                    ((ImageView) tabView).setImageResource(getDrawableId("ic_"+adapter.getPageTitle(i).toString()));
                }
            }


            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Aligns the strip to the pager's current page once the view is attached, e.g. when
            // the pager already held a non-zero item.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }
    private int getDrawableId (String name) {
        return this.getResources().getIdentifier(name,"drawable", this.getContext().getPackageName());
    }
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // An empty strip or an out-of-range index is ignored.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Only the first tab at rest sits flush at the left edge. Otherwise titleOffset pixels
            // before the tab stay visible: a left of 300 with a titleOffset of 48 scrolls to 252.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

}
