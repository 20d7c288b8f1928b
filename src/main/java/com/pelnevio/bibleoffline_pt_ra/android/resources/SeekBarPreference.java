// Stands in for the app's missing SeekBarPreference: the settings seek bar for font size (NEW_fonte) and spacing (NEW_espac).
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference row with a SeekBar and its whole-number value under the title and summary.
 * The range comes from android:min and android:max in the preference XML; without them it is
 * 0..20 for NEW_espac and 10..40 otherwise. A user change goes through callChangeListener with
 * an Integer and, if accepted, is persisted with persistInt.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    /**
     * Lets the constructor read android:min and android:max straight from the AttributeSet, with
     * no declared styleable.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Tags, not ids, find the bar and the label inside the row that onCreateView builds.
     */
    private static final String SEEK_BAR_TAG = "seekBarPreference_bar";
    private static final String VALUE_TAG = "seekBarPreference_value";

    private final int minValue;
    private final int maxValue;
    private int currentValue;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. While it is set, progress changes
     * only move the label.
     */
    private boolean tracking;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getKey already holds android:key here, because the superclass constructor has read the
        // attributes.
        boolean spacing = "NEW_espac".equals(getKey());
        int min = spacing ? 0 : 10;
        int max = spacing ? 20 : 40;
        if (attrs != null) {
            min = attrs.getAttributeIntValue(ANDROID_NS, "min", min);
            max = attrs.getAttributeIntValue(ANDROID_NS, "max", max);
        }
        minValue = min;
        // A max below min collapses the range to the single value min, so the bar gets a max of 0.
        maxValue = Math.max(min, max);
        currentValue = minValue;
    }

    /** Sets the value the seek bar shows (clamped to the range); it is not persisted here. */
    public void setCurrentValue(int value) {
        currentValue = clamp(value);
        notifyChanged();
    }

    private int clamp(int value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, minValue);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // The stored value is clamped to the current range, so 50 stored for a 10..40 bar
            // shows 40. The clamped value is not written back.
            currentValue = clamp(getPersistedInt(currentValue));
        } else {
            currentValue = clamp(defaultValue instanceof Integer ? (Integer) defaultValue : minValue);
            // Without a stored value, the default is written at once, so the key exists before the
            // user touches the bar.
            persistInt(currentValue);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View row = super.onCreateView(parent);
        Context context = getContext();
        // 16dp in pixels: at density 2.0 this is 32 px, with 16 px below the bar.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        SeekBar seekBar = new SeekBar(context);
        seekBar.setTag(SEEK_BAR_TAG);
        TextView valueView = new TextView(context);
        valueView.setTag(VALUE_TAG);
        valueView.setMinEms(2);

        LinearLayout barRow = new LinearLayout(context);
        barRow.setOrientation(LinearLayout.HORIZONTAL);
        barRow.setPadding(padding, 0, padding, padding / 2);
        barRow.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        barRow.addView(valueView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(barRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Recycled rows may come from another SeekBarPreference, so everything is set again.
        SeekBar seekBar = (SeekBar) view.findViewWithTag(SEEK_BAR_TAG);
        TextView valueView = (TextView) view.findViewWithTag(VALUE_TAG);
        if (seekBar == null || valueView == null)
            return;
        // The listener is detached while max and progress are set, so a recycled bar never reports
        // to the preference that bound it before.
        seekBar.setOnSeekBarChangeListener(null);
        // SeekBar progress starts at 0, so the value is offset by min. A range of 10..40 gives max
        // 30, and a value of 25 gives progress 15.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        seekBar.setEnabled(isEnabled());
        seekBar.setOnSeekBarChangeListener(this);
        valueView.setText(String.valueOf(currentValue));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, including the reset in commit, return here. User changes made
        // without a drag, such as arrow keys, skip tracking and commit at once.
        if (!fromUser)
            return;
        // The listener receives only the SeekBar, so the label is found through its parent,
        // barRow.
        View barRow = (View) seekBar.getParent();
        TextView valueView = (TextView) barRow.findViewWithTag(VALUE_TAG);
        if (valueView != null)
            valueView.setText(String.valueOf(progress + minValue));
        // While dragging, only the label follows; the value is committed when the drag ends.
        if (!tracking)
            commit(seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        commit(seekBar);
    }

    private void commit(SeekBar seekBar) {
        // Turns progress back into a value: progress 15 on a 10..40 bar is 25.
        int value = seekBar.getProgress() + minValue;
        // An unchanged value skips the listener, so a drag that ends where it began stores
        // nothing.
        if (value == currentValue)
            return;
        if (callChangeListener(Integer.valueOf(value))) {
            currentValue = value;
            persistInt(value);
        } else {
            // A rejected value moves the bar back. That setProgress reports fromUser false, so it
            // does not commit again.
            seekBar.setProgress(currentValue - minValue);
        }
        // notifyChanged rebinds the row, which also resets the label to the value that was kept.
        notifyChanged();
    }
}
