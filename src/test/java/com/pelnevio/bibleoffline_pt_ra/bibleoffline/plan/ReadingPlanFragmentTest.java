/*
 * Robolectric tests of the reading plan screen, reached from the main screen's menu as a user gets
 * there. The plan lives in the Options preferences. It holds start and end dates split into day,
 * month and year keys, the chosen start book and chapter, and i_plano_r_sel for the chapter ticks.
 * In the default plan, i_plano_r_sel has one group of four comma-separated flags per day, each
 * group ending in a semicolon. The toolbar's plano_data item shows the day label, and the
 * linearLayout1 rows list that day's chapters, with the open-today button as the last row. route
 * and next rebuild each activity that is started, so every visit reads the stored state afresh.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReadingPlanFragmentTest {

    /** The first visit makes the default plan; a new plan from Matthew 5 over one month; days move; the button opens the day. */
    @Test
    public void makesAPlanShowsTodayMovesBetweenDaysAndOpensTheDay() throws Exception {
        Activity main = openPlan();
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        // The first visit writes config_first and a default plan of four chapters a day starting
        // at Genesis 1.
        assertTrue(prefs.getBoolean("config_first", false));
        // The string opens with two all-zero groups: days 1 and 2, with nothing ticked.
        assertTrue(prefs.getString("i_plano_r_sel", "").startsWith("0,0,0,0;0,0,0,0;"));
        assertEquals("1° day", dayLabel(main));
        assertEquals("Genesis 1|Genesis 2|Genesis 3|Genesis 4|Read today's chapters", rows(main));

        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(39);
        // Settle runs after the book choice and before the chapter spinner is set, because that
        // spinner's entries follow the book.
        AppHost.settle();
        ((Spinner) main.findViewById(R.id.spinner_cap)).setSelection(4);
        ((Spinner) main.findViewById(R.id.spinner3)).setSelection(11);
        AppHost.settle();
        main.findViewById(R.id.plano_botao).performClick();
        // Book position 39 is stored as 40N, chapter position 4 as chapter 5, and month position
        // 11 as plano_month 1.
        assertEquals("40N", prefs.getString("plano_livro", null));
        assertEquals(5, prefs.getInt("plano_cap", 0));
        assertEquals(1, prefs.getInt("plano_month", 0));
        assertTrue(rows(main).startsWith("Matthew 5|Matthew 6|"));

        clickMenu(main, R.id.plano_avancar);
        assertEquals("2° day", dayLabel(main));
        // Day 2 starts at Matthew 14, so day 1 holds nine chapters, Matthew 5 to 13.
        assertTrue(rows(main).startsWith("Matthew 14|"));
        clickMenu(main, R.id.plano_voltar);
        // Two steps back from day 2 go through day 1 and wrap to the last day.
        clickMenu(main, R.id.plano_voltar);
        // The pattern accepts 30 or 31 as the last day's number; the label itself is passed as the
        // failure message.
        assertTrue(dayLabel(main), dayLabel(main).matches("3[01]° day"));
        assertTrue(rows(main).startsWith("Revelation "));
        clickMenu(main, R.id.plano_avancar);
        // Forward from the last day wraps to day 1.
        assertEquals("1° day", dayLabel(main));

        LinearLayout list = main.findViewById(R.id.linearLayout1);
        // The last row is the open-today button: it opens day 1's first chapter, Matthew 5, in
        // MainFragment and stores it as livro and cap.
        list.getChildAt(list.getChildCount() - 1).performClick();
        AppHost.settle();
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
        assertEquals("40N", prefs.getString("livro", null));
        assertEquals(5, prefs.getInt("cap", 0));
    }

    /** A ticked chapter is stored in i_plano_r_sel and still ticked on the next visit; a second tap unticks it. */
    @Test
    public void tickedChaptersAreKeptAcrossVisits() throws Exception {
        Activity main = openPlan();
        LinearLayout list = main.findViewById(R.id.linearLayout1);
        // Row 1 is Genesis 2 on day 1, so the second flag of the first group becomes 1: 0,1,0,0;.
        list.getChildAt(1).performClick();
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        assertTrue(prefs.getString("i_plano_r_sel", "").startsWith("0,1,0,0;0,0,0,0;"));

        // Reopening through the menu builds a new activity, which must read the tick back.
        main = route(main, R.id.nav_plano);
        list = main.findViewById(R.id.linearLayout1);
        assertFalse(((CheckBox) list.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1)).isChecked());
        // A second tap sets the flag back to 0.
        list.getChildAt(1).performClick();
        assertTrue(prefs.getString("i_plano_r_sel", "").startsWith("0,0,0,0;0,0,0,0;"));
    }

    /** The reset button of the settings screen and the preference of the settings activity both remake the default plan. */
    @Test
    public void resetFromSettingsMakesTheDefaultPlanAgain() throws Exception {
        Activity main = openPlan();
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(39);
        AppHost.settle();
        // A plan that is not the default, so the reset has something to undo.
        main.findViewById(R.id.plano_botao).performClick();
        assertEquals("40N", prefs.getString("plano_livro", null));

        main = route(main, R.id.nav_settings);
        // button3 on the settings screen opens ReadingPlanFragment with plano_livro removed and
        // the default Genesis plan made again.
        main.findViewById(R.id.button3).performClick();
        AppHost.settle();
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ReadingPlanFragment);
        assertEquals(null, prefs.getString("plano_livro", null));
        assertTrue(prefs.getBoolean("config_first", false));
        assertEquals("Genesis 1|Genesis 2|Genesis 3|Genesis 4|Read today's chapters", rows(main));

        // Pressing the plan button and ticking row 0 leave fresh state for the preference reset to
        // clear.
        main.findViewById(R.id.plano_botao).performClick();
        list(main).getChildAt(0).performClick();
        shadowOf(main).clickMenuItem(R.id.nav_preferences);
        Activity settings = next(main);
        // The first fragment of the settings activity is taken to be the PreferenceFragment that
        // holds the reset entry.
        Fragment general = settings.getFragmentManager().getFragments().get(0);
        PreferenceScreen screen = ((android.preference.PreferenceFragment) general).getPreferenceScreen();
        ListView listView = general.getView().findViewById(android.R.id.list);
        // Scans the root adapter for the NEW_zeraplano preference and clicks its list position, as
        // a tap on that row would.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            Object item = screen.getRootAdapter().getItem(i);
            if (item instanceof android.preference.Preference && "NEW_zeraplano".equals(((android.preference.Preference) item).getKey())) {
                listView.performItemClick(null, i, i);
            }
        }
        // The click removes i_plano_r_sel at once.
        assertFalse(prefs.contains("i_plano_r_sel"));
        // The settings activity then starts the main screen, where the plan screen writes a new
        // all-zero tick string.
        main = next(settings);
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ReadingPlanFragment);
        assertTrue(prefs.getString("i_plano_r_sel", "").startsWith("0,0,0,0;"));
    }

    /** Today's index is the whole days since the start (day 3 two days in); a finished plan shows its last day; fewer chapters than days give one a day, every day reached by paging. */
    @Test
    public void todaysDayFollowsTheStartAndStaysInsideThePlan() throws Exception {
        Activity main = AppHost.launch("", false);
        // Starts the plan two days back with config_first true, so the stored dates are used: two
        // whole days since the start give day 3.
        startPlanDaysAgo(main, 2, true);
        main = route(main, R.id.nav_plano);
        assertEquals("3° day", dayLabel(main));
        // At four chapters a day, day 1 is Genesis 1–4, day 2 is 5–8 and day 3 is 9–12.
        assertEquals("Genesis 9|Genesis 10|Genesis 11|Genesis 12|Read today's chapters", rows(main));

        // 400 days ago lies past the end, which is written 12 months after the start, so the
        // screen stays on the plan's last day, which holds only three chapters.
        startPlanDaysAgo(main, 400, false);
        main = route(main, R.id.nav_plano);
        assertEquals("Revelation 20|Revelation 21|Revelation 22|Read today's chapters", rows(main));

        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(65);
        AppHost.settle();
        ((Spinner) main.findViewById(R.id.spinner_cap)).setSelection(19);
        ((Spinner) main.findViewById(R.id.spinner3)).setSelection(0);
        AppHost.settle();
        // Book position 65, chapter position 19 and month position 0 give a plan from Revelation
        // 20; only three chapters are left, so duracao shows 3 days of one chapter each.
        main.findViewById(R.id.plano_botao).performClick();
        assertEquals("3", ((TextView) main.findViewById(R.id.duracao)).getText().toString());
        assertEquals("Revelation 20|Read today's chapters", rows(main));
        clickMenu(main, R.id.plano_voltar);
        // Back from day 1 wraps to day 3, Revelation 22, and forward then wraps to day 1.
        assertEquals("3° day", dayLabel(main));
        assertEquals("Revelation 22|Read today's chapters", rows(main));
        clickMenu(main, R.id.plano_avancar);
        assertEquals("Revelation 20|Read today's chapters", rows(main));
    }

    /** Back from the background with the same view, a book the user picks lists its own chapters. */
    @Test
    public void aBookPickedAfterReturningListsItsChapters() throws Exception {
        Activity main = AppHost.launch("", false);
        shadowOf(main).clickMenuItem(R.id.nav_plano);
        // The controller is kept so that the same activity instance can be paused, stopped,
        // restarted and resumed, like a return from the background.
        ActivityController<YourAppMainActivity> plan = Robolectric.buildActivity(YourAppMainActivity.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup();
        AppHost.settle();
        plan.pause().stop().restart().resume();
        ((Spinner) plan.get().findViewById(R.id.spinner1)).setSelection(64);
        AppHost.settle();
        // The book at position 64 must list exactly one chapter entry, so the chapter spinner was
        // refilled for it after the return.
        assertEquals(1, ((Spinner) plan.get().findViewById(R.id.spinner_cap)).getCount());
    }

    /**
     * Writes the plan's start and end dates as separate day, month and year ints; Calendar.MONTH
     * is zero-based, so January is stored as 0.
     */
    static void startPlanDaysAgo(Activity main, int days, boolean made) {
        java.util.GregorianCalendar start = new java.util.GregorianCalendar();
        // add with a negative count rolls back across month and year ends; for example, 2 days
        // before the 1st lands in the previous month.
        start.add(java.util.Calendar.DAY_OF_MONTH, -days);
        java.util.GregorianCalendar end = (java.util.GregorianCalendar) start.clone();
        // The end is always 12 months after the start, whatever days is.
        end.add(java.util.Calendar.MONTH, 12);
        // made is written to config_first; commit writes synchronously before the next screen
        // opens.
        main.getSharedPreferences("Options", 0).edit().putBoolean("config_first", made)
                .putInt("plano_inicial_dia", start.get(java.util.Calendar.DAY_OF_MONTH)).putInt("plano_inicial_mes", start.get(java.util.Calendar.MONTH))
                .putInt("plano_inicial_ano", start.get(java.util.Calendar.YEAR)).putInt("plano_final_dia", end.get(java.util.Calendar.DAY_OF_MONTH))
                .putInt("plano_final_mes", end.get(java.util.Calendar.MONTH)).putInt("plano_final_ano", end.get(java.util.Calendar.YEAR)).commit();
    }

    /** The main screen, then the reading plan from its menu, as a user goes there. */
    static Activity openPlan() throws Exception {
        return route(AppHost.launch("", false), R.id.nav_plano);
    }

    static Activity route(Activity main, int menuId) throws Exception {
        shadowOf(main).clickMenuItem(menuId);
        return next(main);
    }

    static Activity next(Activity from) throws Exception {
        // If no activity was started, next is null and the following line throws.
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppHost.settle();
        return activity;
    }

    /**
     * Uses the toolbar menu's performIdentifierAction, the same path that a tap on that item
     * takes, then settles.
     */
    static void clickMenu(Activity activity, int id) throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        AppHost.settle();
    }

    static String dayLabel(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The day label is a TextView inside the action view of the plano_data menu item.
        return ((TextView) toolbar.getMenu().findItem(R.id.plano_data).getActionView().findViewById(R.id.devotional_data)).getText().toString();
    }

    static LinearLayout list(Activity activity) {
        return activity.findViewById(R.id.linearLayout1);
    }

    static String rows(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            // Each child is read as a TextView; CheckBox rows qualify because CheckBox extends
            // TextView, and the row texts are joined with |.
            text.append(i == 0 ? "" : "|").append(((TextView) list(activity).getChildAt(i)).getText());
        }
        return text.toString();
    }
}
