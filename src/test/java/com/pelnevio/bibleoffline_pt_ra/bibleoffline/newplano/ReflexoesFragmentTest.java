/*
 * Robolectric test that drives the thematic plan list as a user would. It opens the main screen,
 * follows the menu to the plans, switches between the All and My tabs, searches, and taps cards to
 * see which screen each card starts. Every screen change goes through route and next. They take
 * the intent that the previous activity started and build that activity for real, so each step
 * runs a fresh activity over the same Options preferences. titles and card read only what the
 * RecyclerView has laid out, so the assertions compare a pipe-joined string of the visible card
 * titles.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan.ReadingPlanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflexoesFragmentTest {

    /** All lists every plan, My only started ones (kept as aba_planos), search filters, "default" opens the classic plan. */
    @Test
    public void browsesFiltersAndOpensThePlans() throws Exception {
        Activity main = openPlans();
        assertEquals("Reading plan|Proverbs in 31 days|The Gospel of Mark", titles(main));
        main.findViewById(R.id.buttonMy).performClick();
        // No plan has been started yet, so the My tab shows no cards and titles returns the empty
        // string.
        assertEquals("", titles(main));
        // The default of 0 makes this check fail unless the tab switch really wrote 1 into
        // aba_planos.
        assertEquals(1, main.getSharedPreferences("Options", 0).getInt("aba_planos", 0));

        // A start time is stored for the Mark plan, then the screen is reopened through the menu
        // so that a new activity reads it; the My tab, still chosen through aba_planos, now lists
        // that plan.
        main.getSharedPreferences("Options", 0).edit().putLong("gospelmark_date", 1L).commit();
        main = route(main, R.id.nav_newplano);
        assertEquals("The Gospel of Mark", titles(main));
        main.findViewById(R.id.buttonAll).performClick();
        // Here the default is 1, so the check passes only if the All button wrote 0.
        assertEquals(0, main.getSharedPreferences("Options", 0).getInt("aba_planos", 1));

        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("CHAPTER", false);
        // Neither remaining title contains CHAPTER, so the filter matches text beyond the title,
        // and an upper-case query still matches; Reading plan is left out.
        assertEquals("Proverbs in 31 days|The Gospel of Mark", titles(main));
        search.collapseActionView();
        // Collapsing the search view brings back the full, unfiltered list.
        assertEquals("Reading plan|Proverbs in 31 days|The Gospel of Mark", titles(main));

        card(main, 1).performClick();
        Activity plan = next(main);
        assertEquals(ReflexaoTextoActivityAnimation.class, plan.getClass());
        // The Proverbs card starts ReflexaoTextoActivityAnimation and names its plan through the
        // PLANO extra.
        assertEquals("proverbs31", plan.getIntent().getStringExtra("bibleoffline.newplano.PLANO"));
        // The first card is the classic plan: it goes back to YourAppMainActivity with
        // ReadingPlanFragment in the main container, not to a plan text screen.
        card(main, 0).performClick();
        main = next(main);
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ReadingPlanFragment);
    }

    /** The main screen, then the thematic plans from its menu, as a user goes there. */
    static Activity openPlans() throws Exception {
        return route(AppHost.launch("", false), R.id.nav_newplano);
    }

    static Activity route(Activity main, int menuId) throws Exception {
        shadowOf(main).clickMenuItem(menuId);
        return next(main);
    }

    /** Starts the activity last asked for, as the system would, and lets its work finish. */
    static Activity next(Activity from) throws Exception {
        // Takes the intent that was last asked for; if nothing was started, next is null and the
        // following line throws.
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        // The class is resolved by name from the intent's component, so any activity the app
        // starts can be built; setup runs it through create, start and resume with that same
        // intent.
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // This helper calls settle five times; the reading plan test's helper of the same name
        // calls it once.
        for (int i = 0; i < 5; i++) AppHost.settle();
        return activity;
    }

    /**
     * Works only for positions that the RecyclerView has laid out; for other positions
     * findViewHolderForAdapterPosition gives null and reading itemView throws.
     */
    static View card(Activity main, int position) {
        return ((RecyclerView) main.findViewById(R.id.cardList)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String titles(Activity main) {
        StringBuilder text = new StringBuilder();
        // The loop stops at the first position that has no view holder, so only laid-out cards
        // count and an empty list gives an empty string.
        for (int i = 0; ((RecyclerView) main.findViewById(R.id.cardList)).findViewHolderForAdapterPosition(i) != null; i++) {
            // Titles are joined with | and have no leading separator, so three cards give A|B|C.
            text.append(i == 0 ? "" : "|").append(((TextView) card(main, i).findViewById(R.id.string_titulo)).getText());
        }
        return text.toString();
    }
}
