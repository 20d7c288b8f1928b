/*
 * Runs a verse search over the bible table and shows the hits as a list, with the search words in
 * red and each reference in bold. onCreateView reads the saved options and, when the realpesq flag
 * is set, starts SearchTask. SearchTask builds a LIKE filter from the saved textpesq string, runs
 * it on a background thread and fills four parallel arrays; onPostExecute binds them to
 * ResultAdapter. Tapping a row stores its book code, chapter and verse in the Options preferences
 * and puts MainFragment in the same container. Pause, stop and destroy all cancel the task.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments2;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;

import java.io.IOException;
import java.text.Normalizer;

public class SearchFragment2 extends ListFragment {

    Context context;
    Cursor cursor;
    /**
     * results, books, chapters and verses are parallel: index i of each describes list row i, so
     * the click handlers read the chosen row's location by position.
     */
    Integer[] chapters;
    String[] books;
    Integer[] verses;
    String[] results;
    String[] bookNames;
    KjvDatabaseHelper db;
    /**
     * rowCount is the array length and resultsFound is the number shown in the Snackbar. They
     * differ only when nothing matched: one placeholder row is kept, but 0 is reported.
     */
    Integer rowCount;
    Integer resultsFound;
    String selectedBook;
    Integer searchMode;
    boolean incompleteMatch;
    String version;
    /**
     * Read once in onCreateView. True starts a new search; false lets onActivityCreated reuse
     * results this instance already holds.
     */
    boolean realpesq;
    private SearchTask searchTask;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private android.app.backup.BackupManager backupManager;
    private ViewGroup mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        backupManager = new android.app.backup.BackupManager(getActivity());

        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        editor = prefs.edit();
        mContainer = container;
        // Appends this class name to a list kept in preferences as tfragment_0, tfragment_1 and so
        // on, with tfragment_size as its length. For example, with size 2 it writes tfragment_2
        // and sets the size to 3. These edits stay staged in the editor until its next commit.
        Integer tfrag_size = prefs.getInt("tfragment_size", 0);
        editor.putString("tfragment_" + tfrag_size, getClass().getSimpleName().toString());
        tfrag_size = tfrag_size + 1;
        editor.putInt("tfragment_size", tfrag_size);

        realpesq = prefs.getBoolean("realpesq", false);
        version = prefs.getString("versaob", getString(R.string.versaob));
        incompleteMatch = prefs.getBoolean("switchincompletos", false);

        if (realpesq) {
            // Commits the staged list entry, then starts the search off the main thread.
            editor.commit();
            searchTask = new SearchTask();
            searchTask.execute();

        }
        // ListFragment's default view supplies the ListView that setListAdapter and getListView
        // need later.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (realpesq) {
            // Clearing the flag means a rebuilt view shows the stored results instead of searching
            // again. The false value is only staged; the next commit writes it, such as the one in
            // a row click.
            editor.putBoolean("realpesq", false);
        } else {
            // results is non-null only when this instance has already run a search, so a fresh
            // instance with the flag off shows no adapter.
            if (results != null) {
                ArrayAdapter<String> adapter = new ResultAdapter(getActivity(), R.layout.list_pesquisa, R.id.listview, results);
                setListAdapter(adapter);
                ListView lv = getListView();
                lv.setTextFilterEnabled(true);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Stores the raw book code and numbers of the tapped row and commits them;
                        // dataChanged then asks the backup service to back up the preferences.
                        editor.putString("livro", books[position]);
                        editor.putInt("cap", chapters[position]);
                        editor.putInt("ver", verses[position]);
                        editor.commit();
                        backupManager.dataChanged();

                        // replace uses the container this view was created in, and addToBackStack
                        // lets Back return to these results.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(mContainer.getId(), new MainFragment()).addToBackStack(null).commit();

                    }
                });
            }
        }
    }

    private class ResultAdapter extends ArrayAdapter<String> {

        String[] items;
        LayoutInflater inflater;

        public ResultAdapter(Context context, int resource, int textViewResourceId, String[] resultados) {
            super(context, resource, textViewResourceId, resultados);
            items = resultados;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            convertView = inflater.inflate(R.layout.list_pesquisa, null, false);
            TextView listTxt = (TextView) convertView.findViewById(R.id.listview);
            listTxt.setText(items[position]);

            // Highlights using the raw saved search string rather than the folded SQL form,
            // because highlightMatches does its own case and accent folding.
            Spannable text = highlightMatches(listTxt.getText().toString(), prefs.getString("textpesq", ""), Color.RED);
            // If the row text has no "-", indexOf returns -1 and setSpan throws. The catch then
            // leaves the row with only its red spans.
            try {
                // Bold the verse reference before the "-"
                text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, listTxt.getText().toString().indexOf("-"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {

            }
            listTxt.setText(text);
            return convertView;
        }
    }

    class SearchTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so Back can dismiss it while the query is still running.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.search_dialog));
            dialog.setIndeterminate(false);
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... args) {
            db = new KjvDatabaseHelper(getActivity());
            try {
                // ensureDatabase must succeed before openDatabase. If it throws IOException, the
                // task ends with an Error.
                db.ensureDatabase();
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }

            try {
                db.openDatabase();
            } catch (SQLException sqle) {
                throw sqle;
            }

            String texto;
            String nometabela = "bible";
            // Each single quote is doubled because the text is placed inside single-quoted SQL
            // literals below; for example, d'agua becomes d''agua.
            texto = prefs.getString("textpesq", "").replace("'", "''");
            if (texto.length() > 2) {
                Log.v("Pesquisa ---->", texto.substring(texto.length() - 1, texto.length()));
                Log.v("Pesquisa ---->", texto.substring(0, 1));
                String comparableString = texto.replace("\"", " ");
                Log.v("Pesquisa ---->", comparableString);
            }
            SQLiteDatabase readableDatabase = db.getWritableDatabase();

            String aux = Normalizer.normalize(texto.toLowerCase().trim(), Normalizer.Form.NFD);
            // NFD splits each accented letter into a base letter and a mark, and dropping the
            // marks of ASCII letters folds them. For example, "Coração" becomes "coracao", which
            // lines up with the folded column. Other letters keep their marks (NFC joins them
            // again), so a Cyrillic "мой" stays "мой".
            texto = Normalizer.normalize(aux.replaceAll("(?<=\\p{ASCII})\\p{M}+", ""), Normalizer.Form.NFC);
            // Accent-insensitive word match on the verse text
            String whereClause = "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '" + texto + " %' or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '%-" + texto + " %' or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '% " + texto + "_' or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '% " + texto + " %' or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '% " + texto + "_ %'";
            // The five LIKE patterns match the text as a whole word: at the start of a verse,
            // right after a "-", at the end followed by one character, between spaces, or followed
            // by one character and then a space. With "amor", "o amor." hits the third pattern
            // through '_', and "o amor, e" hits the fifth through " amor, ". For the listed
            // versions, the same patterns run on lower(texto) without the replace chain.
            if (version.contentEquals("niv") || version.contentEquals("kjv_apocrypha") || version.contentEquals("asv") || version.contains("basic_english") || version.contains("darby") || version.contains("douay_rheims") || version.contains("webster") || version.contains("weymouth_nt") || version.contains("web") || version.contains("ylt") || version.contains("russian_synodal_1876") || version.contains("russian_makarij")) {
                whereClause = "  lower(texto) LIKE '" + texto + " %' or lower(texto) LIKE '%-" + texto + " %' or lower(texto) LIKE '% " + texto + "_' or lower(texto) LIKE '% " + texto + " %' or lower(texto) LIKE '% " + texto + "_ %'";
            }

            // The incomplete-match option swaps in a single substring pattern, so "amor" also hits
            // "amores". Its list of plain lower(texto) versions leaves out the two russian_
            // entries, so those versions keep the replace chain here.
            if (incompleteMatch) {
                whereClause = "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '%" + texto + "%'";
                if (version.contentEquals("niv") || version.contentEquals("kjv_apocrypha") || version.contentEquals("asv") || version.contains("basic_english") || version.contains("darby") || version.contains("douay_rheims") || version.contains("webster") || version.contains("weymouth_nt") || version.contains("web") || version.contains("ylt")) {
                    whereClause = "  lower(texto) LIKE '%" + texto + "%'";
                }
            }

            // pconf sets the scope: 0 covers every row, 1 book codes ending in O, 2 codes ending
            // in N, and 3 the single code saved under plivro (default 01O). Rows come back ordered
            // by livro, capitulo and versiculo.
            searchMode = prefs.getInt("pconf", 0);

            Log.v("Pesquisa ----> ", String.valueOf(searchMode));
            Log.v("Pesquisa ---->", whereClause);
            try {
                if (searchMode == 0)
                    cursor = readableDatabase.query(nometabela, new String[]{"livro", "capitulo", "versiculo", "texto"}, " " + whereClause + " order by livro,capitulo,versiculo", null, null, null, null);

                if (searchMode == 1)
                    cursor = readableDatabase.query(nometabela, new String[]{"livro", "capitulo", "versiculo", "texto"}, " (" + whereClause + ") and livro like '%O' order by livro,capitulo,versiculo", null, null, null, null);

                if (searchMode == 2)
                    cursor = readableDatabase.query(nometabela, new String[]{"livro", "capitulo", "versiculo", "texto"}, " (" + whereClause + ") and livro like '%N' order by livro,capitulo,versiculo", null, null, null, null);

                if (searchMode == 3) {
                    selectedBook = prefs.getString("plivro", "01O");
                    cursor = readableDatabase.query(nometabela, new String[]{"livro", "capitulo", "versiculo", "texto"}, " (" + whereClause + ") and livro = '" + selectedBook + "' order by livro,capitulo,versiculo", null, null, null, null);
                }
                Log.v("Pesquisa ---->", whereClause);
                // A task cancelled by pause, stop or destroy skips building the arrays.
                if (!isCancelled()) {
                    // With no match, one placeholder row holds the resultado0 string and points at
                    // the saved livro, cap and ver, so tapping it opens the current position
                    // again.
                    if (cursor.getCount() == 0) {
                        rowCount = 1;
                        resultsFound = 0;
                        results = new String[rowCount];
                        books = new String[rowCount];
                        chapters = new Integer[rowCount];
                        verses = new Integer[rowCount];
                        bookNames = BookUtils.getBookNames(version, context);
                        for (int i = 0; i < rowCount; i++) {
                            cursor.moveToPosition(i);
                            results[i] = getResources().getString(R.string.resultado0);
                            books[i] = prefs.getString("livro", "01O");
                            chapters[i] = prefs.getInt("cap", 1);
                            verses[i] = prefs.getInt("ver", 1);
                        }

                    } else {

                        rowCount = cursor.getCount();
                        resultsFound = rowCount;
                        results = new String[cursor.getCount()];
                        books = new String[cursor.getCount()];
                        chapters = new Integer[cursor.getCount()];
                        verses = new Integer[cursor.getCount()];
                        bookNames = BookUtils.getBookNames(version, context);

                        for (int i = 0; i < rowCount; i++) {
                            cursor.moveToPosition(i);
                            // getBookIndex maps the livro code to an index into the bookNames
                            // array loaded for this version.
                            Integer bookIndex = BookUtils.getBookIndex(cursor.getString(0));
                            String book = bookNames[bookIndex];
                            String vers = cursor.getString(3);
                            String chap = cursor.getString(1);
                            String verseNumber = cursor.getString(2);
                            // Cleans the stored verse: U+FFFD becomes "à" and "{~}" markers are
                            // removed. The lazy match then empties each <n>...</n> pair but keeps
                            // the tags, so "a<n>x</n>b" becomes "a<n></n>b".
                            vers = vers.replace("\uFFFD", "à");
                            vers = vers.replace("{~}","");
                            vers = vers.replaceAll("(?<=<n>).*?(?=</n>)", "");
                            // Html.fromHtml turns the rest into styled text, and concatenating it
                            // keeps only its characters. This gives rows shaped like book name,
                            // "3.16 - ", then the verse; getView bolds everything before the first
                            // "-".
                            results[i] = book + " " + chap + "." + verseNumber + " - " + Html.fromHtml(vers);
                            // books keeps the raw livro code rather than the display name, because
                            // the click handlers store the code.
                            books[i] = cursor.getString(0);
                            chapters[i] = Integer.valueOf(cursor.getString(1));
                            verses[i] = Integer.valueOf(cursor.getString(2));
                        }
                    }

                    cursor.close();
                    db.close();
                }
            } catch (Exception exc) {

            }
            // onPostExecute only passes this string to super.
            return "Done!";
        }

        /**
         * Runs on the main thread only for a task that was not cancelled. It binds the same
         * adapter and click handler as onActivityCreated, dismisses the dialog and formats the
         * resultsfound string with resultsFound.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                ArrayAdapter<String> adapter = new ResultAdapter(getActivity(), R.layout.list_pesquisa, R.id.listview, results);
                setListAdapter(adapter);
                ListView lv = getListView();
                lv.setTextFilterEnabled(true);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        editor.putString("livro", books[position]);
                        editor.putInt("cap", chapters[position]);
                        editor.putInt("ver", verses[position]);
                        editor.commit();
                        backupManager.dataChanged();

                        getActivity().getSupportFragmentManager().beginTransaction().replace(mContainer.getId(), new MainFragment()).addToBackStack(null).commit();

                    }
                });
                dialog.dismiss();
                Snackbar.make(getView(), String.format(getString(R.string.resultsfound), resultsFound), Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Searches case- and accent-folded copies but sets the spans on the original text, using the
     * length of the raw search string. The positions line up as long as folding keeps lengths, as
     * with precomposed Latin letters, where NFD plus mark removal leaves one letter each. Matches
     * do not overlap: "amor" in "o amor e amor" gets spans 2..6 and 9..13.
     */
    private Spannable highlightMatches(String fullText, String textToHighlight, int color) {
        Spannable text = new SpannableString(fullText);
        int start = 0;
        fullText = stripAccents(fullText.toLowerCase());
        String needle = stripAccents(textToHighlight.toLowerCase());
        while ((start = fullText.indexOf(needle, start)) >= 0) {
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            text.setSpan(span, start, start + textToHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start += textToHighlight.length();
        }
        return text;
    }

    /**
     * After NFD, removes every character in the Combining Diacritical Marks block, so "ç" becomes
     * "c". Unlike the SQL-side folding, this also strips marks from non-Latin letters such as й.
     */
    private String stripAccents(String fullText) {
        String aux = Normalizer.normalize(fullText, Normalizer.Form.NFD);
        return aux.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }

    @Override
    public void onDestroy() {
        // Closes the helper and cancels any running search before the fragment goes away.
        if (db != null)
            db.close();
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels the search and closes the helper the task opened.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if (db != null)
            db.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the background thread. A cancelled AsyncTask never calls
        // onPostExecute, so the list is not filled.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }
}
