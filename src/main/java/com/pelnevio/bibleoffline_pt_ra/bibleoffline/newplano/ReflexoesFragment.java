/*
 * Lists every reading plan as a card in a grid and lets the user switch between all plans and the
 * plans already started, or narrow the list with a search query. buildReflexoes reads parallel
 * resource arrays into CardItems. A card is marked enabled when any key in the Options preferences
 * contains its plan code, which happens once the plan screens have stored something for it. The
 * two tab buttons and the search box each filter the full list held in reflexoes and push the
 * result to CardAdapter. The chosen tab is saved under aba_planos and restored the next time the
 * view is built.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CardAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CardItem;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class ReflexoesFragment extends Fragment implements SearchView.OnQueryTextListener {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    private AdView adView;

    private Context contexto;
    private ReflexoesCallback callback;
    private List<CardItem> reflexoes;
    private CardAdapter adapter;
    private ViewGroup container;
    View colorMyTab, colorAllTab;
    int abaAtual,modo;
    Boolean compraNoAds;

    public interface ReflexoesCallback {
    }

    public ReflexoesFragment() {
        // Required empty public constructor
    }
    /**
     * Builds a new fragment, not this one, with the section title stored under REFLEXOES_FRAGMENT.
     */
    public ReflexoesFragment newInstance(String sectionTitle) {
        ReflexoesFragment fragment = new ReflexoesFragment();
        Bundle args = new Bundle();
        args.putString("REFLEXOES_FRAGMENT", sectionTitle);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        contexto = getActivity();
        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        compraNoAds = prefs.getBoolean("compra_noads", false);
        abaAtual = prefs.getInt("aba_planos", 0);
        modo = prefs.getInt("modo", 0);
        View rootView;
        if (compraNoAds) {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_reflexoes_noads, container, false);
        }else{
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_reflexoes, container, false);
        }
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(true);
        // One column, or two in landscape.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        Configuration configuration = getActivity().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        }
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        int cardCount;
        Resources res = getResources();
        // The card count comes from the background array, so the icon, gradient, title,
        // description and code arrays need at least as many entries.
        cardCount = res.getStringArray(R.array.image_fundo).length;
        recyclerView.setLayoutManager(layoutManager);
        this.container = container;
        // Appends this fragment's class name to a counted list in preferences: with tfragment_size
        // at 2 it writes tfragment_2 and raises the size to 3. Each view creation adds one more
        // entry.
        int tfragment_size = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + tfragment_size, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", ++tfragment_size);
        prefsEditor.commit();
        getActivity().setTitle(getString(R.string.plano_menu));
        adapter = new CardAdapter(buildReflexoes(cardCount), getActivity());
        recyclerView.setAdapter(adapter);

        if (!compraNoAds) {
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        }

        Button tabMy = (Button) rootView.findViewById(R.id.buttonMy);
        colorMyTab = rootView.findViewById(R.id.colorMy);
        tabMy.setOnClickListener(myClickListener);
        Button tabAll = (Button) rootView.findViewById(R.id.buttonAll);
        colorAllTab = rootView.findViewById(R.id.colorAll);
        tabAll.setOnClickListener(allClickListener);
        // All is highlighted first. When the saved tab is 1, performClick runs the My listener,
        // which filters the list, moves the highlight and writes the same value back.
        colorAllTab.setBackgroundColor(BookUtils.getAttrColor(contexto, com.nornera.android.R.attr.colorAccent));
        colorMyTab.setBackgroundColor(Color.TRANSPARENT);
        if(abaAtual==1) {
            tabMy.performClick();
        }
        return rootView;
    }
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.v("Plano", "easter");
            // Filters from the full list rather than the cards on screen, so any search text is
            // not applied to this result.
            List<CardItem> filteredReflexoes = filterByFavorites(reflexoes);
            adapter.updateItems(filteredReflexoes);
            colorAllTab.setBackgroundColor(Color.TRANSPARENT);
            colorMyTab.setBackgroundColor(BookUtils.getAttrColor(contexto, com.nornera.android.R.attr.colorAccent));
            prefsEditor.putInt("aba_planos", 1);
            prefsEditor.commit();
            // The tab choice is committed and the backup service is told the preferences changed.
            backupManager.dataChanged();
        }
    };
    private View.OnClickListener allClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.v("Plano", "easter");
            // An empty query matches every card, since every string contains the empty string, so
            // this yields a new list holding all plans.
            List<CardItem> filteredReflexoes = filterByText(reflexoes,"");
            adapter.updateItems(filteredReflexoes);
            colorAllTab.setBackgroundColor(BookUtils.getAttrColor(contexto, com.nornera.android.R.attr.colorAccent));
            colorMyTab.setBackgroundColor(Color.TRANSPARENT);
            prefsEditor.putInt("aba_planos", 0);
            prefsEditor.commit();
            backupManager.dataChanged();
        }
    };

    private List<CardItem> buildReflexoes(int catNumber) {

        reflexoes = new ArrayList<>();
        Resources res = getResources();
        TypedArray iconsA =  res.obtainTypedArray(R.array.image_icon);
        TypedArray backgroundsA =  res.obtainTypedArray(R.array.image_fundo);
        TypedArray gradientesA =  res.obtainTypedArray(R.array.image_degrade);
        TypedArray tituloA =  res.obtainTypedArray(R.array.string_titulo);
        TypedArray textosA =  res.obtainTypedArray(R.array.string_descricao);
        TypedArray codigosA =  res.obtainTypedArray(R.array.string_cod);
        int i;
        for (i = 0; i < catNumber; i++) {
            CardItem item =new CardItem();
            item.icon = VectorDrawableCompat.create(getActivity().getResources(),iconsA.getResourceId(i, 0), getActivity().getTheme());
            item.background = backgroundsA.getDrawable(i);
            item.gradient = gradientesA.getDrawable(i);
            item.title = tituloA.getString(i);
            item.description = textosA.getString(i);
            item.tag = codigosA.getString(i);
            item.enabled = false;
            // Scans every preference key for each card and matches the plan code as a substring
            // anywhere in the key. Any hit, such as planCod_date or a planCod_day_index reading
            // flag, marks the plan as started.
            for (String key : prefs.getAll().keySet()){
                if (key.contains(codigosA.getString(i)))
                    item.enabled = true;
            }
            reflexoes.add(item);
        }
        // The arrays are recycled only after the loop, because every item reads from all of them.
        iconsA.recycle();
        backgroundsA.recycle();
        gradientesA.recycle();
        tituloA.recycle();
        textosA.recycle();
        codigosA.recycle();
        return (reflexoes);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_reflexao, menu);
        // In dark modes each menu icon is tinted white. mutate gives the drawable its own state,
        // so the tint does not spread to other uses of the same icon resource.
        if(BookUtils.isDarkTheme(modo)){
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                Drawable drawable = item.getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(),R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        // The query listener is attached only when the search item has an action view.
        if (searchView != null)
            searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search shows every plan again, whichever tab is highlighted.
                adapter.updateItems(reflexoes);
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each change filters the full list, not the previous result, so deleting characters
        // widens the matches again.
        List<CardItem> filteredReflexoes = filterByText(reflexoes,query);
        adapter.updateItems(filteredReflexoes);
        return true;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }
    /**
     * Case-insensitive substring match on the description or the title; the query PAZ keeps a card
     * whose title contains paz.
     */
    private List<CardItem> filterByText(List<CardItem> reflexoes, String query) {
        query = query.toLowerCase();
        final List<CardItem> filteredReflexoesList = new ArrayList<>();
        for (CardItem reflexao : reflexoes) {
            final String text = reflexao.getDescription().toLowerCase();
            final String titleText = reflexao.getTitle().toLowerCase();
            if (text.contains(query) || titleText.contains(query)) {
                filteredReflexoesList.add(reflexao);
            }
        }
        return filteredReflexoesList;
    }
    /**
     * Keeps only the cards buildReflexoes marked enabled, that is, plans with stored progress.
     */
    private List<CardItem> filterByFavorites(List<CardItem> reflexoes) {

        final List<CardItem> filteredReflexoesList = new ArrayList<>();
        for (CardItem reflexao : reflexoes) {
            if (reflexao.getEnabled()) {
                filteredReflexoesList.add(reflexao);
            }
        }
        return filteredReflexoesList;
    }

}
