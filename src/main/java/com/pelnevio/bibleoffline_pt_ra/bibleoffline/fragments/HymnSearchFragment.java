/*
 * Shows the hymn search screen: a text field, a search button and radio buttons that choose the
 * table stored under the "hino" preference. The "compra_noads" preference picks a layout with or
 * without a banner, and with the banner the lifecycle methods forward pause, resume and destroy to
 * it. A radio click writes "hino" at once. Search stores the text under "textpesq" and replaces
 * the container's content with HymnResultsFragment, which reads both keys.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class HymnSearchFragment extends Fragment {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ViewGroup container;
    private BackupManager backupManager;
    private AdView adView;
    EditText searchText;
    View rootView;
    String hinoType;
    Boolean noAds;
    Integer pconfValue;
    RadioButton option1Button, option2Button, option3Button, option4Button;

    /**
     * Called on an existing instance, it returns a fresh fragment carrying the text under the
     * "HINARIOBUSCA_FRAGMENT" argument; onCreateView here does not read that argument.
     */
    public HymnSearchFragment newInstance(String text) {

        HymnSearchFragment f = new HymnSearchFragment();
        Bundle b = new Bundle();
        b.putString("HINARIOBUSCA_FRAGMENT", text);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        hinoType = prefs.getString("hino", "cc");
        noAds = prefs.getBoolean("compra_noads", false);
        this.container = container;

        // Same "tfragment_" log entry as the results fragment writes: the name goes under the
        // current count, then the count grows by one.
        int tfragment_size = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + tfragment_size, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tfragment_size + 1);
        prefsEditor.commit();

        // Only the ad layout is given an adView, so with "compra_noads" set adView stays null,
        // which the null checks in onPause, onResume and onDestroy rely on.
        if(!noAds) {
            rootView = inflater.inflate(R.layout.pesquisa_hinos, container, false);
        }
        else
        {
            rootView = inflater.inflate(R.layout.pesquisa_hinos_noads, container, false);
        }

        final ImageButton button = (ImageButton) rootView.findViewById(R.id.botaopesquisa);
        button.setOnClickListener(searchClickListener);

        searchText = (EditText)rootView.findViewById(R.id.textpesquisa);

        option1Button = (RadioButton) rootView.findViewById(R.id.option1);
        option2Button = (RadioButton) rootView.findViewById(R.id.option2);
        option3Button = (RadioButton) rootView.findViewById(R.id.option3);
        option4Button = (RadioButton) rootView.findViewById(R.id.option4);
        // The fourth option is hidden, so the user cannot pick it; it is only checked when "adv"
        // is already stored.
        option4Button.setVisibility(View.INVISIBLE);
        pconfValue = prefs.getInt("pconf", 0);

        // Each known stored value checks one button, while an unknown value leaves all four
        // unchecked.
        if(hinoType.contentEquals("cc"))
        {
            option1Button.setChecked(true);
        }
        if(hinoType.contentEquals("nc"))
        {
            option2Button.setChecked(true);
        }
        if(hinoType.contentEquals("hcc"))
        {
            option3Button.setChecked(true);
        }
        if(hinoType.contentEquals("adv"))
        {
            option4Button.setChecked(true);
        }

        // Reads which buttons are checked at click time, not which view fired. If more than one
        // were checked, the last in this order, option 4, would decide what "hino" holds.
        View.OnClickListener optionClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                if (option1Button.isChecked()) {
                    prefsEditor.putString("hino", "cc");
                }
                if (option2Button.isChecked()) {
                    prefsEditor.putString("hino", "nc");
                }
                if (option3Button.isChecked()) {
                    prefsEditor.putString("hino", "hcc");
                }
                if (option4Button.isChecked()) {
                    prefsEditor.putString("hino", "adv");
                }
                prefsEditor.commit();
                backupManager.dataChanged();
            }
        };


        option1Button.setOnClickListener(optionClickListener);
        option2Button.setOnClickListener(optionClickListener);
        option3Button.setOnClickListener(optionClickListener);
        option4Button.setOnClickListener(optionClickListener);

        if(!noAds) {
            adView = (AdView) rootView.findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        getActivity().setTitle(getString(R.string.hinarios_menu));

        return rootView;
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
        if(adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(adView != null) adView.destroy();
        super.onDestroy();
    }

    /**
     * Built when the fragment is constructed, but it uses searchText and container, which are set
     * only in onCreateView.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Committed synchronously before the transaction, so the results task reads the new
            // text.
            prefsEditor.putString("textpesq", searchText.getText().toString());
            prefsEditor.commit();
            backupManager.dataChanged();

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

            // Uses the container id saved in onCreateView, and adds a back stack entry so Back
            // returns to this search screen.
            getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), new HymnResultsFragment()).addToBackStack(null).commit();
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // adView is null when the ad-free layout was used.
        if(adView != null) adView.resume();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        //opens keyboard
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
