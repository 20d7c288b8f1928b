/*
 * Shows the readings assigned to one day of a reading plan as a vertical list. newInstance packs a
 * plan code and a zero-based day index into the arguments. onCreateView reads them, looks up the
 * string-array resource named after the plan code and takes the entry at that day. It turns each
 * semicolon-separated reading into a BookItem whose checked state comes from the shared Options
 * preferences, and hands the items to DayPlanAdapter. onResume rebuilds the view on alternate
 * resumes so those states are read again.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.DayPlanAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiasPlanoFragment extends Fragment{

    private static final String COD_PLANO = "cod_plano";
    private static final String DIA_PLANO = "dia_plano";

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    private String codPlano;
    private int diaPlano;

    DayPlanAdapter adapter;
    RecyclerView recyclerView;
    TypedArray diasArray;
    String livro, versao;
    boolean comprado;
    boolean carregado;
    /**
     * Static, so every instance of this fragment shares one list; each onCreateView replaces it
     * with a new list for the day being built.
     */
    private static List<BookItem> dias;
    Boolean alternar = true;
    View rootView;
    String[] nomesLivros;
    String[] nomesLivrosIdioma;
    Integer ordem[];
    Integer ordemAux[];
    int ordenacao,indiceSelecionado,ultimoIndice;
    int modo;

    /**
     * The plan code must name a string-array resource, and the day is an index into that array;
     * ReflexaoTextoActivityAnimation creates one instance per tab, starting at index 0.
     */
    public static DiasPlanoFragment newInstance(String plano, int dia) {
        DiasPlanoFragment f = new DiasPlanoFragment();
        Bundle args = new Bundle();
        args.putString(COD_PLANO, plano);
        args.putInt(DIA_PLANO, dia);
        f.setArguments(args);
        return f;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public DiasPlanoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dias_list, container, false);
        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        livro = prefs.getString("livro","01O");
        versao = prefs.getString("versaob",getString(R.string.versaob)); //versao base da biblia
        nomesLivros = BookUtils.getBookNames(versao,getActivity());
        ordem = new Integer[nomesLivros.length];
        ordemAux = new Integer[nomesLivros.length];
        ordenacao = prefs.getInt("sort",0); //ordem padrao
        modo = prefs.getInt("modo",0);
        comprado = prefs.getBoolean("compra_niv",false); // versão comprada NVI
        indiceSelecionado=0;
        ultimoIndice=0;
        carregado=false;
        prefs.getInt("tabcapo", 0);

        // The versions listed here, and any version name containing sqlite, use the Portuguese
        // abbreviation array; every other version uses the English one.
        if (versao.contentEquals("portuguese") || versao.contentEquals("nvipt") || versao.contentEquals("kja")
                || versao.contentEquals("ptrecebida") || versao.contentEquals("ptantiga") || versao.contains("sqlite")) {
            nomesLivrosIdioma = getResources().getStringArray(R.array.ablivros_pt);
        } else {
            nomesLivrosIdioma = getResources().getStringArray(R.array.ablivros_en);
        }

        if (getArguments() != null) {
            codPlano = getArguments().getString(COD_PLANO);
            diaPlano = getArguments().getInt(DIA_PLANO);
        }
        // Any exception in the setup below, such as a plan code with no matching array or an entry
        // without an underscore, is swallowed. The inflated view is then returned without an
        // adapter, or with whatever was set before the failure.
        try {
            Log.v("Plano: ", getArguments().getString(COD_PLANO) + " " + diaPlano);
            diasArray = getResources().obtainTypedArray(getResources().getIdentifier(codPlano,
                    "array", getActivity().getPackageName()));
            recyclerView = (RecyclerView) rootView.findViewById(R.id.myList);
            recyclerView.setHasFixedSize(true);
            // Returning true lets the animator reuse the same ViewHolder when an item changes, so
            // an update such as toggling a reading animates in place instead of swapping in a new
            // view.
            DefaultItemAnimator animator = new DefaultItemAnimator() {
                @Override
                public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder holder) {
                    return true;
                }
            };
            recyclerView.setItemAnimator(animator);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            int i = BookUtils.bookIndex(livro);
            if (ordenacao == 1) {
                Arrays.asList(ordem).indexOf(i);
            }
            layoutManager.scrollToPositionWithOffset(0, 0);
            recyclerView.setLayoutManager(layoutManager);
            dias = new ArrayList<>();
            // The day's entry is a semicolon-separated list of book_chapter pairs. The TypedArray
            // is recycled right after this single read because nothing else is taken from it.
            String [] lines = diasArray.getString(diaPlano).split(";");
            diasArray.recycle();
            for (i = 0; i<lines.length; i++) {
                String[] splitStr = lines[i].split("_");
                BookItem book = new BookItem();
                // The first part goes through BookUtils.bookIndex to pick the display name in the
                // selected version, and the second part is appended after a space, so an entry X_5
                // becomes the name of book X followed by 5.
                book.name = nomesLivros[BookUtils.bookIndex(splitStr[0])]+" "+splitStr[1];
                // The key joins plan code, day and reading position: plan p, day 2, third reading
                // gives p_2_2. ReflexoesFragment treats a plan as started when any key contains
                // its code, and the plan screen's history erase removes these keys.
                book.favorite = prefs.getBoolean(codPlano+"_"+diaPlano+"_"+i, false);
                book.slug = codPlano+"_"+diaPlano+"_"+i;
                // The plan code and the day index travel to DayPlanAdapter in the language and
                // verseCount fields.
                book.language = codPlano;
                book.verseCount = diaPlano;
                dias.add(book);
            }
            adapter = new DayPlanAdapter(dias, getActivity(), new DayPlanAdapter.DayActionListener() {
            });
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            // IGNOR
        }
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // alternar starts true, so the first resume detaches and reattaches this fragment, which
        // recreates its view and reads preferences again. That reattach resumes the fragment once
        // more, and the else branch flips the flag back instead of looping, giving one rebuild per
        // outside resume.
        if (alternar) {
            alternar = false;
            getFragmentManager().beginTransaction().detach(this)
                    .attach(this)
                    .commit();
        } else {
            alternar = true;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
