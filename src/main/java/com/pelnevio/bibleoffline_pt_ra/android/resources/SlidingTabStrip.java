/*
 * Lays out tab title views in a row and draws the tab decorations itself: an indicator under the
 * selected tab, a bottom border and vertical dividers between titles. Callers report scrolling
 * through onPageScrolled, which stores position and offset and requests a redraw. onDraw then
 * slides the indicator toward the next tab and blends its color. Colors come from a custom
 * TabColorizer when one is set, otherwise from the built-in SimpleTabColorizer. Setting default
 * indicator or divider colors discards the custom one.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnevio.bibleoffline_en_kjv.R;

class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final Paint dividerPaint;
    private final float dividerHeight;
    private final SimpleTabColorizer defaultTabColorizer;
    private final int bottomBorderColor;

    private int selectedPosition;
    private float selectionOffset;

    private boolean equalWeights = false;

    private SlidingTabLayout.TabColorizer customTabColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so without this the indicator and dividers would
        // never appear.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        // The border color is the theme foreground with alpha 0x26, which is 38 of 255, about 15%.
        bottomBorderColor = SlidingTabStrip.withAlpha(
                themeForegroundColor, (byte) 0x26);
        defaultTabColorizer = new SimpleTabColorizer();

        defaultTabColorizer.setIndicatorColors(getResources().getColor(R.color.material_bible_offline_amber));

        // Alpha 0x00 makes the default dividers fully transparent.
        defaultTabColorizer.setDividerColors(SlidingTabStrip.withAlpha(
                themeForegroundColor, (byte)0x00));



        // Zero dp, so the bottom border rect has no height and draws nothing by default.
        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        // 3dp in pixels, so at density 2 this is 6 px.
        selectedIndicatorThickness = (int) (3 * density);
        selectedIndicatorPaint = new Paint();

        // A fraction of the strip height, clamped to 0..1 in onDraw, so dividers span the middle
        // half of the strip.
        dividerHeight = 0.5f;
        dividerPaint = new Paint();

        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    /**
     * Affects only later addView calls, so set it before adding tabs.
     */
    public void setEqualWeights(boolean equalWeights) {
        this.equalWeights = equalWeights;
    }

    public void addView(View child) {
        super.addView(child);
        if (equalWeights) {
            int childCount = getChildCount();
            // Each call resets all children to an equal share, so with 4 tabs each gets weight
            // 0.25. Only this single-argument addView applies it.
            float weight = 1.0f / childCount;
            for (int i = 0; i < childCount; i++) {
                System.out.println(weight);
                getChildAt(i).setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // With a height of 48 px and a fraction of 0.5, dividers are 24 px long.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight),
                1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer
                : defaultTabColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition has to be below childCount here, or no child is found.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolates toward the next tab by the offset. For example, offset 0.25, current
            // tab 0..100 and next tab 100..220 give left 25 and right 130.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer
                        .getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The offset is the weight of the next color: a red channel of 200 next and 0
                    // current at offset 0.25 gives 50.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset)
                        * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset)
                        * right);
            }



            selectedIndicatorPaint.setColor(color);

            // The indicator fills the bottom selectedIndicatorThickness pixels between left and
            // right.
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height,
                    selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        // One divider per gap, at each child's right edge except the last, centered vertically. A
        // height of 48 gives top 12 and length 24.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha}
     * value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will
     *              give an even blend, 0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Alpha is dropped, so the blended color is always opaque.
        return Color.rgb((int) r, (int) g, (int) b);
    }


    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {

        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // The modulo wraps the palette, so with two colors position 3 uses the second. At
            // least one color must be set, or the modulo divides by zero.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
