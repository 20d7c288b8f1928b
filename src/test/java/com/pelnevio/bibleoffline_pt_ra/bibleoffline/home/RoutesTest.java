/*
 * Drives every classw route through AppHost.launch and checks which screen it lands on. Each row
 * pairs a route string with the expected class. For a route that stays in YourAppMainActivity, the
 * class of the fragment in main_container is compared; for a route that starts another activity,
 * that activity's own class is compared. "nothing" stands for an unknown route, which must leave
 * MainFragment showing.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.BookmarkFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional.DevotionalFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dictionary.DictionaryFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments.HymnalTabsFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments2.SearchFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.map.MapFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexoesFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.NotesListFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan.ReadingPlanFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.ConfigFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.web.FormFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.youtube.PopUPYoutubeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /** Each classw route, as a push message or another screen gives it, opens its screen; an unknown one stays on the chapter. */
    @Test
    public void everyRouteOpensItsScreen() throws Exception {
        // An Object[][] lets fragment and activity classes share one table: column 0 holds the
        // classw value and column 1 the expected class.
        Object[][] routes = {
                {"nivlivebuy", NivLiveBuyFragment.class}, {"devocional", DevotionalFragment.class}, {"mapa", MapFragment.class},
                {"plano", ReadingPlanFragment.class}, {"newplano", ReflexoesFragment.class}, {"bookmark", BookmarkFragment.class},
                {"busca", SearchFragment.class}, {"dicionario", DictionaryFragment.class}, {"hinario", HymnalTabsFragment.class},
                {"notes", NotesListFragment.class}, {"settings", ConfigFragment.class}, {"pesquisa", FormFragment.class},
                {"splitscreen", MainSplitFragment.class}, {"nothing", MainFragment.class},
                {"lang", LangNewActivity.class}, {"crowdpop", PopUPYoutubeActivity.class}};
        for (Object[] route : routes) {
            Activity shown = AppHost.launch("classw=" + route[0], false);
            // An activity other than YourAppMainActivity is itself the screen; the main activity
            // is looked through to the fragment in its container.
            Object screen = shown instanceof YourAppMainActivity ? ((YourAppMainActivity) shown).getSupportFragmentManager().findFragmentById(R.id.main_container) : shown;
            // The route name is the failure message, so a wrong mapping names its own route.
            assertEquals((String) route[0], route[1], screen.getClass());
        }
    }
}
