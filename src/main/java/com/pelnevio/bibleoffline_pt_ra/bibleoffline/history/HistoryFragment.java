/*
 * Shows the reading history stored as a JSON array under the "history" preference and opens a
 * chosen entry in MainFragment. onCreateView loads preferences and localized book names, then
 * loadHistory parses each entry into four parallel arrays indexed by list position.
 * onActivityCreated binds displayLabels to the list, and the click handler reads the same index
 * from bookCodes, chapterNumbers and verseNumbers. The erase menu item overwrites the stored
 * history with blank entries and offers an undo that writes the previous JSON back. Both paths
 * reload the arrays and install a new adapter.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.history;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ListFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

public class HistoryFragment extends ListFragment {
	/**
	 * Instance method that builds a separate HistoryFragment and stores text under the
	 * "HISTORY_FRAGMENT" argument key; the instance it is called on is not changed.
	 */
	public HistoryFragment newInstance(String text) {
		// cria o fragment
		HistoryFragment hf = new HistoryFragment();
		// define parâmetros
		Bundle args = new Bundle();
		args.putString("HISTORY_FRAGMENT", text);
		hf.setArguments(args);

		// pronto, retorna
		return hf;
	}

	/**
	 * displayLabels, bookCodes, chapterNumbers and verseNumbers are parallel arrays of equal
	 * length, one slot per history entry, and loadHistory rebuilds all four together.
	 */
	String[] displayLabels;
	String[] bookCodes;
	Integer[] chapterNumbers;
	Integer[] verseNumbers;
	ListView listView;
	String[] historyItems;
	String[] localizedBookNames;
	ArrayAdapter<String> adapter;
	/**
	 * historyJson holds the raw preference string last read by loadHistory; backupHistory keeps a
	 * copy of it when history is erased, so the undo action can restore it.
	 */
	String historyJson;
	String backupHistory;
	String bibleVersion;
	int historyCount;
	Boolean adsRemoved;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager backupManager;
	private Context context;
	private ViewGroup container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Keeps this instance across configuration changes, so the parsed arrays and the adapter
		// survive an activity recreation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		backupManager = new BackupManager(getActivity());
		// prepara as preferencias
		preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		context = getActivity();
		
		// seta container global
		this.container = container;

		//Registra fragment aberto
		int tfragment_size = preferences.getInt("tfragment_size", 0);
		// Appends this class name to a counted list of opened fragments in preferences: with
		// tfragment_size 3 it writes "tfragment_3" = "HistoryFragment" and raises the size to 4.
		preferencesEditor.putString("tfragment_" + tfragment_size, this.getClass().getSimpleName().toString());
		preferencesEditor.putInt("tfragment_size", tfragment_size + 1);
		preferencesEditor.commit();
		
		adsRemoved = preferences.getBoolean("compra_noads",false);

		// Fallback used when no history is saved: twenty entries, each with four "@"-separated
		// fields, which loadHistory treats as regular entries.
		historyJson = preferences.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]");
		bibleVersion = preferences.getString("versaob",getString(R.string.versaob));
		// Book names for the configured version; a label looks its name up at the index
		// BookUtils.getBookIndex returns for the entry's book code.
		localizedBookNames = BookUtils.getBookNames(bibleVersion, context);

		//ActionBar
		getActivity().setTitle(getString(R.string.history));
		
		// Must run before onActivityCreated, which wraps displayLabels in the list adapter.
		loadHistory();
		
		// ListFragment's default view supplies the ListView that onActivityCreated later fetches
		// with getListView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    private void loadHistory(){
    	
    	try{ //Load history

			// Re-read here rather than taken from onCreateView, so calls made after an erase or
			// undo see the value just committed.
			historyJson = preferences.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]");
			// JSONArray.join keeps each string quoted, as in "\"X@3@16@100\",\"Y@1@2@200\"", so
			// splitting on commas yields quoted items whose quotes are stripped below.
			historyItems = new JSONArray(historyJson).join(",").split(",");
			historyCount = historyItems.length;

			displayLabels = new String[historyCount];
			bookCodes = new String[historyCount];
			chapterNumbers = new Integer[historyCount];
			verseNumbers = new Integer[historyCount];
	
			for(int i = 0; i < historyCount; i++){
				Log.v("History: C", historyItems[i]);
	        	// Fields are book code, chapter, verse and a timestamp in seconds: "X@3@16@100"
	        	// gives book "X", chapter 3, verse 16 and time 100.
	        	String[] itemContent = historyItems[i].replace("\"", "").split("@");
				// Entries with five or more fields, such as those the erase action writes, get an
				// empty label and leave their bookCodes slot null, which the click handler checks.
				if(itemContent.length<5){
					bookCodes[i]= itemContent[0];
					Log.v("History: C", bookCodes[i]);
					chapterNumbers[i]= Integer.valueOf(itemContent[1]);
					Log.v("History: C", chapterNumbers[i].toString());
					verseNumbers[i]= Integer.valueOf(itemContent[2]);
					Log.v("History: C", verseNumbers[i].toString());
					// The label joins the formatted date, the localized book name and
					// chapter.verse, for example "dd-MM-yyyy - <name> 3.16".
					displayLabels[i] = formatDate(Long.parseLong(itemContent[3])) + " - " + localizedBookNames[BookUtils.getBookIndex(bookCodes[i])] + " " + chapterNumbers[i]+ "." + verseNumbers[i];
				} else {
					displayLabels[i] = "";
				}
				Log.v("History: C", displayLabels[i]);
			}
		} catch (Exception e) {
			// Any parse failure ends the whole loop, so every slot after the failing entry keeps
			// its null value.
			Log.v("History: C", e.toString());
		}
    }
    
	private String formatDate(long timestamp) {
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		// The stored value is in seconds and Calendar expects milliseconds, so 60 becomes 60000
		// before the date is rendered as day-month-year.
		cal.setTimeInMillis(timestamp * 1000L);
		return DateFormat.format("dd-MM-yyyy", cal).toString();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter wraps the array built by loadHistory, so after a reload a new adapter is
		// needed rather than a notify on this one.
		adapter = new ArrayAdapter<String>(getActivity(),
		R.layout.list_history, displayLabels);
		setListAdapter(adapter);
		listView = getListView();
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A blank (erased) entry has no verse to open, and nothing is put in the editor.
					if (bookCodes[position] == null) {
						return;
					}
					// The selected reference is committed to the shared "Options" file and the
					// backup service is notified before MainFragment replaces this view in the
					// same container.
					preferencesEditor.putString("livro", bookCodes[position]);
					preferencesEditor.putInt("cap", chapterNumbers[position]);
					preferencesEditor.putInt("ver" , verseNumbers[position]);
					preferencesEditor.commit();
					backupManager.dataChanged();
					
		            //Abre fragment Home (substitui este)
					getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(container.getId(), new MainFragment())
					.addToBackStack(null)
					.commit();
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
        case R.id.erasehistory:
            // Keeps the JSON last loaded, so the undo action can write it back.
            backupHistory = historyJson;
            // Twenty entries with a fifth "@" field; loadHistory turns each into a blank label
            // with no book code, so the list shows empty rows that ignore clicks.
            preferencesEditor.putString("history", "[\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\"]");
        	preferencesEditor.commit();
			
			Snackbar.make(getView(), getString(R.string.erasehistorysnack), Snackbar.LENGTH_LONG)
            .setAction(getString(R.string.undo), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
        			// Restores the saved JSON, then rebuilds the arrays and a fresh adapter,
        			// because loadHistory replaced the array that the old adapter held.
        			preferencesEditor.putString("history", backupHistory);
        			preferencesEditor.commit();
        			loadHistory();
        			adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_history, displayLabels);
        			setListAdapter(adapter);
        			adapter.notifyDataSetChanged();
                }
            })
            .show();
        	
            // Reloads at once, so the list shows the blanked history while the snackbar is still
            // visible.
            loadHistory();
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_history, displayLabels);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
            return true;
		default:
        	return super.onOptionsItemSelected(item);
        }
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
}
