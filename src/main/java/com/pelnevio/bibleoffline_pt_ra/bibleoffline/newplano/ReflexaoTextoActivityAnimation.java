/*
 * Shows one reading plan: a collapsing header with the plan's title, description and artwork, and
 * a tabbed pager with one DiasPlanoFragment per day. The plan code arrives in the intent extra
 * bibleoffline.newplano.PLANO. The first visit stores today as the start date under planCod_date,
 * and the days elapsed since then choose the opening tab. onCreate must set the start date and
 * elapsed days before setupViews uses them, and setupViews must run before setupHeader, which
 * needs the action bar it installs. The floating button hands the current tab to NewPlanoTexto,
 * and the menu can erase the plan's stored progress.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CardItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.TabsPagerAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ReflexaoTextoActivityAnimation extends AppCompatActivity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    private AdView adView;


    CoordinatorLayout rootLayout;
    String[] titulos;
    String[] descricoes;
    String[] descricoesCopia;
    float tamanhoTexto;
    String planoCod;
    Date dataInicio;
    int diasDecorridos;
    int posicaoPlano;
    int abaAtual;
    Integer modo;

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    FloatingActionButton floatingButton;
    Boolean compraNoAds;

    String logTag = "Cliquei 4 : ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(ReflexaoTextoActivityAnimation.this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        compraNoAds = prefs.getBoolean("compra_noads", false);
        modo = prefs.getInt("modo",0);
        // Modes from 1 upward apply a theme from BookUtils.getThemeStyle; this has to happen
        // before setContentView so the inflated layout picks it up. Mode 0 keeps the default
        // theme.
        if (modo >= 1) {
            setTheme(BookUtils.getThemeStyle(modo,false));
        }
        // The no-ads layout is chosen here. The ad view is only looked up and loaded later when
        // this flag is false, so adView otherwise stays null.
        if (compraNoAds) {
            setContentView(R.layout.reflexaotextoanimation_noads);
        } else {
            setContentView(R.layout.reflexaotextoanimation);
        }

        planoCod = getIntent().getStringExtra("bibleoffline.newplano.PLANO");
        Date hoje = new Date(System.currentTimeMillis());
        // With no stored start date the default is now, so the comparison holds and today is
        // saved. With a stored date the comparison fails and the saved value is kept.
        long inicial = prefs.getLong(planoCod+"_date",hoje.getTime());
        if(inicial==hoje.getTime()) {
            prefsEditor.putLong(planoCod+"_date",hoje.getTime());
            prefsEditor.commit();
        }
        dataInicio = new Date(inicial);
        // Counts the days from the start date to today; a plan begun three days ago gives 3, which
        // later opens the fourth tab.
        diasDecorridos = BookUtils.daysBetween(BookUtils.dayOf(dataInicio),BookUtils.dayOf(hoje));

        Resources res = getResources();
        TypedArray planoAtual =  res.obtainTypedArray(res.getIdentifier(planoCod,
                "array", this.getPackageName()));
        TypedArray planos = res.obtainTypedArray(R.array.string_cod);
        posicaoPlano = 0;
        // Linear search for the plan code in string_cod. Its index picks the matching entry in the
        // parallel title, description and image arrays used by setupHeader. An unknown code leaves
        // position 0, and if the code appears twice the last match wins.
        for (int i=0; i < planos.length();i++) {
            String nome = planos.getString(i);
            if (nome.contentEquals(planoCod)) {
                posicaoPlano = i;
            }
        }
        planos.recycle();
        setupViews(planoAtual);
        planoAtual.recycle();
        setupHeader();

        if (!compraNoAds) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void setupViews(TypedArray planoAtual) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        // The pager gets its adapter before setupWithViewPager, so the tabs are created from the
        // adapter's page titles.
        setupPager(viewPager, planoAtual);
        tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The elapsed-day count is clamped to the last day: 45 days into a 30-day plan opens tab
        // index 29.
        int ultimaAba = planoAtual.length()-1;
        if(diasDecorridos>ultimaAba)
            abaAtual = ultimaAba;
        else
            abaAtual = diasDecorridos;
        try {
            // A failure while selecting the tab is ignored.
            viewPager.setCurrentItem(abaAtual);
        } catch (Exception e) {
            // IGNOR
        }
        setSupportActionBar(toolbar);
        floatingButton = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewPlano();
            }
        });
        floatingButton.bringToFront();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps abaAtual in step with the user's choice, so the floating button opens the
                // tab being viewed.
                abaAtual=tab.getPosition();
                Log.v("Plano: ", posicaoPlano+"");
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void openNewPlano() {
        // NewPlanoTexto receives the plan code, the current zero-based tab and a fixed 0 for
        // PLANO_TAB_VER; FLAG_ACTIVITY_NO_ANIMATION suppresses the transition.
        Intent newplano = new Intent(this, NewPlanoTexto.class);
        newplano.putExtra("bibleoffline.newplano.PLANO", planoCod);
        newplano.putExtra("bibleoffline.newplano.PLANO_TAB", abaAtual);
        newplano.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
        newplano.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(newplano);
    }

    private void setupPager(ViewPager viewPager, TypedArray planoAtual) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        int dias = planoAtual.length();
        // Creates one page per array entry. Page i is day i+1 and is labelled with that number
        // above the start date plus i days, in MMM dd form in the default locale; the third tab
        // shows 3 above the date two days after the start.
        for(int i = 0; i<dias; i++) {
            Date diaSeguinte = BookUtils.addDays(dataInicio,i);
            String dataSegInicial = new SimpleDateFormat("MMM dd").format(diaSeguinte);
            adapter.addFragment(DiasPlanoFragment.newInstance(planoCod,i),
                    ((i+1)+"\n"+dataSegInicial));
        }
        viewPager.setAdapter(adapter);
    }

    private void setupHeader() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);

        // The text size lives in a separate preference file, pref; this local shadows the Options
        // field.
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        tamanhoTexto = prefs.getFloat("tamanhotexto", 18f);
        Resources res = getResources();
        final TypedArray planoAtual =  res.obtainTypedArray(R.array.string_titulo);
        final TypedArray planoAtualDesc =  res.obtainTypedArray(R.array.string_descricao);
        // Titles and descriptions are copied in the same loop, bounded by the description count,
        // so the title array needs at least as many entries. Any failure is ignored and the arrays
        // keep whatever was filled.
        try {
            titulos = new String[planoAtual.length()];
            descricoes = new String[planoAtualDesc.length()];
            descricoesCopia = new String[planoAtualDesc.length()];
            int i;
            for (i=0; i < planoAtualDesc.length();i++) {
                CardItem item =new CardItem();
                titulos[i] = planoAtual.getString(i);
                descricoes[i] = planoAtualDesc.getString(i);
                descricoesCopia[i] = planoAtualDesc.getString(i);
            }
        } catch (Exception e) {
            // IGNOR
        }
        TypedArray icons = res.obtainTypedArray(R.array.image_icon);
        TypedArray backgrounds = res.obtainTypedArray(R.array.image_fundo);
        TypedArray gradients = res.obtainTypedArray(R.array.image_degrade);
        collapsingToolbar= (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        // posicaoPlano indexes every header array from here on, so the title, artwork, gradient
        // and icon arrays must line up with string_cod.
        collapsingToolbar.setTitle(titulos[posicaoPlano]);

        ImageView mainBackdrop = (ImageView) findViewById(R.id.imagemPrincipal);
        mainBackdrop.setImageDrawable(backgrounds.getDrawable(posicaoPlano));
        ImageView image_degrade = (ImageView) findViewById(R.id.image_degrade);
        image_degrade.setImageDrawable(gradients.getDrawable(posicaoPlano));
        VectorDrawableCompat icon;
        // The icon is built as a vector drawable from the entry's resource id, with 0 as the
        // fallback when the entry holds none.
        icon = VectorDrawableCompat.create(getResources(), icons.getResourceId(posicaoPlano, 0), getTheme());
        ImageView cardviewicon = (ImageView) findViewById(R.id.image_icon);
        cardviewicon.setImageDrawable(icon);
        TextView titulo= (TextView) findViewById(R.id.string_titulo);
        titulo.setText(planoAtual.getString(posicaoPlano));
        TextView descricao= (TextView) findViewById(R.id.string_descricao);
        descricao.setText(planoAtualDesc.getString(posicaoPlano));
        // The five arrays are recycled only after their last read above.
        planoAtual.recycle();
        planoAtualDesc.recycle();
        icons.recycle();
        backgrounds.recycle();
        gradients.recycle();

        // From Lollipop on, the window draws its own status bar background instead of a
        // translucent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        Log.d(logTag, posicaoPlano + " " );
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reflexaotextoanimation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled=true;
                break;
            case R.id.erasehistory:
                clearHistory();
                handled=true;
                break;
            default:
                handled=super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Removes every Options key whose name contains the plan code anywhere, which covers
     * planCod_date and the planCod_day_index reading flags. A key of another plan whose code
     * contains this one also matches. Restarting with the same intent then stores today as a fresh
     * start date.
     */
    private void clearHistory() {
        Map<String, ?> map = prefs.getAll();
        for (String key : map.keySet()) {
            if(key.contains(planoCod)) {
                prefsEditor.remove(key);
            }
        }
        prefsEditor.commit();
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is set only when ads are loaded, so each lifecycle call checks it for null first.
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
}
