/*
 * Lists hymns whose text contains the search saved under the "textpesq" preference, searching the
 * table named by the "hino" preference, and opens the tapped one. onCreateView logs this fragment
 * in the "tfragment_" preference list and starts ResultsTask. The task fills resultTexts, titles
 * and hymnIds on a worker thread, one index per row. onPostExecute then binds resultTexts to the
 * list on the main thread. A tap writes the chosen table and id back under "hino" and "hinoid" and
 * swaps in HymnFragment.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;

import java.io.IOException;

public class HymnResultsFragment extends ListFragment {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ViewGroup container;
    private BackupManager backupManager;

    KjvDatabaseHelper database;
    Cursor cursor;
    Integer resultCount;
    String[] resultTexts;
    String hinoType;
    String[] titles;
    Integer[] hymnIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        this.container = container;

        // Appends this class's simple name under "tfragment_N", where N is the stored count, then
        // stores N + 1. With a count of 3 it writes "tfragment_3" and sets the count to 4;
        // commit() writes synchronously.
        int tfragment_size = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + tfragment_size, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tfragment_size + 1);
        prefsEditor.commit();

        getActivity().setTitle(getString(R.string.hinarios_menu));

        ResultsTask busca = new ResultsTask();
        busca.execute();

        // The stock ListFragment view is returned at once, and its rows arrive later from
        // onPostExecute.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if(database != null) database.close();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(database != null) database.close();
    }

    /**
     * onPreExecute shows the dialog and onPostExecute binds the rows and dismisses it, both on the
     * main thread. doInBackground queries on a worker thread in between. The returned string is
     * only passed on to super.
     */
    class ResultsTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(Void... params) {

            // A new helper is made on each run. ensureDatabase must succeed before openDatabase,
            // and an IOException there is turned into an Error that ends the worker.
            database = new KjvDatabaseHelper(getActivity());
            try {
                database.ensureDatabase();
            } catch (IOException e) {
                throw new Error("Unable to create database");
            }
            try {
                database.openDatabase();
            } catch (SQLException e) {
                throw e;
            }

            String textpesq = prefs.getString("textpesq", "");
            SQLiteDatabase db = database.getWritableDatabase();
            // Commas, plus signs and spaces become "%" wildcards, so the words must occur in the
            // given order with anything between them. For example "grace, love" becomes
            // "grace%%love", bound as "% grace%%love%".
            String textpesqAux = textpesq;
            textpesqAux = textpesqAux.replace(",", "%");
            textpesqAux = textpesqAux.replace("+", "%");
            textpesqAux = textpesqAux.replace(" ", "%");
            hinoType = prefs.getString("hino", "cc");
            // The queried table is the stored "hino" value, "cc" by default; the search screen
            // writes "cc", "nc", "hcc" or "adv".
            String hinoTable = hinoType;

            // The search text is bound as an argument instead of being concatenated into the SQL.
            // A space is put before the text, so a term at its very start matches too.
            cursor = db.query(hinoTable, new String[]{"id", "titulo", "texto"}, "(' ' || texto) like ? order by id", new String[]{"% " + textpesqAux + "%"}, null, null, null);
            // With no match, one placeholder row is built from the resultado_hino string and
            // linked to the last stored "hinoid" (default 1), so a tap still opens a hymn.
            // moveToPosition on the empty cursor just returns false.
            if (cursor.getCount() == 0) {
                resultCount = 1;
                resultTexts = new String[resultCount];
                titles = new String[resultCount];
                hymnIds = new Integer[resultCount];
                for (int i = 0; i < resultCount; i++) {
                    cursor.moveToPosition(i);
                    resultTexts[i] = getResources().getString(R.string.resultado_hino);
                    titles[i] = hinoTable;
                    hymnIds[i] = prefs.getInt("hinoid", 1);
                }
            } else {
                // Indexes follow the projection, where 0 is id and 1 is titulo, so the list shows
                // titles while titles[] holds the table name. Integer.valueOf throws on an id that
                // is not numeric.
                resultCount = cursor.getCount();
                resultTexts = new String[cursor.getCount()];
                titles = new String[cursor.getCount()];
                hymnIds = new Integer[cursor.getCount()];
                for (int i = 0; i < resultCount; i++) {
                    cursor.moveToPosition(i);
                    resultTexts[i] = cursor.getString(1);
                    titles[i] = hinoTable; 
                    hymnIds[i] = Integer.valueOf(cursor.getString(0));
                }
            }
            // Both are closed before returning. onDestroy() and onStop() close the database again only in case
            // the task did not finish.
            cursor.close();
            database.close();

            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // doInBackground has finished before this runs, so resultTexts is fully filled
                // here.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_pesquisa, resultTexts); // results

                setListAdapter(adapter);

                // Selecting Items
                final ListView lv = getListView();
                lv.setTextFilterEnabled(true);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // hymnIds[position] lines up with the shown row because both arrays were
                        // filled in the same loop. The preferences are committed before the
                        // transaction, and dataChanged() asks for a backup of the changed options.
                        prefsEditor.putString("hino", hinoType);
                        prefsEditor.putInt("hinoid", hymnIds[position]);
                        prefsEditor.commit();
                        backupManager.dataChanged();

                        // Replaces the content of the container given to onCreateView, and the
                        // back stack entry lets Back return to this list.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), new HymnFragment()).addToBackStack(null).commit();
                    }
                });

            } catch (Exception e) {
            }

            // Reached even when binding threw, so the dialog is always dismissed once the task
            // completes.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.search_dialog));
            progressDialog.setIndeterminate(false);
            // Back can dismiss the dialog, but the task keeps running.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

}
