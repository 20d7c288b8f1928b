/*
 * Covers the hymnal opened through AppHost with classw=hinario: the number grid and title list in
 * a ViewPager, reading with wrap-around next and previous buttons, sharing, and searching one
 * hymnal. State is read back from "Options": "hinoid" is the open hymn, "hino" the hymnal and
 * "hinotipo" the tab. assertHymn checks hinoid and the start of the first TextView in
 * linearLayout1. settle() advances the main looper as well as AppHost's work, because screen
 * changes are posted.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The hymnal screens, opened as a push message's classw=hinario opens them. */
@RunWith(RobolectricTestRunner.class)
public class HymnFragmentTest {

    /**
     * Opening lines of hymns 1, 2, 3, 4 and 581 of the default hymnal, matched with startsWith
     * against the hymn's first text row.
     */
    private static final String AMAZING = "Amazing grace! how sweet the sound";
    private static final String HOLY = "Holy, holy, holy! Lord God Almighty!";
    private static final String ROCK = "Rock of Ages, cleft for me,";
    private static final String HELP = "O God, our help in ages past,";
    private static final String JOY = "Joy to the world! the Lord is come;";

    /** The number grid and the title list open their hymn. */
    @Test
    public void browseByNumberAndByTitle() throws Exception {
        Activity main = open();
        assertEquals("Hymnals", main.getTitle().toString());
        // The "4" cell of the number grid opens hymn 4.
        find(main.findViewById(R.id.viewpager), "4").performClick();
        settle();
        assertHymn(main, 4, HELP);

        // The title button switches the pager to its titles; page 1 holds the title list, where a
        // row's parent is what takes the click.
        menu(main, R.id.hinario_hino).getActionView().findViewById(R.id.hinariotit_mode_button).performClick();
        settle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        ((View) find(main.findViewById(R.id.viewpager), "Rock of Ages").getParent()).performClick();
        settle();
        assertHymn(main, 3, ROCK);
    }

    /** Next and previous wrap at the hymnal's ends; the title in the toolbar goes back to the tabs. */
    @Test
    public void readNextPreviousAndBackToTabs() throws Exception {
        Activity main = open();
        find(main.findViewById(R.id.viewpager), "1").performClick();
        settle();
        assertHymn(main, 1, AMAZING);
        assertEquals("Amazing Grace", ((TextView) menu(main, R.id.hinario_hino).getActionView().findViewById(R.id.hinariotit_mode_button)).getText().toString());
        // fabava goes forward and fabvol goes back. From 1, forward gives 2; back twice gives 1
        // and then 581, the last hymn.
        main.findViewById(R.id.fabava).performClick();
        settle();
        assertHymn(main, 2, HOLY);
        main.findViewById(R.id.fabvol).performClick();
        settle();
        main.findViewById(R.id.fabvol).performClick();
        settle();
        assertHymn(main, 581, JOY);
        main.findViewById(R.id.fabava).performClick();
        settle();
        // Forward from 581 wraps to hymn 1.
        assertHymn(main, 1, AMAZING);

        menu(main, R.id.hinario_hino).getActionView().findViewById(R.id.hinariotit_mode_button).performClick();
        settle();
        // The title button in a hymn goes back to the tabs, with hinotipo 0 and the number grid
        // showing 581 again.
        assertEquals(0, prefs(main).getInt("hinotipo", -1));
        assertNotNull(find(main.findViewById(R.id.viewpager), "581"));
    }

    /** A hymn goes to an app as text, its rows in order, and to Facebook as a photo of its text. */
    @Test
    public void shareAsTextAndAsFacebookPhoto() throws Exception {
        addSendTarget("com.example.mail");
        addSendTarget("com.facebook.katana");
        Activity main = open();
        // Adds a second row to table cc for hymn 1 in the app's kjv_apocrypha.jpg database. Its
        // leading newline has to end up right after the hymn's existing last line in the shared
        // text.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("kjv_apocrypha.jpg").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO cc VALUES (1, 'Amazing Grace', '\nTwas grace that taught my heart to fear.')");
        db.close();
        find(main.findViewById(R.id.viewpager), "1").performClick();
        settle();

        shareTo(main, "com.example.mail");
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.mail", sent.getComponent().getPackageName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(AMAZING));
        // The shared text is the rows in order followed by the "Christian Hymns - Bible Offline
        // KJV" line.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("I see.\nTwas grace that taught my heart to fear.\nChristian Hymns - Bible Offline KJV"));

        shareTo(main, "com.facebook.katana");
        SharePhotoContent photo = (SharePhotoContent) ShareDialog.lastShown;
        // The Facebook route shares a bitmap of the text instead of a string; the test fixes its
        // width at 504 pixels.
        assertEquals(504, photo.getPhotos().get(0).getBitmap().getWidth());
    }

    /** A search in the chosen hymnal lists its hits; a hit opens its hymn in that hymnal. */
    @Test
    public void searchChosenHymnalAndOpenHit() throws Exception {
        Activity main = search("wondrous cross");
        // option2 selects the hymnal stored as "nc", and hits open there.
        assertEquals("nc", prefs(main).getString("hino", null));
        ListView results = (ListView) main.findViewById(android.R.id.list);
        // The search returns 23 hits; the title of the first one is checked, and it opens as hymn
        // 3.
        assertEquals(23, results.getCount());
        assertEquals("When I Survey the Wondrous Cross", results.getItemAtPosition(0));
        results.performItemClick(results.getChildAt(0), 0, 0);
        settle();
        assertHymn(main, 3, "When I survey the wondrous cross");
    }

    /** With no hit the list has one row, which reopens the last hymn. */
    @Test
    public void searchWithoutHitOffersTheLastHymn() throws Exception {
        Activity main = search("zebra");
        ListView results = (ListView) main.findViewById(android.R.id.list);
        assertEquals(1, results.getCount());
        assertEquals("No hymns found.", results.getItemAtPosition(0));
        results.performItemClick(results.getChildAt(0), 0, 0);
        settle();
        assertEquals("nc", prefs(main).getString("hino", null));
        // The only row reopens the hymn that was open before the search, hymn 2 in "nc".
        assertEquals(2, prefs(main).getInt("hinoid", 0));
    }

    /** Opens hymn 2, the search screen from its menu, picks the second hymnal and searches the text. */
    private static Activity search(String text) throws Exception {
        Activity main = open();
        find(main.findViewById(R.id.viewpager), "2").performClick();
        settle();
        menu(main, R.id.hinario_pesquisa);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.hinario_pesquisa, 0);
        settle();
        main.findViewById(R.id.option2).performClick();
        EditText field = (EditText) main.findViewById(R.id.textpesquisa);
        shadowOf(main).setCurrentFocus(field);
        field.setText(text);
        main.findViewById(R.id.botaopesquisa).performClick();
        settle();
        return main;
    }

    private static void shareTo(Activity main, String pkg) throws Exception {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.hinario_share, 0);
        // Chooses from the chooser by package name, so the order of the rows does not matter.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < chooser.getListView().getCount(); i++) {
            if (((ResolveInfo) chooser.getListView().getItemAtPosition(i)).activityInfo.packageName.equals(pkg)) {
                shadowOf(chooser).clickOnItem(i);
            }
        }
        settle();
    }

    private static void addSendTarget(String pkg) {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType declares a checked exception; wrapping it keeps the method free of throws.
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    /**
     * Every test starts from the hymnal tabs, settled before the first tap.
     */
    private static Activity open() throws Exception {
        Activity main = AppHost.launch("classw=hinario", false);
        settle();
        return main;
    }

    private static android.view.MenuItem menu(Activity main, int id) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void assertHymn(Activity main, int id, String text) {
        assertEquals(id, prefs(main).getInt("hinoid", 0));
        // Only the first child is checked, and only its beginning, so extra rows added to the hymn
        // do not affect the match.
        assertTrue(((TextView) ((ViewGroup) main.findViewById(R.id.linearLayout1)).getChildAt(0)).getText().toString().startsWith(text));
    }

    private static SharedPreferences prefs(Activity main) {
        return main.getSharedPreferences("Options", 0);
    }

    /**
     * Ten rounds of AppHost.settle, each followed by 100 ms of main-looper time, so both immediate
     * and delayed posts run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            AppHost.settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The TextView whose whole text is the given text. */
    private static TextView find(View view, String text) {
        // Depth-first search for a TextView whose whole text equals the given string; returns the
        // first in child order, or null.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
