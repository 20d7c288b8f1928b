/*
 * Exercises both settings screens end to end: the in-app form and the PreferenceFragment in
 * SettingsActivity. Controls are changed as a user would change them, with clicks, touch drags and
 * list picks. The test then reads the Options preferences and the messaging topics file, and
 * relaunches screens to see the stored values take effect. Preference rows are found in the
 * fragment's ListView by identity, so a key missing from the screen fails with an AssertionError
 * instead of a null.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Options keys that both screens store as an int 0 or 1; on SettingsActivity the matching
     * preference keys carry a NEW_ prefix.
     */
    private static final String[] TOGGLES = {"sort", "power", "full", "rtitulos", "rinvite", "rfab"};

    /** The settings on the in-app form (classw=settings); the main screen then reads them. */
    @Test
    public void configFragmentStoresTheSettingsTheMainScreenUses() throws Exception {
        Activity main = AppHost.launch("classw=settings", false);
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ConfigFragment);
        // Without a layout pass the seek bars have zero width and the drags below could not move
        // the thumb.
        layout(main.getWindow().getDecorView());
        // Dragging each bar to its far end gives its maximum, which the asserts read as font size
        // 40 and spacing 10.
        drag((SeekBar) main.findViewById(R.id.seekBar1));
        drag((SeekBar) main.findViewById(R.id.seekBarespac));
        ((Spinner) main.findViewById(R.id.spinnerfonte)).setSelection(2);
        int[] boxes = {R.id.checkBoxSort, R.id.checkBoxpower, R.id.checkBoxfull, R.id.checkBox_rtitulos_full,
                R.id.checkBox_rinvite_full, R.id.checkBox_rfab_full, R.id.checkBox1, R.id.checkBoxpush};
        // Six boxes map to TOGGLES, checkBox1 sets modo to 1, and checkBoxpush turns pushdayF on
        // and adds the verseday topic.
        for (int box : boxes) main.findViewById(box).performClick();
        AppHost.settle();
        SharedPreferences options = options();
        assertEquals(40f, options.getFloat("fonte", 0), 0);
        assertEquals(10, options.getInt("espac", 0));
        assertEquals(2, options.getInt("fonte_tipo", 0));
        for (String key : TOGGLES) assertEquals(key, 1, options.getInt(key, 0));
        assertEquals(1, options.getInt("modo", 0));
        assertEquals(1, options.getInt("pushdayF", 0));
        assertTrue(topics().contains("verseday"));
        // A second click on the push box must both zero pushdayF and drop the verseday topic.
        main.findViewById(R.id.checkBoxpush).performClick();
        assertEquals(0, options.getInt("pushdayF", 1));
        assertFalse(topics().contains("verseday"));

        // A fresh launch applies the stored values: modo 1 picks the theme, and fonte 40 sp is
        // compared in pixels within half a pixel.
        Activity again = AppHost.launch("", false);
        assertEquals(BookUtils.getThemeResId(1, false), again.getThemeResId());
        TextView verse = find(again.getWindow().getDecorView(), "In the beginning God created");
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, again.getResources().getDisplayMetrics()),
                verse.getTextSize(), 0.5f);
    }

    /** The settings on SettingsActivity, opened from the main screen's overflow item. */
    @Test
    public void settingsActivityStoresTheSettingsAndAppliesTheColour() throws Exception {
        // Stored before launch so that SettingsActivity must show it as NEW_rfab checked in the
        // default preferences.
        options().edit().putInt("rfab", 1).commit();
        Activity main = AppHost.launch("", false);
        shadowOf(main).clickMenuItem(R.id.nav_preferences);
        PreferenceFragment fragment = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("NEW_rfab", false));
        // rfab is skipped because it is already on, and a tap here would turn it off.
        for (String key : TOGGLES) if (!key.equals("rfab")) tap(fragment, "NEW_" + key);
        tap(fragment, "NEW_pushdayF");
        drag(seekBarOf(fragment, "NEW_fonte"));
        drag(seekBarOf(fragment, "NEW_espac"));
        choose(fragment, "NEW_fonte_tipo", 3);
        // Position 4 of the speed list is stored as 1.5 in speed_tipo.
        choose(fragment, "NEW_speed_tipo", 4);
        SharedPreferences options = options();
        for (String key : TOGGLES) assertEquals(key, 1, options.getInt(key, -1));
        assertEquals(1, options.getInt("pushdayF", 0));
        assertTrue(topics().contains("verseday"));
        assertEquals(40f, options.getFloat("fonte", 0), 0);
        assertEquals(10, options.getInt("espac", 0));
        assertEquals(3, options.getInt("fonte_tipo", 0));
        assertEquals(1.5f, options.getFloat("speed_tipo", 0), 0);
        tap(fragment, "NEW_rfab");
        assertEquals(0, options.getInt("rfab", -1));

        // NEW_modo2 opens a list dialog, and clicking row 7 sets both modo2 and modo to 7.
        tap(fragment, "NEW_modo2");
        ListView colours = ((AlertDialog) ((DialogPreference) fragment.findPreference("NEW_modo2")).getDialog()).getListView();
        colours.getAdapter().getView(7, null, colours).performClick();
        assertEquals(7, options.getInt("modo", 0));
        assertEquals(7, options.getInt("modo2", 0));
        // Picking a colour starts a new SettingsActivity, whose theme must be
        // BookUtils.getThemeResource(7, true).
        fragment = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(BookUtils.getThemeResource(7, true), fragment.getActivity().getThemeResId());
        // Each tap on NEW_modo switches modo between 1 and the colour kept in modo2 (7 here) and
        // starts the screen again.
        tap(fragment, "NEW_modo");
        assertEquals(1, options.getInt("modo", 0));
        fragment = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(fragment, "NEW_modo");
        assertEquals(7, options.getInt("modo", 0));
        fragment = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Home finishes the screen, and a main screen launched afterwards uses theme 7.
        shadowOf(fragment.getActivity()).clickMenuItem(android.R.id.home);
        assertTrue(fragment.getActivity().isFinishing());
        assertEquals(BookUtils.getThemeResId(7, false), AppHost.launch("", false).getThemeResId());
    }

    /**
     * Checks that the intent targets SettingsActivity, builds it, and returns its first fragment,
     * the one holding the preferences.
     */
    private static PreferenceFragment open(Intent intent) throws Exception {
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AppHost.settle();
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /** Taps the preference's row in the fragment's list, as a user does. */
    private static void tap(PreferenceFragment fragment, String key) throws Exception {
        Preference preference = fragment.findPreference(key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // Clicking through the ListView takes the same path as a real tap, so
                // DialogPreference rows open their dialogs.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /**
     * Taps the key's row to open its list dialog, then clicks the entry at position, passing
     * position as the id too.
     */
    private static void choose(PreferenceFragment fragment, String key, int position) throws Exception {
        tap(fragment, key);
        ListView list = ((AlertDialog) ((DialogPreference) fragment.findPreference(key)).getDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.settle();
    }

    private static SeekBar seekBarOf(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                View row = list.getAdapter().getView(i, null, list);
                layout(row);
                // The bar is found by its tag, so a row layout without that tag gives null.
                return (SeekBar) row.findViewWithTag("seekBarPreference_bar");
            }
        }
        throw new AssertionError("no row for " + key);
    }

    private static void layout(View root) {
        // A phone-sized pass, exactly 1080 px wide and at most 1920 px tall, so rows take their
        // content height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /** Drags the bar's thumb from its start to its end with touch events. */
    private static void drag(SeekBar bar) throws Exception {
        // Presses at x=1 and moves and releases at width−1, all at mid height; for a bar 500 px
        // wide the thumb goes from 1 to 499.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float end = bar.getWidth() - 1;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, end, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, end, y, 0));
        AppHost.settle();
    }

    private static SharedPreferences options() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
    }

    private static Set<String> topics() {
        // Null when no topic set has been stored yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging", 0).getStringSet("topics", null);
    }

    /**
     * Depth-first search that returns the first TextView whose text contains the given part, or
     * null.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
