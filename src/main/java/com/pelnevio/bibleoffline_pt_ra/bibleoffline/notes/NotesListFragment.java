/*
 * Lists the stored notes as plain strings in a ListFragment and lets the user open, edit or delete
 * them. onCreateView builds sorted parallel arrays the same way the card view does.
 * onActivityCreated binds displayTexts to an ArrayAdapter and wires the list's clicks. A tap
 * writes the note's position to preferences and swaps in MainFragment. A long press opens
 * showNoteDialog, whose save and delete actions write preferences and replace this fragment with a
 * new one so the list reloads.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;

import java.util.Arrays;
import java.util.Map;

public class NotesListFragment extends ListFragment {
    private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private BackupManager backupManager;
    private ViewGroup container;
    /**
     * Set each time the editor dialog opens; the dialog's button listeners read these fields
     * rather than locals.
     */
    EditText noteEditor;
    AlertDialog dialog;
    /**
     * books, chapters, verses and displayTexts are index-aligned with list positions, so a click's
     * position picks the matching note.
     */
    String[] noteKeys, books, displayTexts;
    Integer[] chapters, verses;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
	super.onCreate(savedInstanceState);
	backupManager = new BackupManager(this.getActivity());
    prefs = this.getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
	    prefsEditor = prefs.edit();    
	    
	    Map<String,?> keys = prefs.getAll();
	    
		int noteCount=0;

		// Counts keys containing anotacoes_ anywhere. noteCount sizes the arrays below.
		for(Map.Entry<String,?> entry : keys.entrySet()){

		    if(entry.getKey().contains("anotacoes_") ) {

				noteCount=noteCount+1;

			}
		} 

		//no notes
		if (noteCount == 0) {

    		displayTexts = new String[1];
    		books = new String[1];
    		chapters = new Integer[1];
    		verses = new Integer[1];
    
           	// The placeholder row carries the current reading position, so tapping it just reopens
           	// that position.
           	books[0] = String.valueOf(BookUtils.getBookIndex(prefs.getString("livro", "01O")));
           	chapters[0] = prefs.getInt("cap", 1);
           	verses[0] = prefs.getInt("ver", 1);
            displayTexts[0] = getString(R.string.resultado2);
	} else {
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
 					// Example: anotacoes_2_10_5 becomes anotacoes_002_010_005, so the sort below
 					// orders chapter 10 after chapter 2.
 					noteKeys[i] = "anotacoes_"+String.format("%03d",Integer.valueOf(parts[1]))+"_"+ String.format("%03d",Integer.valueOf(parts[2]))+"_"+String.format("%03d",Integer.valueOf(parts[3]));	
 				} else {
 					// A book-and-chapter key gets verse 000, sorting it before that chapter's
 					// verse notes.
 					noteKeys[i] = "anotacoes_"+String.format("%03d",Integer.valueOf(parts[1]))+"_"+ String.format("%03d",Integer.valueOf(parts[2]))+"_000";
 				}
 			
 		    } catch (Exception e1){ Log.v("Notas 0", e1.toString());}
				
				i=i+1;

			}
		} 
		 
		 try {
			 // Lexicographic sort of the padded keys gives numeric book, chapter, verse order.
			 Arrays.sort(noteKeys);
        
		displayTexts = new String[noteCount];
		books = new String[noteCount];
		chapters = new Integer[noteCount];
		verses = new Integer[noteCount];
		
		int j;
		for (j=0; j<noteCount; j++) {
			Log.v("Notas 05", noteKeys[j].toString()+" "+j);
			String[] parts = noteKeys[j].split("_");
			// Padding is stripped again so the rebuilt key matches how notes are stored. Verse 0
			// marks a note stored with book and chapter only, whose key has no verse part.
			books[j] = Integer.valueOf(parts[1]).toString();
			chapters[j] = Integer.valueOf(parts[2]);
			verses[j] = Integer.valueOf(parts[3]);
			
			// Example: anotacoes_002_010_000 gives book "2", chapter 10, verse 0 and rebuilds as
			// anotacoes_2_10.
			noteKeys[j] = "anotacoes_"+books[j] + "_"+chapters[j]+(verses[j] > 0 ? "_"+verses[j] : "");
			
			// "error" appears if nothing is stored under the rebuilt key.
			displayTexts[j]=prefs.getString(noteKeys[j], "error");
	    
		}
        
		 } catch (Exception e1){ Log.v("Notas 1", e1.toString());}

	}
	
		this.container = container;
        // Records this class's name under tfragment_<n> and raises tfragment_size by one,
        // committed synchronously.
        int tfragment_size = prefs.getInt("tfragment_size", 0);

        prefsEditor.putString("tfragment_" + tfragment_size, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tfragment_size + 1);
        prefsEditor.commit();

	    // Returns ListFragment's default view; the adapter and listeners are attached in
	    // onActivityCreated, once getListView can return the list.
	    return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	
	// Still null if onCreateView's parsing threw before allocating it; one placeholder text is
	// shown then.
	if (displayTexts == null) { 
		displayTexts = new String[1];
		displayTexts[0] = getString(R.string.resultado2);		
	}
	
	try { 
		
		setListAdapter(new ArrayAdapter<String>(this.getActivity(), R.layout.list_pesquisa, displayTexts));

	ListView lv = getListView();
		// Lets the ListView filter its rows from typed text.
		lv.setTextFilterEnabled(true);

	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view,
		        int position, long id) {
		      try {
		    		  // The book number is turned back into a book code for "livro", the form the
		    		  // placeholder branch reads through getBookIndex.
		    		  prefsEditor.putString("livro", BookUtils.getBookCode(Integer.parseInt(books[position])));
					  prefsEditor.putInt("cap", chapters[position]);
					  // A chapter note has verse 0, so it opens at verse 1.
					  prefsEditor.putInt("ver", Math.max(verses[position], 1));
			    
					  prefsEditor.commit();
					  backupManager.dataChanged();
						   
					  // Replaces the view in the container passed to onCreateView and adds the
					  // step to the back stack, so Back returns to the notes list.
					  getActivity().getSupportFragmentManager().beginTransaction().
					  replace(container.getId(), new MainFragment()).
					  addToBackStack(null).
					  commit();
		    	  	  
		      } catch (Exception e) {}
		    }
		  });

	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
			    // Passes the unpadded book string, which showNoteDialog needs to rebuild the
			    // stored key.
			    showNoteDialog(getString(R.string.anotacoes), getString(R.string.eanotacoes), 
			    		books[position], chapters[position], 
			    		verses[position]);	
		return true;
	}
	});
	} catch (Exception e) {}
	
	}

	/**
	 * The key uses the unpadded book string, matching the stored form
	 * anotacoes_<book>_<chapter>_<verse>, or anotacoes_<book>_<chapter> for verse 0.
	 */
	protected void showNoteDialog(String title, String message, final String book, final int chapter, final int verse) {
		// Example: book "1", chapter 3, verse 0 gives anotacoes_1_3; verse 16 gives
		// anotacoes_1_3_16.
		final String noteKey = "anotacoes_" + book+"_"+chapter+(verse > 0 ? "_"+verse : "");
		
		new AlertDialog.Builder(this.getActivity())
		.setMessage(message)
		.setTitle(title)
		.setCancelable(true)
		.setNeutralButton(getString(R.string.eanotacoes_editar), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int which) {

		// Defaults to "" so the editor opens empty when nothing is stored under the key.
		String savedNote = prefs.getString(noteKey, "");

		FragmentActivity context = getActivity();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));

		Button btncancel = (Button) layout.findViewById(R.id.btncancel);
		Button btnsave = (Button) layout.findViewById(R.id.btnsave);
		Button btndelete = (Button) layout.findViewById(R.id.btndelete);
		Button btncopy = (Button) layout.findViewById(R.id.btncopy);

		noteEditor = (EditText) layout.findViewById(R.id.txtanotacoes);
		noteEditor.setText(savedNote);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		// Kept in a field so the button listeners below can cancel it.
		dialog = builder.create();        		         		 

		btncancel.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		    			dialog.cancel();
		            }
		        });

		btnsave.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		    			 
		        		// Saves the edited text under the same key, overwriting any earlier text,
		        		// then asks for a backup.
		        		prefsEditor.putString(noteKey, noteEditor.getText().toString());
		        		prefsEditor.commit();
		        		backupManager.dataChanged();
		        		
		            	dialog.cancel(); 
		            	
		    		 	// A new NotesListFragment is built, so the list is re-read from
		    		 	// preferences and shows the change; it goes on the back stack.
		    		 	getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), new NotesListFragment()).addToBackStack(null).commit();
		            }
		        });

		btndelete.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		        		     
		        		prefsEditor.remove(noteKey);
		        		prefsEditor.commit();
		        		backupManager.dataChanged();
		        		
		        		dialog.cancel();
		        		
		        		getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), new NotesListFragment()).addToBackStack(null).commit();
		            }
		        });

		btncopy.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {

		    		FragmentActivity context = getActivity();
		    		// Copies the editor's current text, including unsaved edits, not the stored
		    		// value.
		    		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
		    		clipboard.setText(noteEditor.getText().toString());
		        }
		        });

		        dialog.show();

		    }
		}).setPositiveButton(getString(R.string.eanotacoes_apagar), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

		        // This button deletes straight away without opening the editor. Unlike the
		        // editor's delete, the reload below is not added to the back stack.
		        prefsEditor.remove(noteKey);
		        prefsEditor.commit();
		        backupManager.dataChanged();
		        
		        getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), new NotesListFragment()).commit();

		    }
		}).setNegativeButton(getString(R.string.eanotacoes_cancelar), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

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
}
