/*
 * Builds and shows a Bible reading plan: the user picks a start book and chapter and a length in
 * months, and every chapter from that point on is split across the plan's days. Plan dates, the
 * start point and per-chapter read flags live in the "Options" SharedPreferences, with the flags
 * kept as one string whose days are separated by ";" and chapters by ",". onCreateView sets up the
 * spinners; on the first open savePlanSelection writes all-unread flags, and on later opens
 * showPlanProgress only fills the date and progress views. loadPlanData then rebuilds the per-day
 * arrays and showDayChecks draws the current day. The action-bar arrows move between days, each
 * checkbox toggles and saves its own flag, and the plan button stores new dates and rebuilds the
 * schedule.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ReadingPlanFragment extends Fragment {

	/**
	 * Shared "Options" store, holding both the plan keys and the reader position keys "livro",
	 * "cap" and "ver" that openBibleListener overwrites.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
    /**
     * dataChanged is called after each commit so the changed preferences are scheduled for backup.
     */
    private BackupManager backupManager;
	private AdView adView;
	private Context context;
	Spinner bookSpinner;
	Spinner monthSpinner;
	Spinner chapterSpinner;
	ArrayAdapter<Integer> chapterAdapter;
	String versionName;
	View rootView;
	/**
	 * One checkbox per chapter of the day on screen, and each box's view id equals its index here.
	 */
	CheckBox[] dayCheckBoxes;
	LinearLayout checkboxContainer;
	/**
	 * Spinner positions recorded by the listeners and read by planButtonListener; chapterIndex is
	 * 0-based, so the stored chapter is chapterIndex + 1.
	 */
	Integer bookIndex;
	Integer chapterIndex;
	Integer monthIndex;
	private Menu menu;
	MenuItem dataMenuItem;
	/**
	 * True until BookSelectedListener receives its first callback, so that callback can be told
	 * apart from a real user pick.
	 */
	Boolean initializing;
	Boolean ready;
	String bookCode;
	Integer chapter;
	Integer verse;
	/**
	 * Used as the text size of every plan checkbox.
	 */
	Float fontSize;
	Integer newsState;
	/**
	 * Passed to BookUtils.isDarkMode to decide whether menu icons are tinted white.
	 */
	Integer mode;
	String[] bookNames;
    TextView dayLabel;
    /**
     * 0-based index into the day arrays; the menu label shows currentDay + 1.
     */
    Integer currentDay;
	Boolean adsPurchased;
	Boolean configFirst;
	/**
	 * Parallel arrays with one entry per plan day: comma lists of chapter numbers, book codes and
	 * "0"/"1" read flags, in matching order within each day.
	 */
	String[] dayChapters;
	String[] dayBooks;
	String[] daySelections;
	KjvDatabaseHelper dbHelper;
	private ViewGroup container;
	/**
	 * Day count the menu arrows wrap at; loadPlanData keeps it at least as large as currentDay.
	 */
	Integer totalDays;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
        backupManager = new BackupManager(getActivity());
	    // Every plan value below is read from this file, so it must be set before any helper
	    // method runs.
	    prefs = getActivity().getSharedPreferences("Options",android.content.Context.MODE_PRIVATE);
	    prefsEditor = prefs.edit();
	    int defaultSize=0;
		initializing = true;
		ready = true;
		//Initial Book
		bookCode = prefs.getString("livro", "01O");
		chapter = prefs.getInt("cap", 1);
		verse = prefs.getInt("ver", 1);
		fontSize = prefs.getFloat("fonte", (float) 18.0);
		mode = prefs.getInt("modo", 0);
		newsState = prefs.getInt("news214", 0);
	    adsPurchased = prefs.getBoolean("compra_noads", false);
	    versionName = prefs.getString("versaob", getString(R.string.versaob));
	    configFirst = prefs.getBoolean("config_first", false);
	    this.container=container;

        // Appends this class's simple name to a numbered list of keys: with "tfragment_size" at 3
        // it writes "tfragment_3" and stores 4.
        int devo_fragtamanho = prefs.getInt("tfragment_size",defaultSize);
        prefsEditor.putString("tfragment_" + devo_fragtamanho, this.getClass().getSimpleName().toString());
        devo_fragtamanho++;
        prefsEditor.putInt("tfragment_size", devo_fragtamanho);
        prefsEditor.commit();


	    // The noads layout is used once the purchase flag is set; only the other branch later
	    // looks up and loads the adView.
	    if (adsPurchased==false) {
		    rootView = inflater
		    		.inflate(R.layout.plano_fragment, container, false);
			
	    } else {
		    rootView = inflater
		    		.inflate(R.layout.plano_fragment_noads, container, false);
	    }

		
		// The database must be ready before the spinners and schedule are built, because
		// populateChapterSpinner and the schedule builders query its "bible" table; failure to
		// create it aborts with an Error.
		dbHelper = new KjvDatabaseHelper(getActivity());
		
		try {
			dbHelper.ensureDatabase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		
		try {
			dbHelper.openDatabase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		

		
		//SPINNER LIVRO PLANOS
		int spinner_dd_item = Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ? R.layout.simple_2_spinner_item : android.R.layout.simple_spinner_item;
		// Devices at or below GINGERBREAD_MR1 use the app's own spinner item layout, newer ones
		// the platform default.
		bookSpinner = (Spinner) rootView.findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				 BookUtils.getBookArrayResource(versionName), spinner_dd_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bookSpinner.setAdapter(adapter);
		bookSpinner.setOnItemSelectedListener(new BookSelectedListener());
		String plano_livro =  prefs.getString("plano_livro", "01O");
		Log.i("Planos", "Transaction status: ----->" + plano_livro);
		// Restores the saved start book. The spinner reports this initial selection through
		// BookSelectedListener, which only records it while initializing is true, so the saved
		// chapter chosen below is kept.
		bookSpinner.setSelection(BookUtils.getBookIndex(plano_livro));
		//SPINNER TEMPO PLANOS MONTH
		monthSpinner = (Spinner) rootView.findViewById(R.id.spinner3);
		ArrayAdapter<CharSequence> tempoAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.tempo, spinner_dd_item);
		tempoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthSpinner.setAdapter(tempoAdapter);
		monthSpinner.setOnItemSelectedListener(new MonthSelectedListener());
		Integer plano_month =  prefs.getInt("plano_month", 12);
		// Month rows run from 12 months downward: a saved length of 12 selects row 0 and 6 selects
		// row 6. planButtonListener reverses this with 12 - monthIndex.
		monthSpinner.setSelection(12-plano_month);
		
		//SPINNER Cap PLANOS
		populateChapterSpinner(plano_livro);
		Integer plano_cap =  prefs.getInt("plano_cap", 1);

		onPlanRange(plano_livro,plano_cap,plano_month);
		
		//BOTAO PLANOS
		Button btn = (Button) rootView.findViewById(R.id.plano_botao);
		btn.setOnClickListener(planButtonListener);

		
		//GET PLAN SCHEDULE
		Log.v("Planos", String.valueOf(configFirst));
		// config_first is set true just below whatever happens, so the all-"0" flags are written
		// here only on the first open; later opens just refresh the progress views.
		if (configFirst==false) {
		savePlanSelection();
		} else {
			showPlanProgress();
		}
		prefsEditor.putBoolean("config_first", true);
		prefsEditor.commit();
        backupManager.dataChanged();
	
		// loadPlanData sets currentDay from the elapsed days, which is clamped here to the last
		// day once the plan has ended; any exception, such as arrays left unset, leaves the
		// checkbox list undrawn.
		loadPlanData();
		try {
		if(daySelections.length<=currentDay) {
			currentDay=daySelections.length-1;
		}
		showDayChecks(currentDay,dayChapters[currentDay],dayBooks[currentDay],daySelections[currentDay]);
		} catch(Exception e) {
			
		}
		
		//ADS COMPRA
		if (!adsPurchased) {
		adView = (AdView) rootView.findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
		}
		getActivity().setTitle(getString(R.string.plano_menu));

		
		return rootView;
	}

	
	/**
	 * Recomputes the schedule from the saved start book, chapter and dates, filling dayChapters,
	 * dayBooks, daySelections, currentDay and totalDays without writing anything. Read flags come
	 * from the saved "i_plano_r_sel" string; when it still holds the default "0", every day starts
	 * unread.
	 */
	private void loadPlanData() {
			
			// These defaults (start today, end 12 months on) apply until planButtonListener stores
			// explicit dates.
			GregorianCalendar cal = new GregorianCalendar();
			Date dataAtual = cal.getTime();
			cal.setTime(dataAtual);
			
			GregorianCalendar cal2 = new GregorianCalendar();
         	cal2.setTime(dataAtual);
			cal2.add(cal.MONTH, 12);
			
			Integer plano_inicial_dia = prefs.getInt("plano_inicial_dia", cal.get(cal.DAY_OF_MONTH));
			Integer plano_inicial_mes =  prefs.getInt("plano_inicial_mes", cal.get(cal.MONTH));
			Integer plano_inicial_ano =  prefs.getInt("plano_inicial_ano", cal.get(cal.YEAR));
			
			Integer plano_final_dia =  prefs.getInt("plano_final_dia", cal2.get(cal2.DAY_OF_MONTH));
			Integer plano_final_mes =  prefs.getInt("plano_final_mes", cal2.get(cal2.MONTH));
			Integer plano_final_ano =  prefs.getInt("plano_final_ano", cal2.get(cal2.YEAR));
			Integer plano_cap =  prefs.getInt("plano_cap", 1);
			String plano_livro =  prefs.getString("plano_livro", "01O");
			 String plano_r_sel=prefs.getString("i_plano_r_sel","0");
			
			Log.v("Planos", "-----------------> : " + plano_r_sel );
			 
			// Months are stored 0-based as Calendar.MONTH, so a stored 0 prints as 1; these
			// strings are only logged.
			String dataPlanoInicio=plano_inicial_dia + "/" + (plano_inicial_mes+1) + "/" + plano_inicial_ano;
        	String dataPlanoFim= plano_final_dia + "/" + (plano_final_mes+1) + "/" + plano_final_ano;
			Log.v("Planos", "-----------------> : " +dataPlanoInicio + " +++++ " + dataPlanoFim  );
			
		      GregorianCalendar today = new GregorianCalendar();
		      GregorianCalendar endGrCal = new GregorianCalendar();
		      GregorianCalendar startGrCal = new GregorianCalendar();
		      // set() changes only year, month and day, so the start keeps the current time of
		      // day, which the elapsed-day count relies on.
		      startGrCal.set(plano_inicial_ano, plano_inicial_mes, plano_inicial_dia);
		      endGrCal.set(plano_final_ano, plano_final_mes, plano_final_dia);
		    
		      
		      long daysBetween = daysBetween(startGrCal,endGrCal);
		      long daysElapsed = daysBetween(startGrCal,today);
		      
		      // The start carries the current time of day, so daysBetween gives the whole days
		      // elapsed, which is today's 0-based index into the day arrays.
		      currentDay=(int) daysElapsed;
		      totalDays=(int) daysBetween;
		      // Past the plan's end the arrow wrap bound grows so today's index stays reachable.
		      if (currentDay>totalDays) {
		    	  totalDays=currentDay;
		      }
		      
		      
		      try {
		    		SQLiteDatabase db = dbHelper.getWritableDatabase();
		      		// Finds the _id of verse 1 of the start chapter; if no row matches, getInt
		      		// throws and the catch below leaves the arrays unchanged.
		      		Cursor cur = db.query("bible", new String[] {"_id"}, "livro = ? and capitulo = '" + plano_cap + "' and versiculo = '" + 1 +  "'", new String[] {plano_livro}, null, null, null);
	            	cur.moveToPosition(0);
		      
		            Integer startId=cur.getInt(0);
		            cur.close();
			    	// Grouping by book and chapter yields one row per chapter from the start row
			    	// to the end of the table, so the count is the number of chapters to read.
			    	Cursor chapterCursor = db.query("bible", new String[] {"_id,capitulo,livro"}, "_id >= '" + startId + "' group by livro,capitulo" ,null, null, null, null);
			     
			     Integer	totalDias=chapterCursor.getCount();
			     // A plan with more days than chapters is shortened to one chapter per day, since
			     // i becomes 1 and d becomes 0.
			     if  ((int)daysBetween>totalDias) {
			    	 daysBetween=totalDias;
			    	 totalDays=(int)daysBetween;
			     }
		      // i is the truncated chapters-per-day and d the remainder. For 1189 chapters over
		      // 365 days, i = 3, m = 1095 and d = 94: the first 94 days get 4 chapters and the
		      // other 271 get 3, since 376 + 813 = 1189.
		      Float div_i = (float) totalDias/daysBetween;
		      Integer i=div_i.intValue();
            Integer m=i.intValue()*(int) daysBetween;
            Integer d=totalDias-m;
            Integer thisDay=0;
            // When today is past the end the arrays grow to currentDay entries, and the extra
            // entries receive no chapters from the loop.
            if (currentDay>daysBetween) {
	    		  daysBetween =currentDay;	 
            }

	        dayChapters= new String[(int) daysBetween];
            dayBooks= new String[(int) daysBetween];
            // Fresh flags are built only when nothing is saved; a saved string replaces
            // daySelections after the loop.
            if (plano_r_sel.contentEquals("0")) {
            daySelections= new String[(int) daysBetween];
            }
	        int k;
	        // Each day gets i chapters; the first d days get one extra
	        for (int m_=0;m_<chapterCursor.getCount();m_++) {
	        	// The inner loop advances m_ once per chapter given to the day, and the m_-- after
	        	// it cancels the outer loop's m_++, so the cursor moves by exactly that day's
	        	// chapter count.
	        	if (thisDay<d) {
	                for (k=0;k<i.intValue()+1;k++) {
	                    chapterCursor.moveToPosition(m_);
	                    // A day's first chapter starts its strings and later ones are appended
	                    // after a comma, giving for example chapters "1,2,3" with books
	                    // "01O,01O,01O" and flags "0,0,0".
	                    if (k==0) {
	                    	if ((m_)<chapterCursor.getCount() && thisDay<dayChapters.length) {
			        		dayChapters[thisDay] = chapterCursor.getString(1);
			        		dayBooks[thisDay] = chapterCursor.getString(2);
			        		if (plano_r_sel.contentEquals("0")) {
			        		daySelections[thisDay]="0";
			        		}

	                    	}
	                    
	                    } else {
	                    	Log.v("Planos", "plano_r_cap.length = " +  dayChapters.length + "  o:" + thisDay + " Query2:" + chapterCursor.getPosition() + " m:" + m_);
	                    	if ((m_)<chapterCursor.getCount() && thisDay<dayChapters.length) {
			            	dayChapters[thisDay] =dayChapters[thisDay] + "," + chapterCursor.getString(1);
			            	dayBooks[thisDay] =dayBooks[thisDay] + "," + chapterCursor.getString(2);
			            	 if (plano_r_sel.contentEquals("0")) {
				            	 daySelections[thisDay] =daySelections[thisDay]  + ",0";
			            	 }

	                    	}
	                    	
	                    }
	                    m_++;	          
	                }
	                thisDay++;
	        		m_--;
	        	} else {
	        		for (k=0;k<i.intValue();k++) {
	        			if (m_<chapterCursor.getCount()) {
	        			chapterCursor.moveToPosition(m_);
	        			if (k==0) {
			        		if ((m_)<chapterCursor.getCount() && thisDay<dayChapters.length) {
					        	dayChapters[thisDay] = chapterCursor.getString(1);
					        	dayBooks[thisDay] =chapterCursor.getString(2);
					        	 
				        		if (plano_r_sel.contentEquals("0")) {
					        	 daySelections[thisDay] ="0";
				        		}
					        	 
			        		}

			        	} else {
			        		if ((m_)<chapterCursor.getCount() && thisDay<dayChapters.length) {
					        	
					        	dayChapters[thisDay] =dayChapters[thisDay] + "," + chapterCursor.getString(1);
					        	dayBooks[thisDay] =dayBooks[thisDay] + "," + chapterCursor.getString(2);
				        		if (plano_r_sel.contentEquals("0")) {
					        	 daySelections[thisDay] =daySelections[thisDay]  + ",0";
				        		}
			        		}

			        	}
	        			m_++;
	        			} 
	        			
	        		}
					thisDay++;
	            	m_--;
	        	}
	        	
	        }
	        
	        // An empty last day takes the previous day's entry; this indexing needs at least two
	        // days.
	        if (dayChapters[dayChapters.length-1]==null) {
	        	dayChapters[dayChapters.length-1]=dayChapters[dayChapters.length-2];
	        }
	        
	        if (dayBooks[dayBooks.length-1]==null) {
	        	dayBooks[dayBooks.length-1]=dayBooks[dayBooks.length-2];
	        }
	        // Each ";"-separated piece of the saved string is one day's comma list of flags.
	        if (!plano_r_sel.contentEquals("0")) {
	        	daySelections=plano_r_sel.split(";");
	        }

	        if (daySelections[daySelections.length-1]==null) {
	        	daySelections[daySelections.length-1]=daySelections[daySelections.length-2];
	        }
	
	        chapterCursor.close();

		        
		        dbHelper.close();
		        	      

			} catch(Exception e) {
	
			}

		
	}

	/**
	 * Replaces the contents of linearLayout1 with one bold checkbox per chapter in caps, labelled
	 * with the book name BookUtils gives for the matching code in books plus the chapter number. A
	 * box is checked only when its flag in sels is "1", so a flags list shorter than caps leaves
	 * the extra boxes unchecked. A button that opens the day's first chapter is added last.
	 */
	private void showDayChecks(Integer dia,String caps,String books,String sels) {
	
        String[] plano_r_cap=caps.split(",");
        String[] plano_r_livro=books.split(",");
        String[] plano_r_sel=sels.split(",");

        bookNames = BookUtils.getBookNames(versionName, context);


		dayCheckBoxes = new CheckBox[plano_r_cap.length];        
        checkboxContainer = (LinearLayout)rootView.findViewById(R.id.linearLayout1);
        
        // Clearing first keeps days from stacking when the arrows redraw the list.
        checkboxContainer.removeAllViews();
        
		

		for (int i=0;i<plano_r_cap.length;i++) {
			dayCheckBoxes[i]= new CheckBox(getActivity());
			dayCheckBoxes[i].setTextSize(fontSize);
			dayCheckBoxes[i].isFocusable();
			
			dayCheckBoxes[i].setPadding(60, 0, 0, 0);


			// The id is the chapter's position within the day; checkListener uses it to pick the
			// flag to toggle.
			dayCheckBoxes[i].setId(i);
			dayCheckBoxes[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
			dayCheckBoxes[i].setText(bookNames[ BookUtils.getBookIndex( plano_r_livro[i])]  + " " + plano_r_cap[i]);
			dayCheckBoxes[i].setTypeface(null, Typeface.BOLD);
			if (i<plano_r_sel.length && plano_r_sel[i].contentEquals("1")) {
				dayCheckBoxes[i].setChecked(true);
			}
			dayCheckBoxes[i].setOnClickListener(checkListener);

			checkboxContainer.addView(dayCheckBoxes[i]);
		}
		Button botao_biblia = new Button(getActivity());
		botao_biblia.setText(getString(R.string.plano_biblia));
		botao_biblia.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		botao_biblia.setOnClickListener(openBibleListener);
		
		botao_biblia.setGravity(Gravity.CENTER);
		
		checkboxContainer.addView(botao_biblia);
		
        if (chapter==null) {
        	chapter=1;
        } 

	}

	/**
	 * Fills the start, end, duration, elapsed-day and percent views, then splits the chapters
	 * across days exactly as loadPlanData does and saves only the flags, all "0", joined with ";"
	 * into "i_plano_r_sel". The chapter and book lists built here are not stored; loadPlanData
	 * recomputes them.
	 */
	private void savePlanSelection() {


		 	TextView comeca = (TextView)rootView.findViewById(R.id.comeca);
			TextView termina = (TextView)rootView.findViewById(R.id.termina);
			TextView duracao = (TextView)rootView.findViewById(R.id.duracao);
			TextView dia = (TextView)rootView.findViewById(R.id.dia);
			TextView concluido = (TextView)rootView.findViewById(R.id.concluido);
			ProgressBar progresso = (ProgressBar)rootView.findViewById(R.id.progressBar1);
			
			
			GregorianCalendar cal = new GregorianCalendar();
			Date dataAtual = cal.getTime();
			cal.setTime(dataAtual);
			
			GregorianCalendar cal2 = new GregorianCalendar();
         	cal2.setTime(dataAtual);
			cal2.add(cal.MONTH, 12);
			
			Integer plano_inicial_dia = prefs.getInt("plano_inicial_dia", cal.get(cal.DAY_OF_MONTH));
			Integer plano_inicial_mes =  prefs.getInt("plano_inicial_mes", cal.get(cal.MONTH));
			Integer plano_inicial_ano =  prefs.getInt("plano_inicial_ano", cal.get(cal.YEAR));
			
			Integer plano_final_dia =  prefs.getInt("plano_final_dia", cal2.get(cal2.DAY_OF_MONTH));
			Integer plano_final_mes =  prefs.getInt("plano_final_mes", cal2.get(cal2.MONTH));
			Integer plano_final_ano =  prefs.getInt("plano_final_ano", cal2.get(cal2.YEAR));
			Integer plano_cap =  prefs.getInt("plano_cap", 1);
			String plano_livro =  prefs.getString("plano_livro", "01O");
			 
        	String dataPlanoInicio=plano_inicial_dia + "/" + (plano_inicial_mes+1) + "/" + plano_inicial_ano;
        	String dataPlanoFim= plano_final_dia + "/" + (plano_final_mes+1) + "/" + plano_final_ano;
			
		      GregorianCalendar today = new GregorianCalendar();
		      GregorianCalendar endGrCal = new GregorianCalendar();
		      GregorianCalendar startGrCal = new GregorianCalendar();
		      startGrCal.set(plano_inicial_ano, plano_inicial_mes, plano_inicial_dia);
		      endGrCal.set(plano_final_ano, plano_final_mes, plano_final_dia);
		      long daysBetween = daysBetween(startGrCal,endGrCal);
		      long daysElapsed = daysBetween(startGrCal,today);
		      
		      comeca.setText(dataPlanoInicio);
		      termina.setText(dataPlanoFim);
		      duracao.setText(String.valueOf(daysBetween));
		      dia.setText(String.valueOf(daysElapsed));
		      // Integer percentage: 73 elapsed days of a 365-day plan gives 7300 / 365 = 20.
		      progresso.setProgress((int)(daysElapsed*100/daysBetween));
		      concluido.setText(String.valueOf(daysElapsed*100/daysBetween) + "%");
		      //Planos Save Schedule
		      try {
		    		SQLiteDatabase db = dbHelper.getWritableDatabase();
		      Log.v("Planos","livro = '" + plano_livro +  "' and capitulo = '" + plano_cap + "' and versiculo = '" + 1 +  "'");
		    	  
		      	
		      	
		      	Cursor cur = db.query("bible", new String[] {"_id"}, "livro = ? and capitulo = '" + plano_cap + "' and versiculo = '" + 1 +  "'", new String[] {plano_livro}, null, null, null);
            	cur.moveToPosition(0);
		      Integer chapters=10;
            Integer startId=cur.getInt(0);
			    	Cursor chapterCursor = db.query("bible", new String[] {"_id,capitulo,livro"}, "_id >= '" + startId + "' group by livro,capitulo" ,null, null, null, null);
			        Log.v("Planos", "_id >= '" + startId + "' group by livro,capitulo"  );
			     Integer	totalDias=chapterCursor.getCount();
			     Log.v("Planos", "id total:" + String.valueOf(chapterCursor.getCount()));
			     // After shortening to one chapter per day the views are refilled so the duration
			     // and percent match the shorter plan.
			     if  ((int)daysBetween>totalDias) {
			    	 daysBetween=totalDias;
				      duracao.setText(String.valueOf(daysBetween));
				      dia.setText(String.valueOf(daysElapsed));
				      progresso.setProgress((int)(daysElapsed*100/daysBetween));
				      concluido.setText(String.valueOf(daysElapsed*100/daysBetween) + "%");
			     }
		      Float div_i = (float) totalDias/daysBetween;
		      Integer i=div_i.intValue();
             Integer m=i.intValue()*(int) daysBetween;
             Integer d=totalDias-m;
             Integer thisDay=0;
             
             // One flags entry per day, for example "0,0,0" for a three-chapter day.
             String[] plano_r_sel=new String[(int) daysBetween];
             String[] plano_r_cap=new String[(int) daysBetween];
             String[] plano_r_livro=new String[(int) daysBetween];
            
	        int k;
	        String apontamenTo="0";
	        Log.v("Planos", "-----------------> Plano_Sel JOIN T: " + totalDias );
	        Log.v("Planos", "-----------------> Plano_Sel JOIN INT: " + daysBetween );
	        Log.v("Planos", "-----------------> Plano_Sel JOIN I: " + i );
	        Log.v("Planos", "-----------------> Plano_Sel JOIN D: " + d );
	        Log.v("Planos", "-----------------> Plano_Sel JOIN C: " + plano_r_cap.length );
	        // Each day gets i chapters; the first d days get one extra
	        for (int m_=0;m_<chapterCursor.getCount();m_++) {
	        	if (thisDay<d) {
	                for (k=0;k<i.intValue()+1;k++) {
	                    chapterCursor.moveToPosition(m_);
	                    if (k==0) {
	                    	if ((m_)<chapterCursor.getCount() && thisDay<plano_r_cap.length) {

			        		plano_r_cap[thisDay] = chapterCursor.getString(1);
			        		plano_r_livro[thisDay] = chapterCursor.getString(2);
		        		 
			        		plano_r_sel[thisDay]="0";

	                    	}
	                    
	                    } else {
	                    	if ((m_)<chapterCursor.getCount() && thisDay<plano_r_cap.length) {
			            	plano_r_cap[thisDay] =plano_r_cap[thisDay] + "," + chapterCursor.getString(1);
			            	plano_r_livro[thisDay] =plano_r_livro[thisDay] + "," + chapterCursor.getString(2);
				        	 
		        		
				        	 plano_r_sel[thisDay] =plano_r_sel[thisDay]  + ",0";
			            

	                    	}
	                    	
	                    }
	                    // Same cursor stepping as in loadPlanData: m_ moves one row per chapter,
	                    // and the m_-- after the inner loop offsets the outer increment.
	                    m_++;
		          
	                }
	                thisDay++;
	        		m_--;
	        	} else {
	        		for (k=0;k<i.intValue();k++) {
	        			if (m_<chapterCursor.getCount()) {
	        			chapterCursor.moveToPosition(m_);
	        			if (k==0) {
			        		if ((m_)<chapterCursor.getCount() && thisDay<plano_r_cap.length) {

					        	plano_r_cap[thisDay] = chapterCursor.getString(1);
					        	plano_r_livro[thisDay] =chapterCursor.getString(2);
				        	 
				        	 plano_r_sel[thisDay] ="0";
					        	 
			        		}

			        	} else {
			        		if ((m_)<chapterCursor.getCount() && thisDay<plano_r_cap.length) {
					        	
					        	plano_r_cap[thisDay] =plano_r_cap[thisDay] + "," + chapterCursor.getString(1);
					        	plano_r_livro[thisDay] =plano_r_livro[thisDay] + "," + chapterCursor.getString(2);
				       		 
					        	 plano_r_sel[thisDay] =plano_r_sel[thisDay]  + ",0";
			            

			        		}

			        	}
	        			m_++;
	        			} 
	        			
	        		}
					thisDay++;
	            	m_--;
	        	}
	        	
	        }
	        // An empty last day copies the previous one, which needs at least two days.
	        if (plano_r_sel[plano_r_sel.length-1]==null) {
	        	plano_r_sel[plano_r_sel.length-1]=plano_r_sel[plano_r_sel.length-2];
	        }
	        if (plano_r_cap[plano_r_cap.length-1]==null) {
	        	plano_r_cap[plano_r_cap.length-1]=plano_r_cap[plano_r_cap.length-2];
	        }
	        if (plano_r_livro[plano_r_livro.length-1]==null) {
	        	plano_r_livro[plano_r_livro.length-1]=plano_r_livro[plano_r_livro.length-2];
	        }

	        String separador=";";
	       // For three days the saved value looks like "0,0,0;0,0,0;0,0".
	       apontamenTo = TextUtils.join(separador, plano_r_sel);
	       Log.v("Planos", "-----------------> Plano_Sel JOIN: " + apontamenTo  );
	       Log.v("Planos", "-----------------> Plano_Sel RCAP: " + plano_r_cap[0]);
		        prefsEditor.putString("i_plano_r_sel", apontamenTo);
		        prefsEditor.commit();
		        backupManager.dataChanged();
		        
		        	      

			} catch(Exception e) {
	
			}
	}

	/**
	 * Shows start, end, duration, elapsed days and percent for the saved plan without touching the
	 * stored flags; any exception is swallowed and may leave the views partly filled.
	 */
	private void showPlanProgress() {
		
		try {

		 	TextView comeca = (TextView)rootView.findViewById(R.id.comeca);
			TextView termina = (TextView)rootView.findViewById(R.id.termina);
			TextView duracao = (TextView)rootView.findViewById(R.id.duracao);
			TextView dia = (TextView)rootView.findViewById(R.id.dia);
			TextView concluido = (TextView)rootView.findViewById(R.id.concluido);
			ProgressBar progresso = (ProgressBar)rootView.findViewById(R.id.progressBar1);
			
			
			GregorianCalendar cal = new GregorianCalendar();
			Date dataAtual = cal.getTime();
			cal.setTime(dataAtual);
			
			GregorianCalendar cal2 = new GregorianCalendar();
         	cal2.setTime(dataAtual);
			cal2.add(cal.MONTH, 12);
			
			Integer plano_inicial_dia = prefs.getInt("plano_inicial_dia", cal.get(cal.DAY_OF_MONTH));
			Integer plano_inicial_mes =  prefs.getInt("plano_inicial_mes", cal.get(cal.MONTH));
			Integer plano_inicial_ano =  prefs.getInt("plano_inicial_ano", cal.get(cal.YEAR));
			
			Integer plano_final_dia =  prefs.getInt("plano_final_dia", cal2.get(cal2.DAY_OF_MONTH));
			Integer plano_final_mes =  prefs.getInt("plano_final_mes", cal2.get(cal2.MONTH));
			Integer plano_final_ano =  prefs.getInt("plano_final_ano", cal2.get(cal2.YEAR));
			Integer plano_cap =  prefs.getInt("plano_cap", 1);
			String plano_livro =  prefs.getString("plano_livro", "01O");
			 
        	String dataPlanoInicio=plano_inicial_dia + "/" + (plano_inicial_mes+1) + "/" + plano_inicial_ano;
        	String dataPlanoFim= plano_final_dia + "/" + (plano_final_mes+1) + "/" + plano_final_ano;
			
		      GregorianCalendar today = new GregorianCalendar();
		      GregorianCalendar endGrCal = new GregorianCalendar();
		      GregorianCalendar startGrCal = new GregorianCalendar();
		      startGrCal.set(plano_inicial_ano, plano_inicial_mes, plano_inicial_dia);
		      endGrCal.set(plano_final_ano, plano_final_mes, plano_final_dia);
		      long daysBetween = daysBetween(startGrCal,endGrCal);
		      long daysElapsed = daysBetween(startGrCal,today);
		      
		      comeca.setText(dataPlanoInicio);
		      termina.setText(dataPlanoFim);
		      duracao.setText(String.valueOf(daysBetween));
		      dia.setText(String.valueOf(daysElapsed));
		      progresso.setProgress((int)(daysElapsed*100/daysBetween));
		      concluido.setText(String.valueOf(daysElapsed*100/daysBetween) + "%");
		      
		    		SQLiteDatabase db = dbHelper.getWritableDatabase();
		      Log.v("Planos","livro = '" + plano_livro +  "' and capitulo = '" + plano_cap + "' and versiculo = '" + 1 +  "'");
		    	  
		      	
		      	
		      	Cursor cur = db.query("bible", new String[] {"_id"}, "livro = ? and capitulo = '" + plano_cap + "' and versiculo = '" + 1 +  "'", new String[] {plano_livro}, null, null, null);
            cur.moveToPosition(0);
            Integer startId=cur.getInt(0);
			    	Cursor chapterCursor = db.query("bible", new String[] {"_id,capitulo,livro"}, "_id >= '" + startId + "' group by livro,capitulo" ,null, null, null, null);
			        Log.v("Planos", "_id >= '" + startId + "' group by livro,capitulo"  );
			     Integer	totalDias=chapterCursor.getCount();
			     Log.v("Planos", "id total:" + String.valueOf(chapterCursor.getCount()));
			     // Same shortening as savePlanSelection, so the shown duration matches the
			     // schedule loadPlanData builds.
			     if  ((int)daysBetween>totalDias) {
			    	 daysBetween=totalDias;
				      duracao.setText(String.valueOf(daysBetween));
				      dia.setText(String.valueOf(daysElapsed));
				      progresso.setProgress((int)(daysElapsed*100/daysBetween));
				      concluido.setText(String.valueOf(daysElapsed*100/daysBetween) + "%");
			     }
		      Float div_i = (float) totalDias/daysBetween;
		      Integer i=div_i.intValue();
             i=i.intValue()*(int) daysBetween;
             Integer d=totalDias-i;
             

		      
			} catch(Exception e) {
	
			}
	}
	
	private void onPlanRange(String livro, Integer cap, Integer plano_month) {}

	/**
	 * Fills the chapter spinner with 1..n, n being the number of distinct chapters of book livro,
	 * and selects the saved start chapter, so plano_cap 5 selects row 4. Errors are swallowed.
	 */
	private void populateChapterSpinner(String livro) {
		//Spinner Chapter Setup
		try {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Grouping by capitulo gives one row per chapter, so getCount is the chapter count.
		Cursor chapterCursor = db.query("bible", new String[] {"livro","capitulo","versiculo","texto"}, "livro = ? group by capitulo" ,new String[] {livro}, null, null, null);
		
		Integer i,chapters=chapterCursor.getCount();
		
		Integer[] list = new Integer[chapters];
 
		for (i=0; i < chapters; i++) {
		list[i] = i+1;
		}
		int spinner_d_item = Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ? R.layout.simple_2_spinner_item : android.R.layout.simple_spinner_item;

		chapterAdapter = new ArrayAdapter<Integer>(getActivity(),spinner_d_item, list);
		
	    chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    chapterSpinner = (Spinner) rootView.findViewById(R.id.spinner_cap);
	    chapterSpinner.setAdapter(chapterAdapter);
	    chapterSpinner.setOnItemSelectedListener(new ChapterSelectedListener());
	    
		Integer plano_cap =  prefs.getInt("plano_cap", 1);

	    chapterSpinner.setSelection(plano_cap-1);
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Rebuilds the chapter list for a newly picked book like populateChapterSpinner but always
	 * selects chapter 1; it has no try block, so a query error reaches the caller.
	 */
	private void resetChapterSpinner(String livro) {
		//Spinner Chapter Setup
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor chapterCursor = db.query("bible", new String[] {"livro","capitulo","versiculo","texto"}, "livro = ? group by capitulo" ,new String[] {livro}, null, null, null);
		
		Integer i,chapters=chapterCursor.getCount();
		
		Integer[] list = new Integer[chapters];
 
		for (i=0; i < chapters; i++) {
		list[i] = i+1;
		}
		
		int spinner_a_item = Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ? R.layout.simple_2_spinner_item : android.R.layout.simple_spinner_item;
		chapterAdapter = new ArrayAdapter<Integer>(getActivity(),spinner_a_item, list);
		
	    chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    chapterSpinner = (Spinner) rootView.findViewById(R.id.spinner_cap);
	    chapterSpinner.setAdapter(chapterAdapter);
	    chapterSpinner.setOnItemSelectedListener(new ChapterSelectedListener());
	    
		Integer plano_cap =  prefs.getInt("plano_cap", 1);

	    chapterSpinner.setSelection(0);
	}
	/**
	 * Counts how many one-day steps from a copy of startDate are needed to reach or pass endDate,
	 * so a partial day counts as whole: 10:00 on one day to 09:00 two days later gives 2. Returns
	 * 0 when startDate is not before endDate, and the loop runs once per day of the span.
	 */
	public static long daysBetween(Calendar startDate, Calendar endDate) {

        // Working on a clone leaves the caller's calendar unchanged.
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
			date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

	@Override
    public void onDestroy() {
	// Closes the database helper and releases the ad view when the fragment is destroyed.
	if (this.dbHelper != null) {
	this.dbHelper.close();
	}
	if (adView != null) {
		adView.destroy();
	}
	super.onDestroy();
	
	}
    @Override
    public void onResume() {
    	// Resumes the ad view only when one was loaded, which happens only without the no-ads
    	// purchase.
    	if (adView != null) {
            adView.resume();

        }
    	super.onResume();
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.menu = menu;
	    // Inflate menu resource file.
	    inflater.inflate(R.menu.plano_menu, menu);
	    // Find the menu item you want to target.
	    dataMenuItem = menu.findItem(R.id.plano_data);
	    
	    // The plano_data item carries an action view whose TextView shows the current day number.
	    View layout = MenuItemCompat.getActionView(dataMenuItem);
	    dayLabel = (TextView) layout.findViewById(R.id.devotional_data);

        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options",android.content.Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

	    GregorianCalendar cal = new GregorianCalendar();
		Date dataAtual = cal.getTime();
		cal.setTime(dataAtual);
		
		GregorianCalendar cal2 = new GregorianCalendar();
     	cal2.setTime(dataAtual);
		cal2.add(cal.MONTH, 12);
		
		Integer plano_inicial_dia = prefs.getInt("plano_inicial_dia", cal.get(cal.DAY_OF_MONTH));
		Integer plano_inicial_mes =  prefs.getInt("plano_inicial_mes", cal.get(cal.MONTH));
		Integer plano_inicial_ano =  prefs.getInt("plano_inicial_ano", cal.get(cal.YEAR));
		
		Integer plano_final_dia =  prefs.getInt("plano_final_dia", cal2.get(cal2.DAY_OF_MONTH));
		Integer plano_final_mes =  prefs.getInt("plano_final_mes", cal2.get(cal2.MONTH));
		Integer plano_final_ano =  prefs.getInt("plano_final_ano", cal2.get(cal2.YEAR));
		Integer plano_cap =  prefs.getInt("plano_cap", 1);
		String plano_livro =  prefs.getString("plano_livro", "01O");
		 String plano_r_sel = prefs.getString("i_plano_r_sel", "0");
		
		Log.v("Planos", "-----------------> : " + plano_r_sel );
		 
		String dataPlanoInicio=plano_inicial_dia + "/" + (plano_inicial_mes+1) + "/" + plano_inicial_ano;
    	String dataPlanoFim= plano_final_dia + "/" + (plano_final_mes+1) + "/" + plano_final_ano;
		Log.v("Planos", "-----------------> : " +dataPlanoInicio + " +++++ " + dataPlanoFim  );
		
	      GregorianCalendar today = new GregorianCalendar();
	      GregorianCalendar endGrCal = new GregorianCalendar();
	      GregorianCalendar startGrCal = new GregorianCalendar();
	      startGrCal.set(plano_inicial_ano, plano_inicial_mes, plano_inicial_dia);
	      endGrCal.set(plano_final_ano, plano_final_mes, plano_final_dia);
	    
	      
	      long daysBetween = daysBetween(startGrCal,endGrCal);
	      long daysElapsed = daysBetween(startGrCal,today);
	      
	      // Recomputed from the saved start date, so the label shows today's day 1-based: 0
	      // elapsed days shows "1° ".
	      currentDay= (int) daysElapsed;
	     
	      dayLabel.setText(currentDay+1 + "° " + getString(R.string.day));
	    
	    // mutate gives each icon its own drawable state, so the white tint does not spread to
	    // other uses of the same icon resource.
	    if (BookUtils.isDarkMode(mode)){
        	for(int i = 0; i < menu.size(); i++){
        	    Drawable drawable = menu.getItem(i).getIcon();
        	    if(drawable != null) {
        	        drawable.mutate();
        	        drawable.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white), PorterDuff.Mode.SRC_ATOP);
        	    }
        	}

	    }
		} catch (Exception e) {}

	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	    // The arrows wrap: back from day 0 goes to totalDays - 1 and forward from totalDays -
    	    // 1 goes to 0. Both clamp the index to the array length before redrawing, and any
    	    // exception leaves the current list on screen.
    	    switch (item.getItemId()) {
    	    case R.id.plano_voltar:
    	    	try {
    	    	if (currentDay==0) {
    	    		currentDay=totalDays-1;
    	    	} else {
    	    		currentDay=currentDay-1;
    	    	}
    	    	
    	    	// totalDays can exceed the array length after the plan's end, so the index is
    	    	// pulled back to the last day.
    	    	if (currentDay>=daySelections.length) {
    	    	currentDay=daySelections.length-1;
    	    	}
    	  	    dayLabel.setText(currentDay+1  + "° " + getString(R.string.day));
    	    	Log.v("Planos", "-----------------> Plano_Sel VO: " + currentDay);
    	    	Log.v("Planos", "-----------------> Plano_Sel VO: " + daySelections[currentDay]);
    	    	Log.v("Planos", "-----------------> Plano_Sel VO: " + dayBooks[currentDay]);
    	    	Log.v("Planos", "-----------------> Plano_Sel VO: " + dayChapters[currentDay]);
    	    	showDayChecks(currentDay,dayChapters[currentDay],dayBooks[currentDay],daySelections[currentDay]);
    	    	} catch (Exception e) {}
    	    	
    	        return true;
    	    case R.id.plano_avancar:
    	    	try {
    	    	if (currentDay==totalDays-1) {
    	    		currentDay=0;
    	    	} else {
    	    		currentDay=currentDay+1;
    	    	}
    	    	if (currentDay>=dayChapters.length) {
    	    		currentDay=dayChapters.length-1;
    	    	}
    	    	if (daySelections.length<currentDay) {
    	    		currentDay=0;
    	    	}
    	    	
	    	  	  dayLabel.setText(currentDay+1   + "° " + getString(R.string.day));

    	    	Log.v("Planos", "-----------------> Plano_Sel VO: " + daySelections[currentDay] + " - " + dayBooks[currentDay] + " - " + dayChapters[currentDay] );
    	    	showDayChecks(currentDay,dayChapters[currentDay],dayBooks[currentDay],daySelections[currentDay]);
    	    	} catch (Exception e) {}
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
		// The helper is closed whenever the fragment stops; onDestroy closes it again if it is
		// still set.
		if (this.dbHelper != null) {
		this.dbHelper.close();
		}
	}
	@Override
	public void onPause() {
		// Pauses the ad view while the fragment is not in the foreground.
		if (adView != null) {
		    adView.pause();
		}
		super.onPause();
	}
	/**
	 * The first callback, delivered for the spinner's initial selection, only records the
	 * position, keeping the chapter restored by populateChapterSpinner. Later picks reset
	 * chapterIndex to 0 and rebuild the chapter list for the new book.
	 */
	public class BookSelectedListener implements
			AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			Log.v("Planos", "Entrei no Listener LIVRO estado: " + pos);
			if (initializing) {
				initializing = false;
				bookIndex= pos;
			} else {
				chapterIndex= 0;
				bookIndex= pos;
				resetChapterSpinner(BookUtils.getBookCode(pos));
			}
		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}
	
	/**
	 * Only the row is stored; planButtonListener turns it into a length of 12 - monthIndex months.
	 */
	public class MonthSelectedListener implements
			AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			Log.v("Planos", "Entrei no Listener Month estado: " + ready);
			monthIndex = pos;
		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}
	
	/**
	 * Stores the 0-based chapter row that planButtonListener saves as plano_cap.
	 */
	public class ChapterSelectedListener implements
			AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {
			Log.v("Planos", "Entrei no Listener CAP estado: " + pos);
				chapterIndex= pos;
			
		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}
	/**
	 * Writes the current day's first chapter and book to the reader keys with verse 1, then
	 * replaces the fragment container's content with a new MainFragment on the back stack, so Back
	 * returns here.
	 */
	private View.OnClickListener openBibleListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
			String[] plano_r_cap=dayChapters[currentDay].split(",");
	        String[] plano_r_livro=dayBooks[currentDay].split(",");
			
			prefsEditor.putInt("cap", Integer.parseInt( plano_r_cap[0].toString()  ) );
			prefsEditor.putInt("ver", 1);
			prefsEditor.putString("livro",plano_r_livro[0]  );

			prefsEditor.commit();
	        backupManager.dataChanged();
			
			getActivity().getSupportFragmentManager().beginTransaction()
			.replace(container.getId(), new MainFragment())
			.addToBackStack(null).commit();      
			} catch (Exception e) {}

		}
	};
	
	/**
	 * Toggles the read flag of the clicked chapter, whose position is the checkbox's view id, and
	 * rewrites the whole saved flags string.
	 */
	private View.OnClickListener checkListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
			String[] plano_r_sel=daySelections[currentDay].split(",");
			plano_r_sel=daySelections[currentDay].split(",");
	        String[] plano_r_cap=dayChapters[currentDay].split(",");
			// A saved flags list shorter than the day's chapters is padded with "0", so every
			// chapter has a flag to toggle.
			if (plano_r_sel.length<plano_r_cap.length) {
				String[] plano_r_sel2=new String[plano_r_cap.length];
				for (int xx=0;xx<plano_r_cap.length;xx++) {
					if (xx<plano_r_sel.length) {
					plano_r_sel2[xx]=plano_r_sel[xx];
					} else {
					plano_r_sel2[xx]="0";
					}
					
				}
				plano_r_sel=plano_r_sel2;
			}
			// Only the clicked position flips: day "0,1,0" with a click on id 0 becomes "1,1,0".
			for (int ms=0;ms < plano_r_cap.length;ms++ ) {
				if (ms==v.getId()) {
					if (plano_r_sel[ms].contentEquals("0")) {
						plano_r_sel[ms]="1";}
						else {plano_r_sel[ms]="0";}
					} else {
						plano_r_sel[ms]=plano_r_sel[ms];
					}
				}
			Log.v("Planos", "-----------------> : " + v.getId());
			daySelections[currentDay]=TextUtils.join(",", plano_r_sel);

	       // Every day is joined again with ";", so the stored string always holds the full
	       // schedule.
	       String  apontamenTo = TextUtils.join(";", daySelections);
 	        prefsEditor.putString("i_plano_r_sel", apontamenTo);
	        prefsEditor.commit();
	        backupManager.dataChanged();

			} catch (Exception e) {}
		}
	};
	
	/**
	 * Saves a new plan that starts now and ends 12 - monthIndex months later, then rebuilds it.
	 * savePlanSelection resets every flag to "0".
	 */
	private View.OnClickListener planButtonListener = new View.OnClickListener() {
		// Commits the new dates before rebuilding, because savePlanSelection and loadPlanData read
		// them from preferences. loadPlanData then splits the fresh "0" flags savePlanSelection
		// has just stored.
		public void onClick(View v) {
			//Planos Save Schedule
			try {
			prefsEditor.putString("plano_livro",BookUtils.getBookCode(bookIndex) );
			prefsEditor.putInt("plano_cap", chapterIndex+1);
			// Row 6 stores a 6-month plan whose end date is 6 months after now.
			prefsEditor.putInt("plano_month", 12-monthIndex);
		    GregorianCalendar cal= new GregorianCalendar();
			cal.setTime(cal.getTime());
			GregorianCalendar cal2= new GregorianCalendar();
			cal2.add(cal.MONTH, 12-monthIndex);

				// Counts whole days from now to the same time of day at the end date; the result
				// is stored as "plano_duracao".
				long daysBetween = daysBetween(cal,cal2);
				prefsEditor.putInt("plano_inicial_dia", cal.get(cal.DAY_OF_MONTH));
				prefsEditor.putInt("plano_inicial_mes", cal.get(cal.MONTH));
				prefsEditor.putInt("plano_inicial_ano", cal.get(cal.YEAR));
				prefsEditor.putInt("plano_final_dia", cal2.get(cal2.DAY_OF_MONTH));
				prefsEditor.putInt("plano_final_mes", cal2.get(cal2.MONTH));
				prefsEditor.putInt("plano_final_ano", cal2.get(cal2.YEAR));
				
				prefsEditor.putString("plano_duracao", String.valueOf(daysBetween));

				prefsEditor.commit();
		        backupManager.dataChanged();

			} catch (Exception e) {
				
			}

			savePlanSelection();
			loadPlanData();
			try {
			// The new start is today, so currentDay is 0 here and day one is drawn.
			showDayChecks(currentDay,dayChapters[currentDay],dayBooks[currentDay],daySelections[currentDay]);
			} catch (Exception e){
				
			}
		}
	};
}
