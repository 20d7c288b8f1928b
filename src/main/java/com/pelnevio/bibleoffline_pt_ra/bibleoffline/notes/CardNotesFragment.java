/*
 * Shows the notes stored in the "Options" preferences as a RecyclerView of cards, with a search
 * filter and a delete-all action. onCreateView scans every preference key containing anotacoes_,
 * rewrites each into a zero-padded key so a plain sort orders them, sorts them, then decodes them
 * back into the parallel arrays books, chapters, verses and noteTexts. createItems turns those
 * arrays into NoteItems and keeps the full list in notes. The search view filters that list by
 * text or title and puts it back when collapsed. Delete-all removes the keys and detaches and
 * reattaches the fragment so onCreateView rebuilds from the emptied preferences.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NoteItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.NotesAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CardNotesFragment extends Fragment implements android.support.v7.widget.SearchView.OnQueryTextListener {

    private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private BackupManager backupManager;
    /**
     * Read from "modo" in onCreateView and used only to decide whether the menu icons get a white
     * tint.
     */
    int mode;
    private ViewGroup container;
    private NotesAdapter adapter;
    /**
     * The full, unfiltered list from createItems. Search results only replace the adapter's
     * contents, never this list, so collapsing the search can restore it.
     */
    private List<NoteItem> notes;
    /**
     * noteTexts, books, chapters and verses are index-aligned: index j in each describes the same
     * note, in sorted book, chapter, verse order.
     */
    String[] noteTexts;
    String[] books;
    String[] bookNames;
    Integer[] chapters, verses;
    /**
     * Holds the padded sort keys first, then is overwritten in place with the real stored keys
     * used to read each text.
     */
    String[] noteKeys;
    /**
     * True when a single "no results" text is shown instead of real notes; createItems then gives
     * every item an empty title.
     */
    Boolean placeholders = false;
    String version;

    public static com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNotesFragment newInstance(String notesFragment) {
        com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNotesFragment fragment = new CardNotesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("NOTES_FRAGMENT", notesFragment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
    	backupManager = new BackupManager(this.getActivity());
        prefs = this.getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Falls back to the R.string.versaob resource when no version is saved; bookNames is
        // loaded for that version and indexed by book number in createItems.
        version = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = BookUtils.getBookNames(version, getActivity());
        mode = prefs.getInt("modo", 0);
   	    prefsEditor = prefs.edit();    
   	    
   	    // One snapshot of all preferences, iterated twice, so the counting loop and the filling
   	    // loop see the same keys.
   	    Map<String,?> keys = prefs.getAll();
   	    
   		int noteCount=0;

   		// Counts keys that contain "anotacoes_" anywhere, not only as a prefix. noteCount sizes every
   		// array built below.
   		for(Map.Entry<String,?> entry : keys.entrySet()){

   		    if(entry.getKey().contains("anotacoes_") ) {

   				noteCount=noteCount+1;

   			}
   		} 

   		//no notes
   		if (noteCount == 0) {

    		noteTexts = new String[1];
    		books = new String[1];
    		chapters = new Integer[1];
    		verses = new Integer[1];
    
           	// The placeholder entry carries the current reading position; the saved book code is
           	// turned into a book index by BookUtils.getBookIndex.
           	books[0] = String.valueOf(BookUtils.getBookIndex(prefs.getString("livro", "01O")));
           	chapters[0] = prefs.getInt("cap", 1);
           	verses[0] = prefs.getInt("ver", 1);
            noteTexts[0] = getString(R.string.resultado2);
            
            placeholders = true;
            
    	} else {
    		placeholders = false;
    		noteKeys = new String[noteCount];  
       		 
    		int i=0;
    		 for (Map.Entry<String,?> entry : keys.entrySet()){

    			if(entry.getKey().contains("anotacoes_") ) { 
     				  
     			try {
     				Log.v("Notas 0", entry.getKey().toString());
     				String[] parts = entry.getKey().split("_");
     				Log.v("Notas 0", parts.length+"");
     				// zero-padded so that sorting orders the notes by book, chapter and verse
     				if (parts.length > 3) {
     					// Example: anotacoes_1_3_16 becomes anotacoes_001_003_016. Without
     					// padding, the string "10" would sort before "2".
     					noteKeys[i] = "anotacoes_"+String.format("%03d",Integer.valueOf(parts[1]))+"_"+ String.format("%03d",Integer.valueOf(parts[2]))+"_"+String.format("%03d",Integer.valueOf(parts[3]));	
     				} else {
     					// A key with only book and chapter gets verse 000, which sorts it before the
     					// chapter's verse notes and marks it as a chapter note below.
     					noteKeys[i] = "anotacoes_"+String.format("%03d",Integer.valueOf(parts[1]))+"_"+ String.format("%03d",Integer.valueOf(parts[2]))+"_000";
     				}
     			
     		    } catch (Exception e1){ Log.v("Notas 0", e1.toString());}
    				
    				// i advances outside the try, so each matching key gets its own slot whether
    				// or not it parsed.
    				i=i+1;

    			}
    		} 
    		 
    		 try {
   			 // Lexicographic order of the padded keys matches numeric book, chapter, verse order
   			 // while every number has at most three digits.
   			 Arrays.sort(noteKeys);
            
    		noteTexts = new String[noteCount];
    		books = new String[noteCount];
    		chapters = new Integer[noteCount];
    		verses = new Integer[noteCount];
    		
    		int j;
    		for (j=0; j<noteCount; j++) {
    			Log.v("Notas 05", noteKeys[j].toString()+" "+j);
    			String[] parts = noteKeys[j].split("_");
    			// Integer.valueOf drops the padding again, e.g. 001 back to 1, so the rebuilt key
    			// matches the unpadded form the note is stored under. Verse 0 rebuilds a key
    			// with no verse part.
    			books[j] = Integer.valueOf(parts[1]).toString();
    			chapters[j] = Integer.valueOf(parts[2]);
    			verses[j] = Integer.valueOf(parts[3]);
    			
    			// Example: anotacoes_001_003_000 gives book "1", chapter 3, verse 0 and rebuilds
    			// as anotacoes_1_3.
    			noteKeys[j] = "anotacoes_"+books[j] + "_"+chapters[j]+(verses[j] > 0 ? "_"+verses[j] : "");
    			
    			// "error" is shown if no value is stored under the rebuilt key.
    			noteTexts[j]=prefs.getString(noteKeys[j], "error");
    	    
    		}
            
   		 } catch (Exception e1){ Log.v("Notas 1", e1.toString());}

    	}
    	

   		this.container = container;
        // Appends this class's simple name to a counted list in preferences: it writes
        // tfragment_<n>, raises tfragment_size to n+1, and commits synchronously.
        int tfragment_size = prefs.getInt("tfragment_size", 0);

        prefsEditor.putString("tfragment_" + tfragment_size, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tfragment_size + 1);
        prefsEditor.commit();
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.cardnotesfragment, container,false);
        RecyclerView cardList = (RecyclerView) rootView.findViewById(R.id.cardList);
        cardList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cardList.setLayoutManager(layoutManager);

        // noteTexts is still null if the block above threw before allocating it; a single
        // placeholder text is used then.
        if (noteTexts == null) {
        	placeholders = true;
        	noteTexts = new String[1];
            noteTexts[0] = getString(R.string.resultado2);
        }
        adapter = new NotesAdapter(createItems(noteTexts), getActivity(), this.container);
        cardList.setAdapter(adapter);

        getActivity().setTitle(getString(R.string.anotacoes));
       

        return rootView;
    }
    

    /**
     * Builds one NoteItem per text, index-aligned with books, chapters and verses. A title reads
     * like "<book name> 3:16", or "<book name> 3" for a chapter note, with bookNames indexed
     * directly by the book number. The full list
     * is kept in notes so it can be restored after a search.
     */
    private List<NoteItem> createItems(String[] texts) {
        notes = new ArrayList<>();
        int i=0;
        for (i=0;i<texts.length;i++) {
        NoteItem item = new NoteItem();
        item.text = texts[i];
        if (placeholders) {
            item.title = "";
        } else {
        	// Example: book "43", chapter 3, verse 16 gives bookNames[43] + " 3:16"; a chapter
        	// note with verse 0 gives bookNames[43] + " 3".
        	item.title = bookNames[Integer.valueOf(books[i]).intValue()]+" "+chapters[i]+ (verses[i] > 0 ? ":"+verses[i] : "");
        }
        item.book = Integer.valueOf(books[i]);
        item.chapter = chapters[i];
        item.verse = verses[i];
        notes.add(item);
        }
        return notes;
    }
    
   
   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

   
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_notes, menu);

        if (BookUtils.isDarkMode(mode)) {
            int i = 0;
            Drawable icon;
            while (i < menu.size()) {
                icon = menu.getItem(i).getIcon();
                if (icon != null) {
                    // mutate gives this icon its own state, so the color filter does not spread to
                    // other users of the same drawable.
                    icon.mutate();
                    icon.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                i++;
            }
        }

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // The action view can be null if the menu item has none, so the listener is attached only
        // when it exists.
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search shows the full list again, whatever the last query filtered.
                adapter.replaceItems(notes);
                return true;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.erasenotes:
                confirmDeleteAll();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void confirmDeleteAll() {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.deleteall))
                .setMessage(getString(R.string.deletenotes))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        // Removes exactly the keys the count in onCreateView matches, then commits
                        // once after the loop.
                        Map<String,?> keys = prefs.getAll();
                
                	    for (Map.Entry<String, ?> entry : keys.entrySet()) { 
                	    	if (entry.getKey().contains("anotacoes_")) {
                	    		prefsEditor.remove(entry.getKey());
                	    	}
                	    }
                	    
                	    prefsEditor.commit();
                        // Tells the backup service that preferences changed, so they are included
                        // in the next backup.
                        backupManager.dataChanged();

                        // Detaching and reattaching re-runs onCreateView, which finds no notes and
                        // shows the placeholder.
                        getFragmentManager().beginTransaction().detach(CardNotesFragment.this).attach(CardNotesFragment.this).commit();
                }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full notes list on every change rather than the adapter's current items, so
        // deleting characters widens the results again.
        List<NoteItem> filteredNotes = filterNotes(notes, newText);
        adapter.replaceItems(filteredNotes);
        return true;
    }

    private List<NoteItem> filterNotes(List<NoteItem> notes, String query) {
        // Both sides are lowercased for a case-insensitive match. An empty query matches every
        // note, since contains("") is true.
        final String lowerCaseQuery = query.toLowerCase();

        final List<NoteItem> filteredNotesList = new ArrayList<>();
        for (NoteItem note : notes) {
            final String text = note.getText().toLowerCase();
            final String title = note.getTitle().toLowerCase();
            if (text.contains(lowerCaseQuery) || title.contains(lowerCaseQuery)) {
                filteredNotesList.add(note);
            }
        }
        return filteredNotesList;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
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
