/*
 * Shows the user's bookmarks, or the verses highlighted in one chosen color, as a tappable list
 * built from the "Options" SharedPreferences. Bookmarks are keys
 * "bookmark_<book>_<chapter>_<verse>" whose value is the row text. Color marks are keys
 * "cores_<book>_<chapter>_<verse>" whose value holds a color word, and their verse text is read
 * from the "bible" table. The loaders fill four parallel arrays (results, bookIds, chapters,
 * verses), and each row position indexes all four. A spinner in the options menu switches mode,
 * and a tap writes the reading position and opens MainFragment. A long press offers to delete the
 * entry's key and then rebuilds the fragment.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ColorMarkerAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.LabeledNumber;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * List screen whose state lives mostly in fields shared by the loaders, the list listeners, the
 * spinner and the dialogs. Every preference write goes through the single preferencesEditor field
 * and is committed right away.
 */
public class BookmarkFragment extends ListFragment {

    /**
     * A new helper is created on each queryMarkers call and closed before that call returns.
     */
    KjvDatabaseHelper databaseHelper;
    private SharedPreferences preferences;
    /**
     * Created once in onCreateView and shared by every handler. Each write path ends with
     * commit(), so values are stored before another screen reads them.
     */
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Version key from "versaob". It selects which list of book names BookUtils returns.
     */
    String version;
    private Menu menu;
    /**
     * Holds the mode spinner found in the menu's action view, so it exists only after
     * onCreateOptionsMenu has run.
     */
    Spinner modeSpinner;
    /**
     * 0 means bookmarks are listed and 1 to 7 mean one color is listed, following spinner
     * positions 1 to 7. The long-click handler reads it to pick the key prefix to delete.
     */
    Integer mode;
    /**
     * Display labels for the seven colors, read in onCreateView with string resources as
     * fallbacks. They become the spinner entries and the hints in the label editor.
     */
    String markerAmarelo, markerVermelho, markerVerde, markerAzul, markerLaranja, markerRosa,
            markerRoxo;
    private BackupManager backupManager;
    Boolean adsRemoved;
    /**
     * Parent passed to onCreateView. Its id is the target of each replace transaction from a tap
     * or a delete.
     */
    private ViewGroup container;
    /**
     * Parallel arrays of equal length. results[i] is the text at row i, bookIds[i] is the book
     * number as an unpadded decimal string, and chapters[i] and verses[i] are its position.
     * bookmarkKeys is scratch space for the loaders.
     */
    String[] bookNames, bookmarkKeys, results, bookIds;
    Integer[] chapters, verses;
    /**
     * Assigned and closed inside queryMarkers.
     */
    Cursor cursor;

    /**
     * Enables the options menu, which is where the mode spinner is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    /**
     * Reads preferences and book names, records this screen in the "tfragment" list, and loads
     * bookmarks before the list adapter is made.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(getActivity());
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        version = preferences.getString("versaob", getString(R.string.versaob));
        preferencesEditor = preferences.edit();
        // queryMarkers indexes this array by book number minus one.
        bookNames = BookUtils.getBookNames(version, getActivity());
        this.container = container;

        //tfragment
        int size = preferences.getInt("tfragment_size", 0);
        // Appends this class name to a counter-indexed list in preferences. With "tfragment_size"
        // at 3, it writes "tfragment_3" and stores a size of 4, so each view creation adds one
        // entry.
        preferencesEditor.putString("tfragment_" + size, getClass().getSimpleName().toString());
        preferencesEditor.putInt("tfragment_size", size + 1);
        preferencesEditor.commit();

        adsRemoved = preferences.getBoolean("compra_noads", false);

        // results must be filled before onActivityCreated(Bundle) builds the list adapter from it. mode 0 marks
        // the list as bookmarks for the long-click handler.
        loadBookmarks();
        mode = 0;

        // The editor dialog saves labels under these same keys. A detach and attach re-runs this
        // method, which is how renamed labels reach the spinner.
        markerAmarelo = preferences.getString("MarkerAmarelo", getString(R.string.amarelo));
        markerVermelho = preferences.getString("MarkerVermelho", getString(R.string.vermelho));
        markerVerde = preferences.getString("MarkerVerde", getString(R.string.verde));
        markerAzul = preferences.getString("MarkerAzul", getString(R.string.azul));
        markerLaranja = preferences.getString("MarkerLaranja", getString(R.string.laranja));
        markerRosa = preferences.getString("MarkerRosa", getString(R.string.rosa));
        markerRoxo = preferences.getString("MarkerRoxo", getString(R.string.roxo));

        // ListFragment's default view supplies the ListView that getListView returns in
        // onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Makes two passes over all preferences. The first counts the keys containing "bookmark_", and
     * the second copies them with zero-padded numbers so a plain string sort gives numeric order.
     * For example, "bookmark_2_10_5" becomes "bookmark_002_010_005", which sorts after
     * "bookmark_002_009_020". Without padding, "10" would come before "9". Each matching key needs
     * three integer fields after its first underscore, or Integer.valueOf throws.
     */
    public void loadBookmarks() {

        Integer conta = 0;
        Map<String, ?> prefsMap = preferences.getAll();

        for (String key : prefsMap.keySet()) {
            if (key.contains("bookmark_")) {
                Log.v("MyActivity", "Entrei Book : " + key);
                conta++;
            }
        }

        // With no bookmarks, one placeholder row is made that points at the current reading
        // position ("livro", "cap", "ver"), so tapping it reopens that spot.
        if (conta == 0) {
            results = new String[1];
            bookIds = new String[1];
            chapters = new Integer[1];
            verses = new Integer[1];
            bookIds[0] = String.valueOf(BookUtils.getBookNumber(preferences.getString("livro", "01O")));
            chapters[0] = preferences.getInt("cap", 1);
            verses[0] = preferences.getInt("ver", 1);
            // getString needs an attached fragment. When detached, the placeholder text is left
            // empty instead.
            if (isAdded()) {
                results[0] = getString(R.string.resultado1);
            } else {
                results[0] = "";
            }
        } else {

            bookmarkKeys = new String[conta];
            int index = 0;

            for (String key : prefsMap.keySet()) { //Loop Organizar Bookmarks

                if (key.contains("bookmark_")) {

                    String split[] = key.split("_");
                    // Three digits keep the order only for numbers below 1000. "1000" would sort
                    // before "999".
                    String book = String.format("%03d", Integer.valueOf(split[1]));
                    String chapter = String.format("%03d", Integer.valueOf(split[2]));
                    String verse = String.format("%03d", Integer.valueOf(split[3]));
                    bookmarkKeys[index] = "bookmark_" + book + "_" + chapter + "_" + verse;

                    Log.v("Bookmark: ", key);
                    index++;
                }

            }

            // Because of the padding, this sort orders the entries by book, then chapter, then
            // verse.
            Arrays.sort(bookmarkKeys);

            results = new String[conta];
            bookIds = new String[conta];
            chapters = new Integer[conta];
            verses = new Integer[conta];

            // Converts each sorted key back into numbers for the arrays and into its stored form
            // for the text lookup.
            for (int i = 0; i < conta; i++) { //Loop Results Bookmarks

                String split[] = bookmarkKeys[i].split("_");
                bookIds[i] = Integer.valueOf(split[1]).toString();
                chapters[i] = Integer.valueOf(split[2]);
                verses[i] = Integer.valueOf(split[3]);
                // Integer.valueOf drops the padding, so "bookmark_002_010_005" becomes
                // "bookmark_2_10_5" again. This equals the stored key only if that key was written
                // without leading zeros; otherwise the lookup falls back to "error".
                bookmarkKeys[i] = "bookmark_" + bookIds[i] + "_" + chapters[i] + "_" + verses[i];
                // The value stored under a bookmark key is itself the row text.
                results[i] = preferences.getString(bookmarkKeys[i], "error");

            }

        }

    }

    /**
     * Same two-pass scheme as loadBookmarks, applied to "cores_" keys whose value contains the
     * word cor. Rather than reading text from preferences, it builds an SQL condition and takes
     * the row texts from queryMarkers. Matching uses contains, so a stored value that holds
     * several color words is listed under each of those colors.
     */
    public void loadMarkers(String cor) {

        Integer conta = 0;
        String markerQuery = "";
        Map<String, ?> prefsMap = preferences.getAll();

        for (String key : prefsMap.keySet()) {//Loop Contar Marks
            if (key.contains("cores_") && preferences.getString(key, "error").contains(cor)) {
                Log.v("MyActivity", "Entrei Book : " + key);
                conta++;
            }
        }

        // With no matching marks, the same kind of placeholder row as in loadBookmarks is made,
        // with the R.string.marker1 text.
        if (conta == 0) {
            results = new String[1];
            bookIds = new String[1];
            chapters = new Integer[1];
            verses = new Integer[1];
            bookIds[0] = String.valueOf(BookUtils.getBookNumber(preferences.getString("livro", "01O")));
            chapters[0] = preferences.getInt("cap", 1);
            verses[0] = preferences.getInt("ver", 1);
            if (isAdded()) {
                results[0] = getString(R.string.marker1);
            } else {
                results[0] = "";
            }
        } else {

            bookmarkKeys = new String[conta];
            int index = 0;

            for (String key : prefsMap.keySet()) { //Loop Organizar Marks

                if (key.contains("cores_") && preferences.getString(key, "error").contains(cor)) {

                    String split[] = key.split("_");
                    String book = String.format("%03d", Integer.valueOf(split[1]));
                    String chapter = String.format("%03d", Integer.valueOf(split[2]));
                    String verse = String.format("%03d", Integer.valueOf(split[3]));
                    bookmarkKeys[index] = "cores_" + book + "_" + chapter + "_" + verse;

                    Log.v("Bookmark: ", key);
                    index++;
                }

            }

            Arrays.sort(bookmarkKeys);

            results = new String[conta];
            bookIds = new String[conta];
            chapters = new Integer[conta];
            verses = new Integer[conta];

            for (int i = 0; i < conta; i++) { //Loop Results Marks

                String split[] = bookmarkKeys[i].split("_");
                bookIds[i] = Integer.valueOf(split[1]).toString();
                chapters[i] = Integer.valueOf(split[2]);
                verses[i] = Integer.valueOf(split[3]);
                bookmarkKeys[i] = "cores_" + bookIds[i] + "_" + chapters[i] + "_" + verses[i];

                // Each verse adds the clause "( livro = '<code>' and capitulo = '<c>' and
                // versiculo = '<v>')", and each new clause is put in front of the previous ones
                // with OR. Two marks at chapter 1, verses 1 and 2 give "( ...versiculo = '2') OR (
                // ...versiculo = '1') ". The order of the clauses does not matter because the
                // query sorts its rows.
                if (i == 0) {
                    // BookUtils.getBookCode turns the numeric book back into the code stored in
                    // the livro column.
                    markerQuery = " ( livro = '" + BookUtils.getBookCode(Integer.valueOf(bookIds[i]).intValue())
                            + "' and capitulo = '" + chapters[i] + "' and versiculo = '" + verses[i] + "') ";
                } else {
                    markerQuery = " ( livro = '" + BookUtils.getBookCode(Integer.valueOf(bookIds[i]).intValue())
                            + "' and capitulo = '" + chapters[i] + "' and versiculo = '" + verses[i] + "') OR " + markerQuery;
                }

            }

            // This replaces the results array. Row i now follows the query's ORDER BY on livro,
            // capitulo and versiculo, while bookIds, chapters and verses keep the sorted-key order
            // that taps and long presses use.
            results = queryMarkers(markerQuery, conta);

        }

    }

    /**
     * Returns an array of exactly count slots, each formatted as "<book name> <chapter>: <verse>.
     * <text>". A slot with no matching row stays null. If anything inside the query block throws,
     * the filling stops there and the rest of the array stays null.
     */
    public String[] queryMarkers(String markerSearch, Integer count) {

        String resultadoQuery[] = new String[count];

        databaseHelper = new KjvDatabaseHelper(getActivity());

        //Create the database
        try {

            // An IOException here becomes an Error, which none of the surrounding handlers catch.
            databaseHelper.ensureDatabase();

        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        //Open the database
        try {

            databaseHelper.openDatabase();

        } catch (SQLException sqle) {
            throw sqle;
        }

        try {

            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            Log.v("Bookmark: ", markerSearch);
            // The single column string lists four names, so cursor indexes 0 to 3 are texto,
            // livro, capitulo and versiculo.
            cursor = db.query("bible", new String[]{"texto,livro,capitulo,versiculo"},
                    markerSearch + " ORDER by livro,capitulo,versiculo", null, null, null, null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // The book name index comes from the livro code with every "N" and "O" removed,
                // parsed and reduced by one. A code "01O" becomes "01", which is 1, which is
                // bookNames[0]. The Unicode replacement character in the text is swapped for "à".
                resultadoQuery[i] = bookNames[Integer.valueOf(cursor.getString(1).replace("N", "").replace("O", "")) - 1] + " " + cursor.getString(2) + ": " + cursor.getString(3) + ". " + cursor.getString(0).replace("\uFFFD", "à");
            }

            cursor.close();

        } catch (Exception e) {

        }
        // Runs whether or not the query block threw, because the catch above swallows every
        // Exception.
        databaseHelper.close();

        return resultadoQuery;

    }

    /**
     * Builds the list from the results that onCreateView filled and wires the tap and long-press
     * handlers. Both handlers index the parallel arrays by row position.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setListAdapter(new BookmarkAdapter(getActivity(), R.layout.list_pesquisa, R.id.listview, results));
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);

        // Writes the row's position as the reading position and shows it in MainFragment. For the
        // placeholder row, this reopens the position already stored.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                preferencesEditor.putString("livro", BookUtils.getBookCode(Integer.parseInt(bookIds[position])));

                preferencesEditor.putInt("cap", chapters[position]);
                preferencesEditor.putInt("ver", verses[position]);

                // The commit comes before dataChanged, so the backup request covers the stored
                // values.
                preferencesEditor.commit();
                backupManager.dataChanged();

                // Adding the transaction to the back stack lets the back key return to this list.
                getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(),
                        new MainFragment()).addToBackStack(null).commit();

            }
        });

        // Listen for long clicks
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // mode decides which key family the dialog deletes: "bookmark" for mode 0 and "cores"
            // for modes 1 to 7.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                if (mode == 0) {
                    showDeleteDialog(getString(R.string.bookmark), getString(R.string.ebookmark), "bookmark", bookIds[position], chapters[position], verses[position]);
                }

                if (mode >= 1) {
                    showDeleteDialog(getString(R.string.marker), getString(R.string.emarker), "cores", bookIds[position], chapters[position], verses[position]);
                }

                // Returning true consumes the long press, so the tap handler does not also fire.
                return true;
            }

        });

    }

    /**
     * Asks for confirmation, then deletes the key "<prefix>_<book>_<chapter>_<verse>". The numbers
     * are unpadded, in the same form the loaders rebuild. Removing a key that is absent, as for
     * the placeholder row, leaves preferences unchanged.
     */
    protected void showDeleteDialog(String title, String message, final String prefix, final String book, final int chapter, final int verse) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setTitle(title).setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        preferencesEditor.remove(prefix + "_" + book + "_" + chapter + "_" + verse);
                        preferencesEditor.commit();
                        backupManager.dataChanged();
                        // A new instance reloads its lists from preferences, and its spinner
                        // restores the stored "posicao", so the same mode is shown without the
                        // deleted entry.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(),
                                new BookmarkFragment()).addToBackStack(null).commit();
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            // The dialog is cancelable, and the "no" button only closes it.
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        }).show();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Inflates the bookmark menu and fills the spinner with nine entries. Position 0 is bookmarks,
     * positions 1 to 7 are the colors in the order amarelo, vermelho, verde, azul, laranja, rosa,
     * roxo, and position 8 is label editing. onItemSelected switches on these positions and passes
     * the matching color word, so both lists must keep the same order.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        this.menu = menu;

        // Guarded because getString and the adapter both need an attached activity.
        if (getActivity() != null) {

            inflater.inflate(R.menu.menu_bookmark, menu);

            ArrayList<LabeledNumber> marcadores = new ArrayList<LabeledNumber>();

            marcadores.add(new LabeledNumber(getString(R.string.bookmark),
                    R.color.anotacoes_bible_offline_transparent));
            marcadores.add(new LabeledNumber(markerAmarelo,
                    R.color.anotacoes_bible_offline_amarelo));
            marcadores.add(new LabeledNumber(markerVermelho,
                    R.color.anotacoes_bible_offline_vermelho));
            marcadores.add(new LabeledNumber(markerVerde,
                    R.color.anotacoes_bible_offline_verde));
            marcadores.add(new LabeledNumber(markerAzul,
                    R.color.anotacoes_bible_offline_azul));
            marcadores.add(new LabeledNumber(markerLaranja,
                    R.color.anotacoes_bible_offline_laranja));
            marcadores.add(new LabeledNumber(markerRosa,
                    R.color.anotacoes_bible_offline_rosa));
            marcadores.add(new LabeledNumber(markerRoxo,
                    R.color.anotacoes_bible_offline_roxo));
            marcadores.add(new LabeledNumber(getString(R.string.editmarker),
                    R.color.anotacoes_bible_offline_transparent));

            // The spinner is the action view of the select_bookmark item, not a view in the
            // fragment layout.
            MenuItem item = menu.findItem(R.id.select_bookmark);
            modeSpinner = (Spinner) MenuItemCompat.getActionView(item)
                    .findViewById(R.id.bookmark_mode_spinner);
            ColorMarkerAdapter markerAdapter = new ColorMarkerAdapter(getActivity(),
                    R.layout.spinner_bookmark_layout, R.id.txt, marcadores);
            modeSpinner.setAdapter(markerAdapter);

            modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {

                    // Positions 0 to 7 each follow the same steps. They set mode, store "posicao"
                    // so the next creation reopens this mode, load the arrays, and put a new
                    // adapter over the new results.
                    if (position == 0) {

                        mode = 0;
                        preferencesEditor.putInt("posicao", position);
                        preferencesEditor.commit();

                        loadBookmarks();

                        if (results == null) {
                            results = new String[1];
                            results[0] = getString(R.string.resultado2);
                        }
                        try {
                            setListAdapter(new BookmarkAdapter(getActivity(), R.layout.list_pesquisa, R.id.listview,
                                    results));
                        } catch (Exception e1) {

                        }
                    }

                    // The color word passed to loadMarkers must match what is stored in the
                    // "cores_" values, since matching is a plain contains check.
                    if (position == 1) {

                        mode = 1;
                        preferencesEditor.putInt("posicao", position);
                        preferencesEditor.commit();

                        loadMarkers("amarelo");

                        if (results == null) {
                            results = new String[1];
                            results[0] = getString(R.string.resultado2);
                        }
                        try {
                            setListAdapter(new BookmarkAdapter(getActivity(), R.layout.list_pesquisa, R.id.listview,
                                    results));
                        } catch (Exception e1) {

                        }
                    }
                    if (position == 2) {

                        mode = 2;
                        preferencesEditor.putInt("posicao", position);
                        preferencesEditor.commit();

                        loadMarkers("vermelho");

                        if (results == null) {
                            results = new String[1];
                            results[0] = getString(R.string.resultado2);
                        }
                        try {
                            setListAdapter(new BookmarkAdapter(getActivity(), R.layout.list_pesquisa, R.id.listview,
                                    results));
                        } catch (Exception e1) {

                        }
                    }
                    if (position == 3) {

                        mode = 3;
                        preferencesEditor.putInt("posicao", position);
                        preferencesEditor.commit();

                        loadMarkers("verde");

                        if (results == null) {
                            results = new String[1];
                            results[0] = getString(R.string.resultado2);
                        }
                        try {
                            setListAdapter(new BookmarkAdapter(getActivity(), R.layout.list_pesquisa, R.id.listview,
                                    results));
                        } catch (Exception e1) {

                        }


                    }
                    if (position == 4) {

                        mode = 4;
                        preferencesEditor.putInt("posicao", position);
                        preferencesEditor.commit();

                        loadMarkers("azul");

                        if (results == null) {
                            results = new String[1];
                            results[0] = getString(R.string.resultado2);
                        }
                        try {
                            setListAdapter(new BookmarkAdapter(getActivity(), R.layout.list_pesquisa, R.id.listview,
                                    results));
                        } catch (Exception e1) {

                        }

                    }
                    if (position == 5) {

                        mode = 5;
                        preferencesEditor.putInt("posicao", position);
                        preferencesEditor.commit();

                        loadMarkers("laranja");

                        if (results == null) {
                            results = new String[1];
                            results[0] = getString(R.string.resultado2);
                        }
                        try {
                            setListAdapter(new BookmarkAdapter(getActivity(), R.layout.list_pesquisa, R.id.listview,
                                    results));
                        } catch (Exception e1) {

                        }
                    }
                    if (position == 6) {

                        mode = 6;
                        preferencesEditor.putInt("posicao", position);
                        preferencesEditor.commit();

                        loadMarkers("rosa");

                        if (results == null) {
                            results = new String[1];
                            results[0] = getString(R.string.resultado2);
                        }
                        try {
                            setListAdapter(new BookmarkAdapter(getActivity(), R.layout.list_pesquisa, R.id.listview,
                                    results));
                        } catch (Exception e1) {

                        }
                    }
                    if (position == 7) {

                        mode = 7;
                        preferencesEditor.putInt("posicao", position);
                        preferencesEditor.commit();

                        loadMarkers("roxo");

                        if (results == null) {
                            results = new String[1];
                            results[0] = getString(R.string.resultado2);
                        }
                        try {
                            setListAdapter(new BookmarkAdapter(getActivity(), R.layout.list_pesquisa, R.id.listview,
                                    results));
                        } catch (Exception e1) {

                        }
                    }
                    // The label editor never updates mode or "posicao". The long-press prefix
                    // stays that of the previous mode, and restoring a selection never reopens
                    // this dialog.
                    if (position == 8) {

                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater
                                .inflate(R.layout.editmarker_dialog,
                                        (ViewGroup) getActivity().findViewById(
                                                R.id.layout_root));

                        final EditText editAmarelo = (EditText) layout
                                .findViewById(R.id.editTextAmarelo);
                        final EditText editVermelho = (EditText) layout
                                .findViewById(R.id.editTextVermelho);
                        final EditText editVerde = (EditText) layout
                                .findViewById(R.id.editTextVerde);
                        final EditText editAzul = (EditText) layout
                                .findViewById(R.id.editTextAzul);
                        final EditText editLaranja = (EditText) layout
                                .findViewById(R.id.editTextLaranja);
                        final EditText editRosa = (EditText) layout
                                .findViewById(R.id.editTextRosa);
                        final EditText editRoxo = (EditText) layout
                                .findViewById(R.id.editTextRoxo);

                        // Making Done the keyboard action routes it to editorActionListener, which
                        // saves that one field at once.
                        editAmarelo.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        editVermelho.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        editVerde.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        editAzul.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        editLaranja.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        editRosa.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        editRoxo.setImeOptions(EditorInfo.IME_ACTION_DONE);

                        editAmarelo.setOnEditorActionListener(editorActionListener);
                        editVermelho.setOnEditorActionListener(editorActionListener);
                        editVerde.setOnEditorActionListener(editorActionListener);
                        editAzul.setOnEditorActionListener(editorActionListener);
                        editLaranja.setOnEditorActionListener(editorActionListener);
                        editRosa.setOnEditorActionListener(editorActionListener);
                        editRoxo.setOnEditorActionListener(editorActionListener);

                        Button buttonClose = (Button) layout.findViewById(R.id.buttonClose);
                        Button buttonCancel = (Button) layout.findViewById(R.id.buttonCancel);

                        final TextInputLayout textInputAmarelo = (TextInputLayout) layout.findViewById(R.id.TextInputAmarelo);
                        final TextInputLayout textInputVermelho = (TextInputLayout) layout.findViewById(R.id.TextInputVermelho);
                        final TextInputLayout textInputVerde = (TextInputLayout) layout.findViewById(R.id.TextInputVerde);
                        final TextInputLayout textInputAzul = (TextInputLayout) layout.findViewById(R.id.TextInputAzul);
                        final TextInputLayout textInputLaranja = (TextInputLayout) layout.findViewById(R.id.TextInputLaranja);
                        final TextInputLayout textInputRosa = (TextInputLayout) layout.findViewById(R.id.TextInputRosa);
                        final TextInputLayout textInputRoxo = (TextInputLayout) layout.findViewById(R.id.TextInputRoxo);

                        // Each hint shows the current label, so the user can see what is being
                        // renamed.
                        textInputAmarelo.setHint(getString(R.string.eanotacoes_editar) + " " + markerAmarelo);
                        textInputVermelho.setHint(getString(R.string.eanotacoes_editar) + " " + markerVermelho);
                        textInputVerde.setHint(getString(R.string.eanotacoes_editar) + " " + markerVerde);
                        textInputAzul.setHint(getString(R.string.eanotacoes_editar) + " " + markerAzul);
                        textInputLaranja.setHint(getString(R.string.eanotacoes_editar) + " " + markerLaranja);
                        textInputRosa.setHint(getString(R.string.eanotacoes_editar) + " " + markerRosa);
                        textInputRoxo.setHint(getString(R.string.eanotacoes_editar) + " " + markerRoxo);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setView(layout);

                        final AlertDialog dialog = builder.create();

                        // Close saves only the fields that are not empty, so a blank field keeps
                        // its old label. The detach and attach then re-run onCreateView, which
                        // rereads the labels.
                        buttonClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.cancel();

                                Log.v("MyActivity", " Editor: " + editAmarelo.getText().length());

                                if (editAmarelo.getText().length() > 0) {
                                    preferencesEditor.putString("MarkerAmarelo", editAmarelo.getText().toString());
                                }

                                if (editVermelho.getText().length() > 0) {
                                    preferencesEditor.putString("MarkerVermelho", editVermelho.getText().toString());
                                }

                                if (editVerde.getText().length() > 0) {
                                    preferencesEditor.putString("MarkerVerde", editVerde.getText().toString());
                                }

                                if (editAzul.getText().length() > 0) {
                                    preferencesEditor.putString("MarkerAzul", editAzul.getText().toString());
                                }

                                if (editLaranja.getText().length() > 0) {
                                    preferencesEditor.putString("MarkerLaranja", editLaranja.getText().toString());
                                }
                                if (editRosa.getText().length() > 0) {
                                    preferencesEditor.putString("MarkerRosa", editRosa.getText().toString());
                                }

                                if (editRoxo.getText().length() > 0) {
                                    preferencesEditor.putString("MarkerRoxo", editRoxo.getText().toString());
                                }

                                preferencesEditor.commit();

                                getFragmentManager().beginTransaction().detach(BookmarkFragment.this)
                                        .attach(BookmarkFragment.this).commit();

                            }
                        });

                        // Cancel also detaches and reattaches, so any label already saved with the
                        // keyboard's Done action is still shown.
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.cancel();
                                getFragmentManager().beginTransaction().detach(BookmarkFragment.this)
                                        .attach(BookmarkFragment.this).commit();

                            }
                        });

                        dialog.show();

                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            // Restores the last saved mode. The spinner then reports the selection to its
            // listener, which loads that mode's list.
            final Integer pos = preferences.getInt("posicao", 0);
            modeSpinner.setSelection(pos);


        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the Done action on the seven label fields. A null KeyEvent with any other action is
     * passed back to the system. Otherwise it hides the keyboard, maps the view id to that field's
     * preference key, and commits the text if it is not empty. The fields are not refreshed here;
     * new labels appear after the dialog's Close or Cancel reattaches the fragment.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (event == null && actionId != EditorInfo.IME_ACTION_DONE) {
                return false;  // Let system handle all other null KeyEvents
            }

            Log.v("MyActivity", " Editor: " + v.getText() + " ID: " + v.getId() + " Amarelo: " + R.id.editTextAmarelo);
            //Hide virtual keyboard
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);


            // The default covers an id that matches none of the seven fields, and such text is
            // saved under the yellow label.
            String teclado = "MarkerAmarelo";
            if (v.getId() == R.id.editTextAmarelo) {
                teclado = "MarkerAmarelo";
            }
            if (v.getId() == R.id.editTextVermelho) {
                teclado = "MarkerVermelho";
            }
            if (v.getId() == R.id.editTextVerde) {
                teclado = "MarkerVerde";
            }
            if (v.getId() == R.id.editTextAzul) {
                teclado = "MarkerAzul";
            }
            if (v.getId() == R.id.editTextLaranja) {
                teclado = "MarkerLaranja";
            }
            if (v.getId() == R.id.editTextRosa) {
                teclado = "MarkerRosa";
            }
            if (v.getId() == R.id.editTextRoxo) {
                teclado = "MarkerRoxo";
            }


            if (v.getText().length() > 0) {
                preferencesEditor.putString(teclado, v.getText().toString());
                preferencesEditor.commit();
            }

            // Return true to indicate that the event was consumed
            return true;
        }
    };

    /**
     * Row adapter over the results array. Each row's text is shown with everything before its
     * first "." in bold, so "<book name> 1: 3. <text>" renders "<book name> 1: 3" in bold.
     */
    private class BookmarkAdapter extends ArrayAdapter<String> {
        String[] items;
        LayoutInflater inflater;

        public BookmarkAdapter(Context context, int layoutResourceId,
                               int textViewResourceId, String[] items) {
            super(context, layoutResourceId, textViewResourceId, items);
            this.items = items;
            // The inflater comes from the enclosing fragment's activity, so the adapter must be
            // built while the fragment is attached.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so a new row view is inflated for every call.
            View view = inflater.inflate(R.layout.list_pesquisa, null, false);
            TextView textview = (TextView) view.findViewById(R.id.listview);
            textview.setText(items[position]);

            Spannable wordtoSpan = new SpannableString(textview.getText().toString()); //Convert TextView String a Spannable so it can be edited

            try {
                // When the text has no ".", indexOf returns -1 and setSpan throws. The catch then
                // leaves that row plain, and a null slot from queryMarkers ends up the same way as
                // an empty row.
                wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, textview.getText().toString().indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //Set the text before the first dot bold
            } catch (Exception e) {

            }

            textview.setText(wordtoSpan);

            return view;
        }

    }


}
