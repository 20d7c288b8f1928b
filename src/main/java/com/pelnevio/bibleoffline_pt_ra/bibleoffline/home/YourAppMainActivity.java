/*
 * Hosts the main screen. onCreate applies the stored theme, installs the toolbar and places
 * MainFragment once. The options menu sends each entry one of three ways. Most entries restart
 * this same activity with a "classw" extra so MainFragment handles them. The card lists swap
 * fragments in place with a back-stack entry. NIV, backup and preferences start their own
 * activities. The "Options" preferences are shared state: "modo" picks the theme, and "compra_niv"
 * decides between the NIV buy route and the NIV list.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.a.RemoveAdsFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.LoginActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.BookmarkFragment2;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveListDownload;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNotesFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity;

/**
 * The main screen: a toolbar as action bar over one fragment container that starts with MainFragment.
 * The launching intent keeps its extras; MainFragment and MainSplitFragment act on them in onStart.
 * The overflow menu opens the other screens the way the code opens them elsewhere.
 */
public class YourAppMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView inflates the layout, so "modo" is read
        // first; a missing value counts as 0.
        SharedPreferences prefs = getSharedPreferences("Options", MODE_PRIVATE);
        int themeMode = prefs.getInt("modo", 0);
        // Mode 0 keeps the manifest theme; the others take the NoActionBar theme from BookUtils.
        if (themeMode >= 1) {
            setTheme(BookUtils.getThemeResId(themeMode, false));
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only modes that BookUtils flags for a white tint recolor the toolbar title; every other
        // mode keeps the theme's title color.
        if (BookUtils.needsWhiteTint(themeMode)) {
            toolbar.setTitleTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
        }
        // After a recreation the fragment manager restores MainFragment by itself, and replacing
        // it again would throw away that restored instance and its state. The "maintag" tag lets
        // findFragmentByTag locate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new MainFragment(), "maintag").commit();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // MainFragment clears the menu for its own items, so the entries go in after the fragments'.
        if (menu.findItem(R.id.nav_busca) == null) {
            getMenuInflater().inflate(R.menu.menu_navigation, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each listed id maps to exactly one action and returns true as handled; unlisted ids go
        // to the superclass.
        int id = item.getItemId();
        if (id == R.id.nav_busca) return route("busca");
        if (id == R.id.nav_bookmark) return route("bookmark");
        if (id == R.id.nav_notes) return route("notes");
        if (id == R.id.nav_plano) return route("plano");
        if (id == R.id.nav_newplano) return route("newplano");
        if (id == R.id.nav_dicionario) return route("dicionario");
        if (id == R.id.nav_hinario) return route("hinario");
        if (id == R.id.nav_devocional) return route("devocional");
        if (id == R.id.nav_mapa) return route("mapa");
        if (id == R.id.nav_lang) return route("lang");
        if (id == R.id.nav_settings) return route("settings");
        if (id == R.id.nav_pesquisa) return route("pesquisa");
        // These three stay inside this activity: the new fragment replaces whatever is in the
        // container, and Back pops it off again.
        if (id == R.id.nav_bookmark_cards) return show(BookmarkFragment2.newInstance("BOOKMARK_FRAGMENT"));
        if (id == R.id.nav_notes_cards) return show(CardNotesFragment.newInstance("NOTES_FRAGMENT"));
        if (id == R.id.nav_ads) return show(new RemoveAdsFragment().newInstance("REMOVEADS_FRAGMENT"));
        if (id == R.id.nav_niv) {
            // The NIV list has no purchase check of its own: unpaid users get the buy screen.
            if (!getSharedPreferences("Options", MODE_PRIVATE).getBoolean("compra_niv", false)) return route("nivlivebuy");
            return open(new Intent(this, NivLiveListDownload.class));
        }
        // Backup opens the plain sign-in screen, not the NIV variant, and expects no result.
        if (id == R.id.nav_backup) return open(new Intent(this, LoginActivity.class));
        if (id == R.id.nav_preferences) {
            Intent i = new Intent(this, SettingsActivity.class);
            // These two extras make the settings screen open directly on the general preferences
            // page, without the header list.
            i.putExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName());
            i.putExtra(SettingsActivity.EXTRA_NO_HEADERS, true);
            return open(i);
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens a classw route through MainFragment, as push messages and other screens do. */
    private boolean route(String classw) {
        // Every route is a fresh intent to this activity. CLEAR_TOP removes any screens stacked
        // above an existing main screen in the task, so copies do not pile up behind Back.
        Intent i = new Intent(this, YourAppMainActivity.class);
        i.putExtra("classw", classw);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return open(i);
    }

    /**
     * Shared exit for every menu path that starts an activity; returning true tells the menu the
     * item was consumed.
     */
    private boolean open(Intent i) {
        startActivity(i);
        return true;
    }

    private boolean show(Fragment fragment) {
        // The enter animation is bottom_up and the exit is bottom_down; with the two-argument
        // form, popping gets no animation. addToBackStack(null) records the swap without a name,
        // so Back undoes it and the previous fragment returns.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                .replace(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }
}
