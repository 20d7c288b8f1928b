/*
 * Robolectric tests drive the search screen through its SearchView. Each test launches with the
 * classw=busca extra, may set options, submits a query through search(), and then checks the
 * result list's adapter, the count message and where a tapped row leads. search() and shows() poll
 * AppHost.settle() up to 100 times because results and messages appear only after posted or
 * background work has run. Options live in the "Options" shared preferences. The tests write them
 * before launch and read them back to see what the screen stored.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments2;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.assertVerse;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.find;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /** A whole-word New Testament search lists its hits marked and counted; a tap opens the verse; the query becomes a suggestion. */
    @Test
    public void searchListsMarkedHitsAndOpensTheVerse() throws Exception {
        Activity main = AppHost.launch("classw=busca", false);
        // The option3 radio and the switchincompletos switch set the scope and the partial-word
        // option, and the preference checks below pin the stored values they must produce.
        main.findViewById(R.id.option3).performClick();
        main.findViewById(R.id.switchincompletos).performClick();
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        // The -1 default keeps "never written" apart from any real scope, and the true default
        // below means only a stored false passes.
        assertEquals(2, prefs.getInt("pconf", -1));
        assertFalse(prefs.getBoolean("switchincompletos", true));

        // "charity" is searched as a whole word in the chosen scope, and 24 hits are expected,
        // both in the adapter and in the resultsfound message.
        ListView list = search(main, "charity");
        assertEquals(24, list.getAdapter().getCount());
        assertTrue(shows(main, String.format(main.getString(R.string.resultsfound), 24)));
        // getView with a null convertView builds a fresh row. Position 1 is the second hit, and
        // its text sits in the TextView with id listview.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.listview);
        assertTrue(row.getText().toString().startsWith("1 Corinthians 13.1 - Though I speak"));
        Spanned marked = (Spanned) row.getText();
        // Exactly one ForegroundColorSpan whose bounds cover exactly "charity" proves the hit is
        // marked once and precisely.
        ForegroundColorSpan[] spans = marked.getSpans(0, marked.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("charity", marked.subSequence(marked.getSpanStart(spans[0]), marked.getSpanEnd(spans[0])).toString());

        // Position and id are both 1, matching the row above; settle lets the screen switch to the
        // reader.
        list.performItemClick(row, 1, 1);
        AppHost.settle();
        assertVerse(main, "46N", 13, 1, "Though I speak");
        // By the time the verse is open, the query has been added to the SearchHistory string set.
        assertTrue(prefs.getStringSet("SearchHistory", null).contains("charity"));

        // Two back presses return to the search screen, whose autocomplete field must then offer
        // the stored query as its first suggestion.
        main.onBackPressed();
        main.onBackPressed();
        AppHost.settle();
        SearchView.SearchAutoComplete field = find(main.getWindow().getDecorView(), SearchView.SearchAutoComplete.class);
        assertEquals("charity", field.getAdapter().getItem(0));
    }

    /** One-book scope with partial words searches only the book picked in the spinner. */
    @Test
    public void oneBookScopeSearchesPartialWordsInThatBook() throws Exception {
        Activity main = AppHost.launch("classw=busca", false);
        // option4 selects one-book scope, and spinner position 7 must be stored as plivro "08O",
        // the book whose hits are checked below.
        main.findViewById(R.id.option4).performClick();
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(7);
        AppHost.settle();
        assertEquals("08O", main.getSharedPreferences("Options", 0).getString("plivro", null));

        // "kinsm" only matches as part of a word, so this shows partial matching. All 10 hits must
        // come from Ruth alone.
        ListView list = search(main, "kinsm");
        assertEquals(10, list.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            assertTrue(list.getAdapter().getItem(i).toString().startsWith("Ruth "));
        }
    }

    /** A one-letter query only shows a hint; a query without hits gives one row back to the current verse. */
    @Test
    public void shortQueryWarnsAndNoHitGivesThePlaceholderRow() throws Exception {
        // John 3.16 is stored before launch so the no-hit placeholder row has a current verse to
        // return to. commit() writes synchronously, so the launch sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit()
                .putString("livro", "43N").putInt("cap", 3).putInt("ver", 16).commit();
        Activity main = AppHost.launch("classw=busca", false);
        SearchView view = find(main.getWindow().getDecorView(), SearchView.class);
        // The one-letter query is submitted directly rather than through search(), which would
        // wait for a list that never comes. Only the pesquisa_dialog_msg hint shows, and no
        // ListView exists.
        view.setQuery("a", true);
        AppHost.settle();
        assertTrue(shows(main, main.getString(R.string.pesquisa_dialog_msg)));
        assertNull(find(main.getWindow().getDecorView(), ListView.class));

        // A query with no hits still yields one row, the resultado0 text, and the count message
        // reads 0.
        ListView list = search(main, "zzyzx");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.resultado0), list.getAdapter().getItem(0));
        assertTrue(shows(main, String.format(main.getString(R.string.resultsfound), 0)));
        // Tapping the placeholder returns to the stored verse, which is checked by its text.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.settle();
        assertTrue(shows(main, "For God so loved the world"));
    }

    /** In a Russian version a Cyrillic word (one with "й") finds its verse and no other. */
    @Test
    public void cyrillicWordFindsItsVerseInARussianVersion() throws Exception {
        // The app's database file is created before launch with a two-row bible table in the
        // column layout the search reads. Both rows are Cyrillic.
        Context app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath(app.getString(R.string.db_name));
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE bible (capitulo INTEGER NOT NULL, _id INTEGER PRIMARY KEY, livro TEXT NOT NULL, texto TEXT NOT NULL, versiculo INTEGER NOT NULL)");
        db.execSQL("INSERT INTO bible (capitulo, livro, texto, versiculo) VALUES (1, '01O', 'В начале сотворил Бог небо и землю.', 1), "
                + "(1, '01O', 'И благословил их Бог, говоря: плодитесь и размножайтесь, и наполняйте воды в морях.', 22)");
        db.close();
        // versaob selects the Russian version, so the search runs against the table written above.
        app.getSharedPreferences("Options", 0).edit().putString("versaob", "russian_synodal_1876").commit();

        // The word occurs only in verse 22, so exactly one hit shows the other Cyrillic verse does
        // not match.
        ListView list = search(AppHost.launch("classw=busca", false), "размножайтесь");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Genesis 1.22 - И благословил"));
    }

    /**
     * Submits the query, then settles up to 100 rounds until a ListView with an adapter exists,
     * and fails if none appears.
     */
    private static ListView search(Activity main, String query) throws Exception {
        find(main.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
            AppHost.settle();
            list = find(main.getWindow().getDecorView(), ListView.class);
        }
        assertNotNull(list.getAdapter());
        return list;
    }

    /**
     * Settles up to 100 rounds until a view showing the text is found; the final lookup gives the
     * answer, so a text that never appears returns false.
     */
    private static boolean shows(Activity activity, String text) throws Exception {
        for (int i = 0; i < 100 && findText(activity.getWindow().getDecorView(), text) == null; i++) AppHost.settle();
        return findText(activity.getWindow().getDecorView(), text) != null;
    }
}
