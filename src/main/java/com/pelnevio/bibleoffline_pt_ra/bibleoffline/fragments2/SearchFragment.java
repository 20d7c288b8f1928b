/*
 * Runs a search screen that reads its settings from the "Options" preferences and inflates a
 * layout with or without an ad banner. It binds a book spinner, four plan radio buttons and an
 * "incomplete" switch, and each of them writes its choice back to preferences and calls
 * backupManager.dataChanged(). The options menu holds a SearchView whose history dropdown is built
 * from an in-memory set. That set is loaded in onCreateView and written back in onStop. A
 * submitted query of two or more characters is saved to preferences, and the container then
 * switches to SearchFragment2.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments2;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.HashSet;
import java.util.Set;

public class SearchFragment extends Fragment {

    private AdView adView;

    private BackupManager backupManager;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    View rootView;

    private ViewGroup container;

    RadioButton option1Button;
    RadioButton option2Button;
    RadioButton option3Button;
    RadioButton option4Button;
    private Switch incompleteSwitch;

    Integer mode;

    String bibleVersion;

    Integer planConfig;

    Boolean noAds;
    Boolean includeIncomplete;


    /**
     * Builds and returns a new fragment rather than configuring this one, storing text in its
     * arguments under "BUSCA_FRAGMENT".
     */
    public SearchFragment newInstance(String text) {

        SearchFragment f = new SearchFragment();
        Bundle b = new Bundle();
        b.putString("BUSCA_FRAGMENT", text);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on onCreateOptionsMenu. This runs after onCreateView, so searchHistory is already
        // loaded when the menu builds the history adapter.
        setHasOptionsMenu(true);
    }

    /**
     * Filled in onCreateView from a copy of the stored set, changed by addToHistory, and written
     * back by saveSearchHistory.
     */
    private Set<String> searchHistory;
    /**
     * Set only in onCreateOptionsMenu, so addToHistory needs the menu to have been created first.
     */
    private SearchView.SearchAutoComplete theTextArea;

    /**
     * Duplicate queries are ignored, using exact, case-sensitive matching. New entries live only
     * in memory until saveSearchHistory runs from onStop().
     */
    private void addToHistory(String query) {
        if (!searchHistory.contains(query)) {
            searchHistory.add(query);
            theTextArea.setAdapter(createHistoryAdapter());
        }

    }

    /**
     * commit() writes synchronously, so the whole history is on disk by the time onStop returns.
     */
    private void saveSearchHistory() {
        prefsEditor.putStringSet("SearchHistory", searchHistory);
        prefsEditor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        backupManager = new BackupManager(getActivity());

        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        noAds = prefs.getBoolean("compra_noads", false);

        includeIncomplete = prefs.getBoolean("switchincompletos", true);

        mode = prefs.getInt("modo", 0);

        this.container = container;

        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));

        // Appends this class's simple name as the next numbered entry on each view creation. For
        // example, a stored size of 3 writes "tfragment_3" and raises the size to 4.
        int tFragmentSize = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + tFragmentSize, getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", ++tFragmentSize);

        prefsEditor.commit();

        // Picks the layout from the purchase flag. Only the ad layout is searched for an AdView
        // later.
        if (!noAds)
            rootView = inflater.inflate(R.layout.pesquisa, container, false);
        else
            rootView = inflater.inflate(R.layout.pesquisa_noads, container, false);

        // Copy the stored set: the instance returned by SharedPreferences must not be modified
        searchHistory = new HashSet<String>(prefs.getStringSet("SearchHistory", new HashSet<String>()));

        option1Button = (RadioButton)rootView.findViewById(R.id.option1);
        option2Button = (RadioButton)rootView.findViewById(R.id.option2);
        option3Button = (RadioButton)rootView.findViewById(R.id.option3);
        option4Button = (RadioButton)rootView.findViewById(R.id.option4);

        incompleteSwitch = (Switch)rootView.findViewById(R.id.switchincompletos);

        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner1);


        int layoutId;

        // Devices on API 10 or lower use the app's own spinner item layout; newer ones use the
        // platform layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
            layoutId = R.layout.simple_2_spinner_item;
        else
            layoutId = android.R.layout.simple_spinner_item;

        // The book names come from an array chosen by the stored Bible version, so the spinner
        // positions follow that version's list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                BookUtils.getBooksArrayId(bibleVersion), layoutId);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down vieww
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new BookSpinnerListener());

        // The position is read from "livro", defaulting to "01O", but selections are written to
        // "plivro". The listener is attached first, so the initial selection may be reported to it
        // and copied into "plivro".
        spinner.setSelection(BookUtils.getBookPosition(prefs.getString("livro","01O")));

        // Values 0 to 3 check the matching button. Any other stored value leaves all four
        // unchecked.
        planConfig = prefs.getInt("pconf", 0);

        if (planConfig == 0)
            option1Button.setChecked(true);

        if (planConfig == 1)
            option2Button.setChecked(true);

        if (planConfig == 2)
            option3Button.setChecked(true);

        if (planConfig == 3)
            option4Button.setChecked(true);

        // One listener serves all four buttons and stores the index of whichever is checked. If
        // none is checked, the commit runs with no change.
        View.OnClickListener optionChange = new View.OnClickListener() {

            public void onClick(View v) {

                if (option1Button.isChecked())
                    prefsEditor.putInt("pconf", 0);

                if (option2Button.isChecked())
                    prefsEditor.putInt("pconf", 1);

                if (option3Button.isChecked())
                    prefsEditor.putInt("pconf", 2);

                if (option4Button.isChecked())
                    prefsEditor.putInt("pconf", 3);

                prefsEditor.commit();

                backupManager.dataChanged();

            }
        };


        option1Button.setOnClickListener(optionChange);
        option2Button.setOnClickListener(optionChange);
        option3Button.setOnClickListener(optionChange);
        option4Button.setOnClickListener(optionChange);

        // Stores the switch state and flags it for backup.
        incompleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    prefsEditor.putBoolean("switchincompletos", true);
                else
                    prefsEditor.putBoolean("switchincompletos", false);

                prefsEditor.commit();

                backupManager.dataChanged();

            }
        });


        // The listener is attached before this call, so restoring the saved state fires it only if
        // the state differs from the layout default. It then writes the same value back.
        incompleteSwitch.setChecked(includeIncomplete);

        // adView stays null when ads are disabled, which is why the lifecycle methods test it
        // before use.
        if (!noAds) {
            adView = (AdView) rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


        return rootView;

    }

    /**
     * Maps the chosen spinner position to a book code through BookUtils and stores it under
     * "plivro" right away.
     */
    public class BookSpinnerListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            prefsEditor.putString("plivro", BookUtils.getBookCode(pos));
            prefsEditor.commit();
            backupManager.dataChanged();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();

        // The history is saved here, so queries added since the last stop are lost if the process
        // ends before onStop.
        saveSearchHistory();

    }

    @Override
    public void onPause() {
        // Pauses the ad banner while the fragment is not in the foreground.
        if (adView != null)
            adView.pause();
        // Any failure while hiding the keyboard is ignored so super.onPause() still runs.
        try {
            // Hide the soft keyboard if a view has focus
            final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            if (inputManager != null && getActivity() != null
                    && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken()!= null)
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        super.onPause();

    }

    @Override
    public void onDestroy() {

        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }


    @Override
    public void onResume() {

        // getActivity() is used without a null check here, unlike in onPause.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard to show whenever onResume() runs, whether or not a field has focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Resumes the ad banner paused in onPause.
        if (adView != null)
            adView.resume();

        super.onResume();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search, menu);

        // In dark mode every menu icon is tinted white. mutate() keeps the filter from changing
        // the same drawable where it is shared elsewhere.
        if (BookUtils.isDarkMode(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        final MenuItem item = menu.findItem(R.id.app_bar_search);
        final SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(item);


        searchView.setQueryHint(getString(R.string.search_hint));

        // Returning true from both callbacks lets the search item expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });


        final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A query needs at least two characters. "a" shows the snackbar message, while
                // "ab" continues.
                if (query.length() >= 2) {

                    final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    if (inputManager != null && getActivity() != null
                            && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken()!= null)
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                    // A failure in event logging also skips addToHistory, but the query is still
                    // saved and the search still opens.
                    try {

                        AppEventsLogger logger =
                                AppEventsLogger.newLogger(getActivity());
                        Bundle parameters = new Bundle();
                        parameters.putString("fb_search_string", query);
                        logger.logEvent("fb_mobile_search", parameters);

                        addToHistory(query);

                    } catch (Exception e) {
                    }

                    // The query reaches the next screen through preferences: "textpesq" holds the
                    // text and "realpesq" marks that a search was requested.
                    prefsEditor.putString("textpesq", query);
                    prefsEditor.putBoolean("realpesq", true);
                    prefsEditor.commit();
                    backupManager.dataChanged();

                    // Replaces the container passed to onCreateView. The back stack entry lets
                    // Back return to this screen.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), new SearchFragment2()).addToBackStack(null).commit();

                } else {
                    Snackbar.make(getView(), getString(R.string.pesquisa_dialog_msg), Snackbar.LENGTH_LONG).show();
                }

                return true;
            }
        };
        // The null check covers only the listener. The next two calls would still fail on a null
        // searchView.
        if (searchView != null) {
            searchView.setOnQueryTextListener(listener);
        }
        // setIconified(false) expands the field, and clearFocus() then removes focus from it.
        searchView.setIconified(false);
        searchView.clearFocus();

        // The inner text field is looked up by id so its dropdown can show the saved queries.
        theTextArea = (SearchView.SearchAutoComplete)searchView.findViewById(com.nornera.android.R.id.search_src_text);
        theTextArea.setAdapter(createHistoryAdapter());

        // Picking a history entry fills in the query without submitting it, because the second
        // argument is false.
        theTextArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String query = (String) parent.getItemAtPosition(position);
                searchView.setQuery(query, false);
            }
        });

    }

    /**
     * Copies the set into an array, so the adapter is a snapshot that addToHistory must rebuild
     * after each addition. A HashSet keeps no order, so entries show in no particular order.
     */
    private ArrayAdapter<String> createHistoryAdapter() {

        ArrayAdapter historyAdapter =
                new ArrayAdapter<String>(
                        getActivity(), android.R.layout.simple_dropdown_item_1line, searchHistory.toArray(new String[searchHistory.size()])) {

                    // Forces white text on each dropdown row, whatever the theme's default color
                    // is.
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);

                        TextView tv = (TextView) v.findViewById(android.R.id.text1);

                        tv.setTextColor(Color.WHITE);

                        return v;

                }
        };

        return historyAdapter;

    }


}
