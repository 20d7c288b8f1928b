/*
 * Follows the thematic plan behind card 1, proverbs31, whose start date is kept in the
 * proverbs31_date preference. The test moves that date back to see which day tab gets selected and
 * what the FAB opens, then restarts the plan from its menu. Each opening goes through the plans
 * screen's card and the activity started next, using ReflexoesFragmentTest's helpers.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReflexaoTextoActivityAnimationTest {

    /** The first open keeps its date; one dated tab per day with today selected; after the end the last day; the FAB reads the selected day; the menu restarts the plan. */
    @Test
    public void followsAThematicPlanByDay() throws Exception {
        Activity main = ReflexoesFragmentTest.openPlans();
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        ReflexoesFragmentTest.card(main, 1).performClick();
        Activity plan = ReflexoesFragmentTest.next(main);
        long first = prefs.getLong("proverbs31_date", 0);
        // The first opening writes a start date within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - first) < 60000);
        ViewPager pager = plan.findViewById(R.id.tabanim_viewpager);
        // One tab per day: 31 in all.
        assertEquals(31, pager.getAdapter().getCount());
        // Titles are the day number, a newline, then the date as MMM dd; day 1 carries the start
        // date.
        assertEquals("1\n" + new SimpleDateFormat("MMM dd").format(new Date(first)), pager.getAdapter().getPageTitle(0));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppHost.findText(plan.findViewById(R.id.tabanim_viewpager), "Proverbs 1") != null);

        // Moving the start two days back makes today day 3, at index 2; the tick marks reading 0
        // of day 0.
        long twoDaysAgo = first - 2 * 86400000L;
        prefs.edit().putLong("proverbs31_date", twoDaysAgo).putBoolean("proverbs31_0_0", true).commit();
        ReflexoesFragmentTest.card(main, 1).performClick();
        plan = ReflexoesFragmentTest.next(main);
        assertEquals(twoDaysAgo, prefs.getLong("proverbs31_date", 0));
        pager = plan.findViewById(R.id.tabanim_viewpager);
        assertEquals(2, pager.getCurrentItem());
        // Tab 2's date is today, the original first value.
        assertEquals("3\n" + new SimpleDateFormat("MMM dd").format(new Date(first)), pager.getAdapter().getPageTitle(2));
        assertTrue(AppHost.findText(pager, "Proverbs 3") != null);
        plan.findViewById(R.id.floatingActionButton).performClick();
        Intent read = shadowOf(plan).getNextStartedActivity();
        assertEquals(NewPlanoTexto.class.getName(), read.getComponent().getClassName());
        // The FAB passes the selected tab, 2, as PLANO_TAB.
        assertEquals(2, read.getIntExtra("bibleoffline.newplano.PLANO_TAB", -1));

        // Forty-five days back is past the 31 days, so the last tab, index 30, is selected.
        prefs.edit().putLong("proverbs31_date", first - 45 * 86400000L).commit();
        ReflexoesFragmentTest.card(main, 1).performClick();
        assertEquals(30, ((ViewPager) ReflexoesFragmentTest.next(main).findViewById(R.id.tabanim_viewpager)).getCurrentItem());

        // The menu is used on the earlier plan screen; it removes the date and the tick key,
        // closes, and reopens proverbs31 at day 0 with a new start date.
        shadowOf(plan).clickMenuItem(R.id.erasehistory);
        assertFalse(prefs.contains("proverbs31_date"));
        assertFalse(prefs.contains("proverbs31_0_0"));
        assertTrue(plan.isFinishing());
        Activity again = ReflexoesFragmentTest.next(plan);
        assertEquals("proverbs31", again.getIntent().getStringExtra("bibleoffline.newplano.PLANO"));
        assertEquals(0, ((ViewPager) again.findViewById(R.id.tabanim_viewpager)).getCurrentItem());
        assertTrue(prefs.getLong("proverbs31_date", 0) > twoDaysAgo);
    }
}
