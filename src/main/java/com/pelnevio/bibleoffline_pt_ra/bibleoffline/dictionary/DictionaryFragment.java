/*
 * Shows a dictionary browser: a grid of letter buttons sized to the screen width, and below it a
 * list of entries whose term starts with the chosen letter. On creation it reads settings from the
 * "Options" preferences, builds the letter grid, opens one of two database helpers picked by the
 * saved version string, and lists the first letter's entries. Tapping a letter highlights that
 * button and reloads the list through the same helper. Tapping an entry stores a book, chapter and
 * verse parsed from its description and swaps in MainFragment. The parsed arrays and entry views
 * are fields rebuilt on each load, so entry view ids index into them.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dictionary;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.AssetDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class DictionaryFragment extends Fragment {
	Cursor cursor;
	Integer mode;
	Drawable buttonbg;
	/**
	 * Holds one button per letter, 0-based; each button's view id is its index plus one.
	 */
	Button[] letterButtons;
	TextView[] termViews;
	TextView[] descriptionViews;
	LinearLayout entriesLayout;
	LinearLayout[] entryLayouts;
	KjvDatabaseHelper legacyDb;
	AssetDatabaseHelper sqliteDb;
	String version;
	Integer count;
	/**
	 * The letters come from a string-array resource. The books, terms and descriptions arrays run
	 * parallel, sized by the row count of the last query.
	 */
	String[] letters, books, terms, descriptions;
	/**
	 * These run parallel to books, with one chapter and one verse per entry of the last query.
	 */
	Integer[] chapters, verses;
	View rootView;
	private Context appContext;
	private AdView adView;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager backupManager;
	Boolean adsRemoved;
	/**
	 * This is the container passed to onCreateView; entryClickListener replaces its contents by
	 * id.
	 */
	private ViewGroup parentContainer;
    
    /**
     * Builds a separate fragment carrying the text under the "DICIONARIO_FRAGMENT" argument; being
     * an instance method, it needs an existing instance to be called on.
     */
    public DictionaryFragment newInstance(String text) {

		DictionaryFragment fragment = new DictionaryFragment();

        Bundle args = new Bundle();
        args.putString("DICIONARIO_FRAGMENT", text);
        fragment.setArguments(args);

        return fragment;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		backupManager = new BackupManager(getActivity());
		preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// A mode of 1 keeps the default text colour for entries; any other value forces black
		// text.
		mode = preferences.getInt("modo", 0);
		adsRemoved = preferences.getBoolean("compra_noads", false);
		version = preferences.getString("versaob", getString(R.string.versaob));
		parentContainer = container;
		// Appends this class's simple name to a list kept in preferences: the name goes to slot
		// "tfragment_N", where N is the stored size, then the size grows by one. For example, a
		// size of 3 writes "tfragment_3" and stores 4.
		int fragmentSize = preferences.getInt("tfragment_size", 0);
		preferencesEditor.putString("tfragment_" + fragmentSize, this.getClass().getSimpleName().toString());
		preferencesEditor.putInt("tfragment_size", (fragmentSize + 1));
		preferencesEditor.commit();
		// Only the ad layout holds the adView looked up further down.
		if(!adsRemoved) {
			rootView = inflater.inflate(R.layout.dicionario_fragment, container, false);
		}
		else {
			rootView = inflater.inflate(R.layout.dicionario_fragment_noads, container, false);
		}
		entriesLayout = (LinearLayout)rootView.findViewById(R.id.linearlayoutdic);
		appContext = getActivity().getApplicationContext(); 
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Dividing the screen width in pixels by 80, the fixed button width used below, gives the
		// buttons per row. For example, 480 px gives 6.
		width = width/80;
		letters = getActivity().getResources().getStringArray(R.array.alfa_arrays);
		int buttons = letters.length;
    	// Rounding up leaves room for a partial last row. For example, 26 letters at 6 per row
    	// gives ceil(4.33) = 5 rows, the last holding 2.
    	int rows = (int) Math.ceil((float)buttons/width);
		Log.v("Dicionario: ", String.valueOf(rows));
		Log.v("Dicionario: ", String.valueOf(letters.length));
		TableLayout mTableLayout = (TableLayout) rootView.findViewById(R.id.tableLayout1);
		TableRow[] mTableRows = new TableRow[rows];
    	letterButtons = new Button[letters.length];
    	// Inside each row, j is the 1-based letter number. Row i starts at i*width+1, written here
    	// as (i+1)*width-(width-1).
    	for(int i = 0; i < rows; i++){
    		mTableRows[i] = new TableRow(getActivity());

    		TableLayout.LayoutParams params = new  TableLayout.LayoutParams	(
		    		TableLayout.LayoutParams.FILL_PARENT,
		    		TableLayout.LayoutParams.WRAP_CONTENT);
    		params.setMargins(10,10,10,10);
		    mTableRows[i].setLayoutParams(params); 

    		mTableRows[i].setPadding(1,0,1,0);
    		mTableRows[i].setGravity(Gravity.LEFT);
    		// The last row stops at letters.length instead of a full row, so a partial row does
    		// not run past the array. For example, row 4 at width 6 covers letters 25 and 26.
    		if(i == rows-1) {
    			for(int j = (i+1)*width - (width-1); j <= letters.length; j++) {
        			letterButtons[j-1] = new Button(getActivity());
        			buttonbg = letterButtons[j-1].getBackground();
    				letterButtons[j-1].setText(letters[j-1]);
            		letterButtons[j-1].setLayoutParams(new TableRow.LayoutParams(80, LayoutParams.WRAP_CONTENT));
            		letterButtons[j-1].setTextSize(16);
            		letterButtons[j-1].setPadding(0,0,0,0);
            		letterButtons[j-1].setGravity(Gravity.CENTER);
            		// The 1-based id is how letterClickListener finds the letter again through
            		// letters[id-1], so the two must stay in step.
            		letterButtons[j-1].setId(j);
            		letterButtons[j-1].setOnClickListener(letterClickListener);
            		mTableRows[i].addView(letterButtons[j-1]);
    			}
    		}
    		else{
    			for(int j = (i+1)*width - (width-1); j <= (i+1)*width; j++) {
        			letterButtons[j-1] = new Button(getActivity());
    				letterButtons[j-1].setText(letters[j-1]);
            		letterButtons[j-1].setLayoutParams(new TableRow.LayoutParams(80, LayoutParams.WRAP_CONTENT));
            		letterButtons[j-1].setTextSize(16);
            		letterButtons[j-1].setPadding(0,0,0,0);
            		letterButtons[j-1].setGravity(Gravity.CENTER);
            		letterButtons[j-1].setId(j);
            		letterButtons[j-1].setOnClickListener(letterClickListener);
            		mTableRows[i].addView(letterButtons[j-1]);
    			}
    		}
    		mTableLayout.addView(mTableRows[i], new TableLayout.LayoutParams( 
    		        TableLayout.LayoutParams.MATCH_PARENT,
    		        TableLayout.LayoutParams.WRAP_CONTENT));  
    	}
    	// The listed version strings, and any containing "sqlite", use KjvDatabaseHelper; every
    	// other version uses AssetDatabaseHelper. letterClickListener repeats this exact test, so
    	// both must change together.
    	if(version.contentEquals("portuguese") || version.contentEquals("nvipt") || version.contentEquals("kja") || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga") || version.contains("sqlite")) {
        	legacyDb = new KjvDatabaseHelper(getActivity());
        	try {
        		// ensureDatabase has to succeed before openDatabase. An IOException is turned into
        		// an Error, which aborts creating the view.
        		legacyDb.ensureDatabase();
        	} catch (IOException ioe) {
        		throw new Error("Unable to create database");
        	}

        	try {
        		legacyDb.openDatabase();
        	} catch(SQLException sqle) {
        		throw sqle;
        	}
        	// Position 1 is the first letter, so the first button is marked pressed to match the
        	// list shown.
        	loadEntriesFromLegacyDb(appContext, 1);
        	letterButtons[0].setPressed(true);
    	}
    	else {
    		sqliteDb = new AssetDatabaseHelper(getActivity());
        	try {
        		sqliteDb.ensureDatabase();
        	} catch (IOException ioe) {
        		throw new Error("Unable to create database");
        	}

        	try {
        		sqliteDb.openDatabase();
        	} catch(SQLException sqle) {
        		throw sqle;
        	}
        	loadEntriesFromSqliteDb(appContext, 1);
        	letterButtons[0].setPressed(true);
    	}
		// adView is only looked up when ads are not removed; otherwise it stays null, and the
		// lifecycle methods check for that.
		if(!adsRemoved) {
			adView = (AdView) rootView.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			adView.loadAd(adRequest);
		}
		getActivity().setTitle(getString(R.string.dicionario));
		return rootView;
	}

	private OnClickListener letterClickListener = new OnClickListener() {
		@Override 
		public void onClick(View v) {
			// Only the tapped button stays pressed and every other button is cleared. The tapped
			// button's id minus one is its index.
			for(int i = 0; i < letters.length; i++) {
				if(i==(v.getId())-1) {
					letterButtons[i].setPressed(true);
				}
				else {
					letterButtons[i].setPressed(false);
				}
			}
        	if(version.contentEquals("portuguese") || version.contentEquals("nvipt") || version.contentEquals("kja") || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga") || version.contains("sqlite")) {
            	loadEntriesFromLegacyDb(v.getContext(), v.getId());
        	}
        	else {
        		loadEntriesFromSqliteDb(v.getContext(), v.getId());
        	}
		}	
	};

	/**
	 * Clears the list and queries terms beginning with the 1-based letter position, in ascending
	 * order. It fills the parallel arrays, then adds one vertical block per row: term, description
	 * and divider. Any exception in the body is caught at the end, so the list keeps only the
	 * entries added before it.
	 */
	private void loadEntriesFromLegacyDb (Context context, Integer position) {
		entriesLayout.removeAllViews();
		try {
		    SQLiteDatabase db = legacyDb.getWritableDatabase();
		    Integer bookIndex = 0;
			 // The letter followed by '%' matches every term that starts with that letter.
			 cursor = db.query("dicionario",  			//Nome da tabela
                     new String[] {"termo", "descricao" }, 				//Colunas esperadas
                     "termo like '" + letters[position-1] + "%'",//WHERE
                     null, 									//Valores para os argumentos do WHERE
                     null,		 							//GROUP BY
                     null, 									//HAVING
                     "termo ASC");				//ORDER BY	
            count = cursor.getCount();
            terms = new String[count];
            descriptions = new String[count];
            books = new String[count];
    		chapters = new Integer[count];
    		verses = new Integer[count];

	         for(int i = 0;i<count;i++){
	        	 cursor.moveToPosition(i);
	        	 // BookUtils derives the book name from the description text, not from the term.
	        	 books[i] = BookUtils.getBookName(cursor.getString(1));
		         // Chapter and verse stay at 1 unless the description has a colon. This local
		         // array holds the description split at each colon.
		         String descriptionParts[] = cursor.getString(1).split(":");
		         chapters[i] = 1; verses[i] = 1;
		         if(descriptionParts.length >= 2) {
			         try {
			        	 // The chapter is the last two characters before the first colon, with
			        	 // spaces, commas, ')' and '.' removed. For example, "Sl 23:1" gives "23"
			        	 // → 23, and "Gn 1:5" gives " 1" → 1.
			        	 chapters[i] = Integer.parseInt(descriptionParts[0].substring(Math.max(0, descriptionParts[0].length() - 2), descriptionParts[0].length()).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
			         } catch (NumberFormatException e) {
			        	 chapters[i] = 1;
			        	 System.out.println("NumberFormatException: " + e.getMessage());
			         }
			         // The verse is read from the start of the text after the first colon, taking
			         // 1, 2 or 3 characters by its length. For example, "5" → 5, "10" → 10, and
			         // "15, 17" → "15," → 15. "3 e 4" gives "3 e", which fails to parse and leaves
			         // 1.
			         if(descriptionParts[1].length() <= 1) {
			        	 try {
			        		 verses[i] = Integer.parseInt(descriptionParts[1].substring(0, 1).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
			        	 } catch (NumberFormatException e) {
			        		 verses[i] = 1;
				        	 System.out.println("NumberFormatException: " + e.getMessage());
			        	 }
			         }
			         else if(descriptionParts[1].length() == 2) {
			        	 try {
			        		 verses[i] = Integer.parseInt(descriptionParts[1].substring(0, 2).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
			        	 } catch (NumberFormatException e) {
			        		 verses[i] = 1;
				        	 System.out.println("NumberFormatException: " + e.getMessage());
			        	 }
			         }
			         else {
			        	 try {
			        		 verses[i] = Integer.parseInt(descriptionParts[1].substring(0, 3).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
			        	 } catch (NumberFormatException e) {
			        		 verses[i] = 1;
				        	 System.out.println("NumberFormatException: " + e.getMessage());
			        	 }
			         }
		         }
	        	 terms[i] = cursor.getString(0);
	        	 descriptions[i] = cursor.getString(1);
	         }
	         // The view arrays are reallocated to the new count, replacing those of the previous
	         // letter.
	         entryLayouts = new LinearLayout[count];
	         descriptionViews = new TextView[count];
	         termViews = new TextView[count];
	         for(int j = 0; j < count; j++){
	        	 Log.v("Dicionario ", terms[j]);
				 entryLayouts[j] = new LinearLayout(appContext);
				 entryLayouts[j].setOrientation(LinearLayout.VERTICAL);
				 entryLayouts[j].setPadding(20, 0, 20, 0);
				 entryLayouts[j].setOnClickListener(entryClickListener);
				 // The id is the entry's index into books, chapters and verses, which
				 // entryClickListener reads back.
				 entryLayouts[j].setId(j);
				 
				 termViews[j] = new TextView(appContext);
				 termViews[j].setText(terms[j]);
				 termViews[j].setTextSize(20);
				 termViews[j].setTypeface(Typeface.DEFAULT_BOLD);
				 if(mode != 1){
					 termViews[j].setTextColor(Color.BLACK);
				 }
				 
				 descriptionViews[j] = new TextView(appContext);
				 descriptionViews[j].setText(descriptions[j]);
				 if(mode != 1){
					 descriptionViews[j].setTextColor(Color.BLACK);
				 }
				 
	    		 // Draws a 2-pixel black line across the full width under each entry.
	    		 View rule = new View(appContext);
	             rule.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
	             rule.setBackgroundColor(Color.rgb(0, 0, 0));
	             rule.setPadding(0, 20, 0, 20);
	             
	             entryLayouts[j].addView(termViews[j]);
				 entryLayouts[j].addView(descriptionViews[j]);
				 entryLayouts[j].addView(rule);
				 
				 entriesLayout.addView(entryLayouts[j]);
	         }	
		} catch (Exception ex) { }
	}

	/**
	 * Does the same as loadEntriesFromLegacyDb against the asset database helper; only the query
	 * pattern differs.
	 */
	private void loadEntriesFromSqliteDb (Context context, Integer position) {
		entriesLayout.removeAllViews();
		try {
		    SQLiteDatabase db = sqliteDb.getWritableDatabase();
		    Integer bookIndex = 0;
			 cursor = db.query("dicionario",  			//Nome da tabela
                     new String[] {"termo", "descricao" }, 				//Colunas esperadas
                     "termo like '" + "   " + letters[position-1] + "%'",//WHERE
                     null, 									//Valores para os argumentos do WHERE
                     null,		 							//GROUP BY
                     null, 									//HAVING
                     "termo ASC");				//ORDER BY
            // The logged pattern leaves out the three leading spaces used in the real query.
            Log.v("Dicionario", "termo like '" + letters[position-1] + "%'");
            count = cursor.getCount();
            terms = new String[count];
            descriptions = new String[count];
            books = new String[count];
    		chapters = new Integer[count];
    		verses = new Integer[count];

	         for(int i = 0;i<count;i++){
	        	 cursor.moveToPosition(i);
	        	 books[i] = BookUtils.getBookName(cursor.getString(1));
		         // Chapter and verse follow the same rules as in the legacy loader, defaulting to
		         // 1.
		         String descriptionParts[] = cursor.getString(1).split(":");
		         chapters[i] = 1; verses[i] = 1;
		         if(descriptionParts.length >= 2) {
			         try {
			        	 chapters[i] = Integer.parseInt(descriptionParts[0].substring(Math.max(0, descriptionParts[0].length() - 2), descriptionParts[0].length()).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
			         } catch (NumberFormatException e) {
			        	 chapters[i] = 1;
			        	 System.out.println("NumberFormatException: " + e.getMessage());
			         }
			         if(descriptionParts[1].length() <= 1) {
			        	 try {
			        		 verses[i] = Integer.parseInt(descriptionParts[1].substring(0, 1).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
			        	 } catch (NumberFormatException e) {
			        		 verses[i] = 1;
				        	 System.out.println("NumberFormatException: " + e.getMessage());
			        	 }
			         }
			         else if(descriptionParts[1].length() == 2) {
			        	 try {
			        		 verses[i] = Integer.parseInt(descriptionParts[1].substring(0, 2).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
			        	 } catch (NumberFormatException e) {
			        		 verses[i] = 1;
				        	 System.out.println("NumberFormatException: " + e.getMessage());
			        	 }
			         }
			         else {
			        	 try {
			        		 verses[i] = Integer.parseInt(descriptionParts[1].substring(0, 3).replace(" ", "").replace(",", "").replace(")", "").replace(".", ""));
			        	 } catch (NumberFormatException e) {
			        		 verses[i] = 1;
				        	 System.out.println("NumberFormatException: " + e.getMessage());
			        	 }
			         }
		         }
	        	 terms[i] = cursor.getString(0);
	        	 descriptions[i] = cursor.getString(1);
	         }
	         // Entry views are rebuilt exactly as in the legacy loader, with ids equal to the
	         // array index.
	         entryLayouts = new LinearLayout[count];
	         descriptionViews = new TextView[count];
	         termViews = new TextView[count];
	         for(int j = 0; j < count; j++){
	        	 Log.v("Dicionario ", terms[j]);
				 entryLayouts[j] = new LinearLayout(appContext);
				 entryLayouts[j].setOrientation(LinearLayout.VERTICAL);
				 entryLayouts[j].setPadding(20, 0, 20, 0);
				 entryLayouts[j].setOnClickListener(entryClickListener);
				 entryLayouts[j].setId(j);
				 
				 termViews[j] = new TextView(appContext);
				 termViews[j].setText(terms[j]);
				 termViews[j].setTextSize(20);
				 termViews[j].setTypeface(Typeface.DEFAULT_BOLD);
				 if(mode != 1){
					 termViews[j].setTextColor(Color.BLACK);
				 }
				 
				 descriptionViews[j] = new TextView(appContext);
				 descriptionViews[j].setText(descriptions[j]);
				 if(mode != 1){
					 descriptionViews[j].setTextColor(Color.BLACK);
				 }
				 
	    		 View rule = new View(appContext);
	             rule.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
	             rule.setBackgroundColor(Color.rgb(0, 0, 0));
	             rule.setPadding(0, 20, 0, 20);
	             
	             entryLayouts[j].addView(termViews[j]);
				 entryLayouts[j].addView(descriptionViews[j]);
				 entryLayouts[j].addView(rule);
				 
				 entriesLayout.addView(entryLayouts[j]);
	         }	
		} catch (Exception ex) { }
	}

	/**
	 * Saves the tapped entry's book, chapter and verse as the current reading position, then opens
	 * MainFragment.
	 */
	private OnClickListener entryClickListener = new OnClickListener() {
		@Override 
		public void onClick(View v) {

			// The id was set to the entry's index during the most recent load, so it indexes the
			// arrays from that same load.
			int id = v.getId();
			preferencesEditor.putString("livro", books[id]);
			preferencesEditor.putInt("cap", chapters[id]);
			preferencesEditor.putInt("ver", verses[id]);
			preferencesEditor.commit();
			// Tells the backup service that preference data changed so a backup can be scheduled.
			backupManager.dataChanged();
			// Replacing the container and adding to the back stack lets Back return to this
			// dictionary.
			getActivity().getSupportFragmentManager().beginTransaction().replace(parentContainer.getId(), new MainFragment()).addToBackStack(null).commit();
		}	
	};

	@Override
	public void onDestroy ( ) {
		// At most one helper was created by onCreateView, so each is closed only if non-null.
		if(legacyDb != null) {
			legacyDb.close();
		}
		if(sqliteDb != null) {
			sqliteDb.close();
		}
	    if (adView != null) {
	      adView.destroy();
	    }
	    super.onDestroy();
	}
	 
	@Override
	public void onPause() {
	    // adView is null when ads are removed, so ad pausing and resuming are skipped.
	    if (adView != null) {
	      adView.pause();
	    }
	    super.onPause();
	}

	@Override
	public void onResume() {
	    if (adView != null) {
	      adView.resume();
	    }
	    super.onResume();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	}
	 
	@Override
	public void onStop() {
	    super.onStop();		
		// Closes whichever database helper was opened once the fragment is no longer visible.
		if(legacyDb != null) {
			legacyDb.close();
		}
		if(sqliteDb != null) {
			sqliteDb.close();
		}
	}
}
