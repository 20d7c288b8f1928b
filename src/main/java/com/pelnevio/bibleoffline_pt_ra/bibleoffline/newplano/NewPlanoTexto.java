/*
 * Shows one chapter of a reading plan and lets the reader act on its verses. The plan name, tab
 * and position arrive as intent extras and select a book and chapter from a string-array resource.
 * A background task then loads that chapter's verses from the bundled database and builds one
 * TextView per verse. Tapping verses toggles a shared selection array that drives the highlight
 * color bar, the options menu and the copy, share, bookmark and audio actions; colors, bookmarks
 * and plan progress persist in the "Options" preferences. The next and previous buttons relaunch
 * this activity at the neighbouring plan index. Audio plays through a bound AudioPlaybackService,
 * after downloading the chapter file to external storage if needed, while a polling loop moves the
 * seek bar and highlights the current verse.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareTargetAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV3Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV4Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV5Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV6Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * State lives in fields shared by the lifecycle methods, the inner tasks and the listeners. The
 * arrays indexed by verse position are only allocated inside DatabaseLoadTask, so every listener
 * that indexes them depends on that load having run first; until then verseCount is null and loops
 * over it throw, which the surrounding catch blocks absorb.
 */
public class NewPlanoTexto
extends AppCompatActivity {
    /**
     * One view per cursor row, in row order, each given the id of its row index, so the click
     * listener can find a tapped verse by comparing ids; when the chapter is empty it is replaced
     * by a one-element array holding a message.
     */
    TextView[] verseViews;
    TextView[] extraViews;
    TextView[] copyrightViews;
    TextView[] titleViews;
    private boolean unusedFlag = false;
    /**
     * Built only for "niv" verses that have notes: the note text is shown inside braces while the
     * verse is selected, and the compact form with empty braces is shown otherwise.
     */
    String[] nivPlainVerses;
    String[] nivFormattedVerses;
    /**
     * Number of note tags per verse, filled only for "niv"; other versions leave the entries null,
     * so every read is guarded by a version check first.
     */
    Integer[] noteCounts;
    ProgressBar progressBar;
    Integer tempFlag;
    Integer previousBookChapterCount;
    Float fontSize;
    Integer verseNumber;
    Integer verseCount;
    String bookName;
    Integer chapterCount;
    Integer paragraphSpacing;
    Integer fontType;
    /**
     * Indexed by the "fonte_tipo" preference, so that stored value must stay within 0..3.
     */
    Typeface[] fontFaces = new Typeface[]{Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};
    Integer keepScreenOn;
    Integer showTitles;
    Integer bookIndex;
    String versionCode;
    String bookCode;
    Integer chapter;
    Cursor verseCursor;
    String[] bookNames;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    LinearLayout versesLayout;
    LinearLayout footerLayout;
    private BackupManager backupManager;
    String verseColor;
    Button blueButton;
    Button greenButton;
    Button redButton;
    Button yellowButton;
    Button clearColorButton;
    Button orangeButton;
    Button pinkButton;
    Button purpleButton;
    HorizontalScrollView colorBar;
    Boolean nivPurchased;
    Boolean noAdsPurchased;
    private AdView bannerAd;
    private NativeExpressAdView nativeAd;
    /**
     * The global-layout listener scrolls to the saved verse only while this is 1; it resets it to
     * 0 after every layout pass, so any restore happens at most once per setting.
     */
    Integer restoreScroll;
    Boolean nativeAdsEnabled;
    Integer fullScreen;
    String history;
    /**
     * Counts the one-second retries of pollAudioProgress while the service has not started
     * playing; reset to 0 once the player is shown.
     */
    Integer retryCount;
    Boolean verseMenuVisible;
    Integer mode;
    RelativeLayout audioPlayerLayout;
    ScrollView verseScrollView;
    /**
     * Zero-based row of the first selected verse, set by shareVerses and read by the Facebook
     * share task to build the verse part of the link.
     */
    Integer selectedVerse;
    /**
     * Background colors for saved highlights; each is chosen by the string stored under a "cores_"
     * preference key for that verse.
     */
    int yellowColor = Color.parseColor("#fef566");
    int blueColor = Color.parseColor("#6dcff6");
    int greenColor = Color.parseColor("#add578");
    int pinkColor = Color.parseColor("#f198c0");
    int purpleColor = Color.parseColor("#8592c8");
    int redColor = Color.parseColor("#ee6a50");
    int orangeColor = Color.parseColor("#f8af61");
    FloatingActionButton nextFab;
    FloatingActionButton previousFab;
    CallbackManager callbackManager;
    com.facebook.share.widget.ShareDialog shareDialog;
    /**
     * Main-thread handler that schedules both the start-of-playback poll and the half-second
     * progress updates.
     */
    private final Handler handler = new Handler();
    private final Handler unusedHandler = new Handler();
    /**
     * Selection state per verse row: 1 means selected and shown with a light grey background, 0
     * means shown with its saved highlight or none.
     */
    int[] selectedFlags;
    private boolean verseMenuActive;
    /**
     * Lines returned by the CompatV readers for "book@chapter@"; each is split on "@", with the
     * verse number at index 2, the heading at 3 and an optional second line at 4.
     */
    ArrayList<String> headings;
    Boolean deepLink = false;
    Integer inviteCount;
    MenuItem bibleBookMenuItem;
    MenuItem chapterMenuItem;
    MenuItem languageMenuItem;
    String languageLabel;
    private ImageButton playStopButton;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton closeAudioButton;
    private SeekBar audioSeekBar;
    final String logTag = "maintag";
    AudioPlaybackService audioService;
    boolean serviceBound = false;
    /**
     * Cue times in seconds for the start of each verse, parsed from the audio file's album tag, or
     * the single sentinel "naotem" when the tag is absent.
     */
    String[] audioMarkers;
    String audioHost = "http://static.audio-host.example/audio/";
    KjvDatabaseHelper bibleDatabase;
    
    // Plano Leitura
    String[] planBooks;
    /**
     * Parallel to planBooks: the chapter of each entry in the selected plan tab.
     */
    Integer[] planChapters;
    /**
     * Always filled with 1 and copied into verseNumber, so a plan chapter opens at its first
     * verse.
     */
    Integer[] planCompleted;
    String planName;
    /**
     * Which row of the named string-array resource holds this plan's entries.
     */
    int planTab;
    /**
     * Position within the plan row; also part of the preference key that marks that entry as read.
     */
    int planIndex;
    int planSize;

    /**
     * Preferences are read first because the theme must be applied before setContentView, and the
     * plan extras must be parsed before anything that uses bookCode or chapter; the database load
     * is started last for that reason.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        this.callbackManager = CallbackManager.Factory.create();
        this.shareDialog = new com.facebook.share.widget.ShareDialog(this);
        this.context = this;
        this.backupManager = new BackupManager(this.context);
        // All persisted reading settings, highlights, bookmarks and plan progress in this activity
        // go through this one preferences file and its single editor.
        this.prefs = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        // These saved book, chapter and verse values are overwritten below by the plan entry, so
        // the plan always decides what is shown.
        this.bookCode = this.prefs.getString("livro", "01O");
        this.chapter = this.prefs.getInt("cap", 1);
        this.verseNumber = this.prefs.getInt("ver", 1);
        this.fontSize = Float.valueOf(this.prefs.getFloat("fonte", 18.0f));
        this.paragraphSpacing = this.prefs.getInt("espac", 0);
        this.fontType = this.prefs.getInt("fonte_tipo", 0);
        this.mode = this.prefs.getInt("modo", 0);
        this.keepScreenOn = this.prefs.getInt("power", 0);
        this.showTitles = this.prefs.getInt("rtitulos", 0);
        this.versionCode = this.prefs.getString("versaob", this.getString(R.string.versaob));
        this.deepLink = this.prefs.getBoolean("deep_link", false);
        this.fullScreen = this.prefs.getInt("full", 0);
        this.history = this.prefs.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]");
        this.bookIndex = BookUtils.getBookIndex(this.bookCode);
        this.retryCount = 0;
        this.inviteCount = this.prefs.getInt("rinvite", 0);
        this.nivPurchased = this.prefs.getBoolean("compra_niv", false);
        this.noAdsPurchased = this.prefs.getBoolean("compra_noads", false);
        // Mode 0 keeps the manifest theme; any higher mode is mapped to a theme resource, and this
        // has to happen before the content view is inflated.
        if (this.mode >= 1) {
            this.setTheme(BookUtils.getThemeResource(this.mode, true));
        }
        // Verificando Plano de Leitura
        Intent intent = getIntent();
        
        // Tab and position default to 0 when missing; the plan name has no default, and it is then
        // looked up as a resource name.
        this.planTab = intent.getIntExtra("bibleoffline.newplano.PLANO_TAB", 0);
        this.planName = intent.getStringExtra("bibleoffline.newplano.PLANO");
        this.planIndex = intent.getIntExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
        // Obtendo Plano correspondente
        Resources res = getResources();
        // getIdentifier returns 0 when no array with that name exists, in which case
        // obtainTypedArray throws and the activity cannot start.
        int names_id = res.getIdentifier(this.planName, "array", getPackageName());
        TypedArray plan = res.obtainTypedArray(names_id);
        // Each plan row is a ";"-separated list of entries, so its length is the number of
        // chapters in this day of the plan.
        String[] capitulos = plan.getString(this.planTab).split(";");
        this.planSize = capitulos.length;
        this.planBooks = new String[this.planSize];
        this.planChapters = new Integer[this.planSize];
        this.planCompleted = new Integer[this.planSize];

        for (int i = 0; i < this.planSize; i++) {
            // Each entry has the form "book_chapter"; for example "01O_3" yields book "01O" and
            // chapter 3. An entry without "_" or with a non-numeric chapter throws here.
            String[] capliv_pass = capitulos[i].split("_");
            this.planBooks[i] = capliv_pass[0];
            this.planChapters[i] = Integer.parseInt(capliv_pass[1]);
            this.planCompleted[i] = 1;

        }

        // planIndex must be within 0..planSize-1; a larger extra throws an
        // ArrayIndexOutOfBoundsException before any view exists.
        bookCode = this.planBooks[this.planIndex];
        chapter = this.planChapters[this.planIndex];
        verseNumber = this.planCompleted[this.planIndex];
        // Each language entry is ";"-separated with the version code first and the label third;
        // the label of the last entry matching versionCode wins, and the label stays null if none
        // match.
        List<String> listLang = new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.pref_lang_new)));
        String[] entriesLang = new String[listLang.size()];
        listLang.toArray(entriesLang);
        for (int i = 0; i < entriesLang.length; i++) {
            String[] capliv_pass = entriesLang[i].split(";");
            if (capliv_pass[0].contentEquals(this.versionCode)) {
                this.languageLabel = capliv_pass[2];
            }
        }
        this.tempFlag = 0;
        this.restoreScroll = 0;



        // The two window flags are swapped as a pair so that the setting takes effect whichever
        // one was set before.
        if (this.fullScreen == 1) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // The remote "native_ads" flag decides, in portrait only, whether the native ad replaces
        // the banner.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        Log.d("RemoteConfigNative", String.valueOf(mFirebaseRemoteConfig.getBoolean("native_ads")));
        if (mFirebaseRemoteConfig.getBoolean("native_ads")) {
            this.nativeAdsEnabled = true;
        } else {
            this.nativeAdsEnabled = false;
        }
        // The no-ads layout is inflated without the ad views, so the ad fields stay null for
        // buyers and the later lifecycle calls check for null.
        if (!this.noAdsPurchased) {
            this.setContentView(R.layout.main_fragment_new);
        } else {
            this.setContentView(R.layout.main_fragment_new_noads);
        }
        View linearLayout = this.findViewById(R.id.linearLayout);
        this.setTitle("");
        this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
        // Keeping the screen on is applied only when the setting is 1; nothing here clears the
        // flag otherwise.
        if (this.keepScreenOn == 1) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        this.versesLayout = (LinearLayout)this.findViewById(R.id.linearLayout1);
        this.colorBar = (HorizontalScrollView)this.findViewById(R.id.hscrollcores);
        this.audioPlayerLayout = (RelativeLayout)this.findViewById(R.id.playeraudio);
        this.verseScrollView = (ScrollView)this.findViewById(R.id.scrollView1);
        // Only mode 1 gets the black background and the translucent dark color bar; all other
        // modes use white.
        if (this.mode == 1) {
            linearLayout.setBackgroundColor(Color.BLACK);
            this.colorBar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.fundo_audio_trans_dark));
        } else {
            linearLayout.setBackgroundColor(Color.WHITE);
        }
        // Book names are indexed by BookUtils.getBookIndex(bookCode) wherever a book title is
        // shown, copied or shared.
        this.bookNames = BookUtils.getBookNames(this.versionCode, this.context);
        // All eight color buttons share one listener, which tells them apart by comparing view
        // ids.
        this.yellowButton = (Button)this.findViewById(R.id.amarelo);
        this.yellowButton.setOnClickListener(this.colorClickListener);
        this.blueButton = (Button)this.findViewById(R.id.azul);
        this.blueButton.setOnClickListener(this.colorClickListener);
        this.redButton = (Button)this.findViewById(R.id.vermelho);
        this.redButton.setOnClickListener(this.colorClickListener);
        this.greenButton = (Button)this.findViewById(R.id.verde);
        this.greenButton.setOnClickListener(this.colorClickListener);
        this.orangeButton = (Button)this.findViewById(R.id.laranja);
        this.orangeButton.setOnClickListener(this.colorClickListener);
        this.pinkButton = (Button)this.findViewById(R.id.rosa);
        this.pinkButton.setOnClickListener(this.colorClickListener);
        this.purpleButton = (Button)this.findViewById(R.id.roxo);
        this.purpleButton.setOnClickListener(this.colorClickListener);
        this.clearColorButton = (Button)this.findViewById(R.id.cancelc);
        this.clearColorButton.setOnClickListener(this.colorClickListener);
        // The footer is a spacer appended after the last verse; its large bottom margin keeps the
        // final lines clear of the floating buttons.
        this.footerLayout = new LinearLayout(this);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerParams.gravity = Gravity.CENTER;
        footerParams.setMargins(10, 50, 10, 150);
        this.footerLayout.setLayoutParams(footerParams);
        new ContextThemeWrapper(this, R.style.AppCompatButtonStyle);
        if (this.mode == 1) {
            new ContextThemeWrapper(this, R.style.AppCompatButtonStyle2);
        }
        // Botao proximo capitulo
        this.nextFab = (FloatingActionButton)this.findViewById(R.id.fabava);
        this.nextFab.setBackgroundTintList(ColorStateList.valueOf(BookUtils.getThemeColor(this, com.nornera.android.R.attr.colorAccent)));
        Drawable fabNextDrawable = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_chevron_right_black_24dp, this.getTheme());
        // On the last plan entry the next button shows a check icon, because goNextDay then
        // finishes instead of moving forward.
        if(planIndex == planSize - 1) {
            fabNextDrawable = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_check_black_24dp, this.getTheme());
        }
        // The vector icon is tinted white with SRC_ATOP so it stays visible on the accent-colored
        // button.
        fabNextDrawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        this.nextFab.setImageDrawable(fabNextDrawable);
        this.nextFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NewPlanoTexto.this.goNextDay();
            }
        });
        this.nextFab.bringToFront();

        this.previousFab = (FloatingActionButton)this.findViewById(R.id.fabvol);
        this.previousFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NewPlanoTexto.this.goPreviousDay();
            }
        });
        this.previousFab.bringToFront();
        // The first entry has no previous entry, so the back button is removed from layout rather
        // than only hidden.
        if(this.planIndex == 0) {
            this.previousFab.setVisibility(View.GONE);
        }
        Log.v("Tempo", "onCreateView 1 Antes AD");
        // Ad setup errors are swallowed so that a missing ad view never stops the chapter from
        // loading; landscape always uses the banner.
        if (!this.noAdsPurchased) {
            try {
                this.bannerAd = (AdView) this.findViewById(R.id.adView);
                this.nativeAd = (NativeExpressAdView) this.findViewById(R.id.adView2);
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.hideNativeAd();
                    this.showBannerAd();
                }
                else if (this.nativeAdsEnabled) {
                    this.hideBannerAd();
                    this.showNativeAd();
                }
                else {
                    this.hideNativeAd();
                    this.showBannerAd();
                }
            }
            catch (Exception ex) {
            }
            // The rating prompt is skipped when the activity was reached through a deep link.
            if (!this.deepLink.booleanValue()) {
                AppBuy.maybeShowRatePrompt(this.context);
            }
        }
        Log.v("Tempo", "onCreateView 1 Fim AD");
        // Runs the database work off the main thread; its onPostExecute builds the verse views and
        // hides the progress bar.
        new DatabaseLoadTask().execute(new Void[0]);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Log.d("DENSITY", String.valueOf(displayMetrics.widthPixels));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // Plano Leitura
    public void goNextDay()
    {
        // Marks the current entry as read under the key "plan_tab_index"; for example plan "p1",
        // tab 2, index 0 gives "p1_2_0" = true. The commit is synchronous so the mark is saved
        // before this activity finishes.
        Log.v("Plano: Salvar ",this.planName + "_" + this.planTab + "_" + this.planIndex);
        this.prefsEditor.putBoolean(this.planName + "_" + this.planTab + "_" + this.planIndex, true);
        this.prefsEditor.commit();
        // A new activity instance is started for the next entry rather than reloading in place,
        // because all of the entry's state is read once in onCreate.
        this.planIndex = this.planIndex + 1;
        // With planSize 3, index 1 becomes 2 and the activity relaunches; index 2 becomes 3, fails
        // the test, is set back to 2, and the screen just closes.
        if (planIndex < this.planSize) {
            Intent intent = new Intent(this, NewPlanoTexto.class);
            intent.putExtra("bibleoffline.newplano.PLANO", this.planName);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB", this.planTab);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", this.planIndex);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.startActivity(intent);
            this.finish();
        } else {
            // The index is restored before finishing so that it stays within the plan range.
            this.planIndex = this.planIndex - 1;
            this.finish();
        }
    }
    public void goPreviousDay()
    {
        // The previous entry is not marked as read or unread; only the position changes.
        this.planIndex = this.planIndex - 1;

        // At index 0 the decrement gives -1 and nothing is launched, leaving the current screen
        // open.
        if (planIndex >= 0) {
            Intent intent = new Intent(this, NewPlanoTexto.class);
            intent.putExtra("bibleoffline.newplano.PLANO", this.planName);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB", this.planTab);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", this.planIndex);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.startActivity(intent);
            this.finish();
        }
    }
    /**
     * The ad views and the database helper are released here, because the helper stays open for
     * the activity's whole life after DatabaseLoadTask opens it.
     */
    public void onDestroy() {
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        if (this.bibleDatabase != null) {
            this.bibleDatabase.close();
        }
        Log.v("Destroy", "Entrei e Destroy o app");
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
        try {
            Intent intent = new Intent(this, AudioPlaybackService.class);
            // Binding with BIND_AUTO_CREATE creates the playback service if needed; audioService
            // becomes usable only after onServiceConnected, and the player code calls it without a
            // null check.
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE); // BIND_AUTO_CREATE
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    public void onResume() {
        super.onResume();

        if (this.bannerAd != null) {
            this.bannerAd.resume();
        }
        if (this.nativeAd != null) {
            this.nativeAd.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (this.bannerAd != null) {
            this.bannerAd.pause();
        }
        if (this.nativeAd != null) {
            this.nativeAd.pause();
        }
    }

    public void onStop() {
        super.onStop();
        // Unbinding only when bound avoids the IllegalArgumentException that unbindService throws
        // for a connection that is not registered.
        if (this.serviceBound) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
    }

    /**
     * Keeps audioService and serviceBound in step with the binding; onStop relies on serviceBound
     * to decide whether to unbind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection(){

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AudioPlaybackService.LocalBinder localBinder = (AudioPlaybackService.LocalBinder)iBinder;
            NewPlanoTexto.this.audioService = localBinder.getService();
            NewPlanoTexto.this.serviceBound = true;
        }

        public void onServiceDisconnected(ComponentName componentName) {
            NewPlanoTexto.this.serviceBound = false;
        }
    };
    /**
     * Shows a blocking progress dialog, builds the Facebook link content in the background, then
     * opens the share dialog on the main thread.
     */
    class ShareToFacebookTask
    extends AsyncTask {
        private ProgressDialog progressDialog;
        private com.facebook.share.model.ShareLinkContent linkContent;

        protected Object doInBackground(Object[] params) {
            return this.createFacebookPost((String[])params);
        }

        protected void onPostExecute(Object result) {
            this.onShareFinished((String)result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(NewPlanoTexto.this);
            this.progressDialog.setMessage(NewPlanoTexto.this.getString(R.string.share_dialog));
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        protected String createFacebookPost(String ... texts) {
            // selectedVerse is a zero-based row, so the link uses the one-based verse number; row
            // 4 becomes verse 5.
            int sharedVerse = 1 + NewPlanoTexto.this.selectedVerse;
            // The link is built from version code, book code, chapter and verse, and the shared
            // text becomes the post quote.
            this.linkContent = new com.facebook.share.model.ShareLinkContent.Builder().setContentUrl(Uri.parse("http://share.example/app/" + NewPlanoTexto.this.versionCode + "/" + NewPlanoTexto.this.bookCode + "/" + NewPlanoTexto.this.chapter + "/" + sharedVerse)).setQuote(texts[0]).build();
            return "Done!";
        }

        protected void onShareFinished(String result) {
            super.onPostExecute(result);
            // The share dialog is UI, so it is shown here on the main thread.
            NewPlanoTexto.this.shareDialog.show(this.linkContent);
            // The progress dialog is closed only after the share dialog has been requested, so the
            // user cannot act in between.
            this.progressDialog.dismiss();
        }
    }

    /**
     * Loads the chapter in doInBackground and builds its views in onPostExecute; the cursor it
     * opens stays in a field between the two steps.
     */
    class DatabaseLoadTask
    extends AsyncTask {

        protected Object doInBackground(Object[] params) {
            return this.loadVerses((Void[])params);
        }

        protected void onPostExecute(Object result) {
            this.displayVerses((String)result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            NewPlanoTexto.this.progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Errors thrown by the database are caught at the end and reported as "Done!" anyway, so
         * displayVerses always runs and must cope with a null cursor or arrays that were never
         * allocated.
         */
        protected String loadVerses(Void ... unused) {
            try {
                Log.v("Tempo", "onCreateView 1 Antes DB");
                // ensureDatabase has to run before openDatabase; a failure to create the database
                // file is turned into an Error, which the catch below does not catch.
                NewPlanoTexto.this.bibleDatabase = new KjvDatabaseHelper(NewPlanoTexto.this.context);
                try {
                    NewPlanoTexto.this.bibleDatabase.ensureDatabase();
                }
                catch (IOException ex) {
                    throw new Error("Unable to create database");
                }
                try {
                    NewPlanoTexto.this.bibleDatabase.openDatabase();
                }
                catch (SQLException ex) {
                    throw ex;
                }
                // versionCode is re-read from preferences here, so a change made elsewhere since
                // onCreate is used for the query side of the load.
                NewPlanoTexto.this.versionCode = NewPlanoTexto.this.prefs.getString("versaob", NewPlanoTexto.this.getString(R.string.versaob));
                Log.v("MyActivity", "lingua: " + NewPlanoTexto.this.versionCode);
                try {
                    SQLiteDatabase database = NewPlanoTexto.this.bibleDatabase.getWritableDatabase();
                    String[] columns = new String[]{"livro", "capitulo", "versiculo", "texto"};
                    String selection = "livro = ? and capitulo = ?";
                    String[] selectionArgs = new String[]{String.valueOf(NewPlanoTexto.this.bookCode), String.valueOf(NewPlanoTexto.this.chapter)};
                    // The cursor is left open for displayVerses, which walks it by position and
                    // closes it when the views are built.
                    NewPlanoTexto.this.verseCursor = database.query("bible", columns, selection, selectionArgs, null, null, null);
                    // Chapter counts of the previous and the current book
                    String previousBookCode = BookUtils.getBookCode(-1 + NewPlanoTexto.this.bookIndex);
                    String[] previousColumns = new String[]{"livro", "capitulo", "versiculo", "texto"};
                    // The "group by" is placed inside the selection, so getCount returns the
                    // number of distinct chapters; a book with verses in chapters 1 to 50 gives
                    // 50.
                    String previousSelection = "livro = ? group by capitulo";
                    Cursor cursor = database.query("bible", previousColumns, previousSelection, new String[]{String.valueOf(previousBookCode)}, null, null, null);
                    NewPlanoTexto.this.previousBookChapterCount = cursor.getCount();
                    String[] chapterColumns = new String[]{"livro", "capitulo", "versiculo", "texto"};
                    String chapterSelection = "livro = ? group by capitulo";
                    Cursor chapterCursor = database.query("bible", chapterColumns, chapterSelection, new String[]{String.valueOf(NewPlanoTexto.this.bookCode)}, null, null, null);
                    NewPlanoTexto.this.chapterCount = chapterCursor.getCount();
                    cursor.close();
                    chapterCursor.close();
                }
                catch (SQLException ex) {
                    // After an SQL failure the database is refreshed so the next launch starts
                    // from a fresh copy, then the exception is rethrown into the outer catch.
                    try {
                        NewPlanoTexto.this.bibleDatabase.refreshDatabase();
                    }
                    catch (IOException ioException) {
                        throw new Error("Unable to create database");
                    }
                    throw ex;
                }
                // A saved verse outside 1..verseCount falls back to 1; for a 20-verse chapter,
                // verse 25 or 0 becomes 1.
                if (NewPlanoTexto.this.verseNumber < 1 || NewPlanoTexto.this.verseNumber > NewPlanoTexto.this.verseCursor.getCount()) {
                    NewPlanoTexto.this.verseNumber = 1;
                }
                // All per-verse arrays share the cursor's row count, so row i in any of them
                // refers to the same verse.
                NewPlanoTexto.this.verseViews = new TextView[NewPlanoTexto.this.verseCursor.getCount()];
                NewPlanoTexto.this.extraViews = new TextView[NewPlanoTexto.this.verseCursor.getCount()];
                NewPlanoTexto.this.copyrightViews = new TextView[NewPlanoTexto.this.verseCursor.getCount()];
                NewPlanoTexto.this.titleViews = new TextView[NewPlanoTexto.this.verseCursor.getCount()];
                NewPlanoTexto.this.nivPlainVerses = new String[NewPlanoTexto.this.verseCursor.getCount()];
                NewPlanoTexto.this.nivFormattedVerses = new String[NewPlanoTexto.this.verseCursor.getCount()];
                NewPlanoTexto.this.noteCounts = new Integer[NewPlanoTexto.this.verseCursor.getCount()];
                NewPlanoTexto.this.selectedFlags = new int[NewPlanoTexto.this.verseCursor.getCount()];
                // The heading file depends on the version: one reader for the group of Portuguese
                // versions and "sqlite" versions, and one each for "niv", "nvipt" and "nvies";
                // other versions leave headings unset.
                if (NewPlanoTexto.this.versionCode.contentEquals("portuguese") || NewPlanoTexto.this.versionCode.contentEquals("kja") || NewPlanoTexto.this.versionCode.contentEquals("ptrecebida") || NewPlanoTexto.this.versionCode.contentEquals("ptantiga") || NewPlanoTexto.this.versionCode.contains("sqlite")) {
                    NewPlanoTexto.this.headings = CompatV3Reader.readMatchingLines(NewPlanoTexto.this.context, NewPlanoTexto.this.bookCode + "@" + NewPlanoTexto.this.chapter + "@");
                }
                if (NewPlanoTexto.this.versionCode.contentEquals("niv")) {
                    NewPlanoTexto.this.headings = CompatV4Reader.readMatchingLines(NewPlanoTexto.this.context, NewPlanoTexto.this.bookCode + "@" + NewPlanoTexto.this.chapter + "@");
                }
                if (NewPlanoTexto.this.versionCode.contentEquals("nvipt")) {
                    Log.v("MyActivity", "ZAPA: " + NewPlanoTexto.this.versionCode);
                    NewPlanoTexto.this.headings = CompatV5Reader.readMatchingLines(NewPlanoTexto.this.context, NewPlanoTexto.this.bookCode + "@" + NewPlanoTexto.this.chapter + "@");
                }
                if (NewPlanoTexto.this.versionCode.contentEquals("nvies")) {
                    Log.v("MyActivity", "ZAPA: " + NewPlanoTexto.this.versionCode);
                    NewPlanoTexto.this.headings = CompatV6Reader.readMatchingLines(NewPlanoTexto.this.context, NewPlanoTexto.this.bookCode + "@" + NewPlanoTexto.this.chapter + "@");
                }
                return "Done!";

            }
            catch (Exception ex) {
                return "Done!";

            }
        }
        protected void displayVerses(String s) {


            super.onPostExecute(s);
            try {
                // verseCount is the bound that all selection, color, copy and audio loops use over
                // the per-verse arrays.
                NewPlanoTexto.this.verseCount = NewPlanoTexto.this.verseCursor.getCount();
                if (NewPlanoTexto.this.versionCode.contentEquals("niv")) {
                    for (int i = 0; i < NewPlanoTexto.this.verseCursor.getCount(); ++i) {
                        NewPlanoTexto.this.verseCursor.moveToPosition(i);
                        Log.v("BANCO: ", NewPlanoTexto.this.verseCursor.getString(3));
                        // Splitting with limit -1 keeps trailing empty parts, so the number of
                        // pieces minus one is the number of "<n>" tags; "a<n>x</n>b<n>y</n>" gives
                        // 3 pieces and a count of 2.
                        int noteCount = NewPlanoTexto.this.verseCursor.getString(3).split("<n>", -1).length - 1;
                        NewPlanoTexto.this.noteCounts[i] = noteCount;
                    }
                }
                // An empty chapter gets a single message view in place of verses; the book-index
                // test picks between two string resources, with indices 0 to 38 using biblent.
                if (NewPlanoTexto.this.verseCursor.getCount() == 0) {
                    NewPlanoTexto.this.verseViews = new TextView[1];
                    NewPlanoTexto.this.verseViews[0] = new TextView(NewPlanoTexto.this.context);
                    String biblevt = BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) <= 38 ? NewPlanoTexto.this.getString(R.string.biblent) : NewPlanoTexto.this.getString(R.string.biblevt);
                    NewPlanoTexto.this.verseViews[0].setText(Html.fromHtml(biblevt));
                    NewPlanoTexto.this.verseViews[0].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    NewPlanoTexto.this.verseViews[0].setTextSize(NewPlanoTexto.this.fontSize.floatValue());
                    NewPlanoTexto.this.verseViews[0].setTypeface(NewPlanoTexto.this.fontFaces[NewPlanoTexto.this.fontType]);
                    if (NewPlanoTexto.this.mode == 1) {
                        NewPlanoTexto.this.verseViews[0].setTextColor(Color.WHITE);
                    } else {
                        NewPlanoTexto.this.verseViews[0].setTextColor(Color.BLACK);
                    }
                    NewPlanoTexto.this.verseViews[0].isFocusable();
                    if (0 == NewPlanoTexto.this.verseCursor.getCount() - 1) {
                        NewPlanoTexto.this.verseViews[0].setPadding(3, 0, 5, NewPlanoTexto.this.paragraphSpacing);
                    } else {
                        NewPlanoTexto.this.verseViews[0].setPadding(3, 0, 5, NewPlanoTexto.this.paragraphSpacing);
                    }
                    NewPlanoTexto.this.verseViews[0].setId(0);
                    NewPlanoTexto.this.versesLayout.addView(NewPlanoTexto.this.verseViews[0]);
                }
                // Cursor columns are read by position: 2 is the verse number and 3 is the text,
                // matching the column order of the query.
                for (int i = 0; i < NewPlanoTexto.this.verseCursor.getCount(); ++i) {
                    NewPlanoTexto.this.verseCursor.moveToPosition(i);
                    // Headings appear only when the "rtitulos" setting is 0 and the version has a
                    // heading file; every heading line is checked against every verse.
                    if (NewPlanoTexto.this.showTitles == 0 && (NewPlanoTexto.this.versionCode.contentEquals("portuguese") || NewPlanoTexto.this.versionCode.contentEquals("kja") || NewPlanoTexto.this.versionCode.contentEquals("ptrecebida") || NewPlanoTexto.this.versionCode.contentEquals("ptantiga") || NewPlanoTexto.this.versionCode.contains("sqlite") || NewPlanoTexto.this.versionCode.contentEquals("niv") || NewPlanoTexto.this.versionCode.contentEquals("nvipt") || NewPlanoTexto.this.versionCode.contentEquals("nvies"))) {
                        for (int j = 0; j < NewPlanoTexto.this.headings.size(); ++j) {
                            try {
                                String[] HeadingInfo = NewPlanoTexto.this.headings.get(j).split("@");
                                Log.v("MyActivity", " ZAPPA :" + HeadingInfo[2]);
                                // Headings are matched to verses numerically, so "3" and "03" both
                                // place the heading above verse 3; a heading that matches no verse
                                // is never shown.
                                if (Integer.parseInt(HeadingInfo[2]) != Integer.parseInt(NewPlanoTexto.this.verseCursor.getString(2))) continue;
                                NewPlanoTexto.this.titleViews[i] = new TextView(NewPlanoTexto.this.context);
                                // A heading with a fifth field shows it as a second, non-bold line
                                // under the bold heading.
                                if (HeadingInfo.length > 4) {
                                    NewPlanoTexto.this.titleViews[i].setText(Html.fromHtml("<b>" + HeadingInfo[3] + "</b><br />" + HeadingInfo[4]));
                                } else {
                                    NewPlanoTexto.this.titleViews[i].setText(Html.fromHtml("<b>" + HeadingInfo[3] + "</b>"));
                                }
                                NewPlanoTexto.this.titleViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                // Headings are drawn 7 units larger than the verse text; with the
                                // default 18 they are 25.
                                NewPlanoTexto.this.titleViews[i].setTextSize(7.0f + NewPlanoTexto.this.fontSize.floatValue());
                                NewPlanoTexto.this.titleViews[i].setPadding(7, 7, 7, 7);
                                NewPlanoTexto.this.titleViews[i].setTypeface(NewPlanoTexto.this.fontFaces[NewPlanoTexto.this.fontType]);
                                if (NewPlanoTexto.this.mode == 1) {
                                    NewPlanoTexto.this.titleViews[i].setTextColor(Color.WHITE);
                                } else {
                                    NewPlanoTexto.this.titleViews[i].setTextColor(Color.BLACK);
                                }
                                // The heading shares the id of its verse; this is harmless because
                                // the click listener is attached only to verse views.
                                NewPlanoTexto.this.titleViews[i].setId(i);
                                NewPlanoTexto.this.versesLayout.addView(NewPlanoTexto.this.titleViews[i]);
                            }
                            catch (NullPointerException nullPointerException) {
                            }
                        }

                    }
                    NewPlanoTexto.this.verseViews[i] = new TextView(NewPlanoTexto.this.context);
                    if (NewPlanoTexto.this.versionCode.contentEquals("niv")) {
                        // A "niv" verse with notes keeps three renderings: the one shown now, a
                        // selected form that spells the notes out, and the unselected form that
                        // restores it.
                        if(NewPlanoTexto.this.noteCounts[i] > 0) {
                            Log.v("BANCO: 1", "" + NewPlanoTexto.this.noteCounts[i]);
                            // The lookbehind and lookahead keep the "<n>" tags and swap only their
                            // body, so "a<n>x</n>" becomes "a<n><b>{}</b></n>" and a note is
                            // marked by empty braces.
                            NewPlanoTexto.this.verseViews[i].setText(Html.fromHtml("<b>" + NewPlanoTexto.this.verseCursor.getString(2) + ".</b> " + NewPlanoTexto.this.verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")));
                            // The selected form turns each tag into visible braces around the note
                            // text; "a<n>x</n>" becomes "a<b>{ x }</b>".
                            NewPlanoTexto.this.nivPlainVerses[i] = "<b>" + NewPlanoTexto.this.verseCursor.getString(2) + ".</b> " + NewPlanoTexto.this.verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("<n>", "<b>{ ").replaceAll("</n>", " }</b>");
                            NewPlanoTexto.this.nivFormattedVerses[i] = "<b>" + NewPlanoTexto.this.verseCursor.getString(2) + ".</b> " + NewPlanoTexto.this.verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");
                        } else {
                            NewPlanoTexto.this.verseViews[i].setText(Html.fromHtml("<b>" + NewPlanoTexto.this.verseCursor.getString(2) + ".</b> " + NewPlanoTexto.this.verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
                        }
                    } else {
                        // For verses without notes, and all other versions, note bodies are
                        // removed entirely while the verse number is shown bold before the text.
                        NewPlanoTexto.this.verseViews[i].setText(Html.fromHtml("<b>" + NewPlanoTexto.this.verseCursor.getString(2) + ".</b> " + NewPlanoTexto.this.verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
                    }
                    NewPlanoTexto.this.verseViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    // Text direction is set only where the API provides it, so right-to-left text
                    // is laid out correctly on newer devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        NewPlanoTexto.this.verseViews[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }
                    NewPlanoTexto.this.verseViews[i].setTextSize(NewPlanoTexto.this.fontSize.floatValue());
                    NewPlanoTexto.this.verseViews[i].setTypeface(NewPlanoTexto.this.fontFaces[NewPlanoTexto.this.fontType]);
                    if (NewPlanoTexto.this.mode == 1) {
                        NewPlanoTexto.this.verseViews[i].setTextColor(Color.WHITE);
                    } else {
                        NewPlanoTexto.this.verseViews[i].setTextColor(Color.BLACK);
                    }
                    NewPlanoTexto.this.verseViews[i].isFocusable();
                    NewPlanoTexto.this.verseViews[i].setOnClickListener(NewPlanoTexto.this.verseClickListener);
                    if (i == NewPlanoTexto.this.verseCursor.getCount() - 1) {
                        NewPlanoTexto.this.verseViews[i].setPadding(3, 0, 5, NewPlanoTexto.this.paragraphSpacing);
                    } else {
                        NewPlanoTexto.this.verseViews[i].setPadding(3, 0, 5, NewPlanoTexto.this.paragraphSpacing);
                    }
                    NewPlanoTexto.this.verseViews[i].setId(i);
                    // The highlight key uses the book index, chapter and the verse number column,
                    // for example "cores_0_1_3"; an unset key gives an empty string and no
                    // background.
                    NewPlanoTexto.this.verseColor = NewPlanoTexto.this.prefs.getString("cores_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + NewPlanoTexto.this.verseCursor.getString(2), "");
                    if (NewPlanoTexto.this.verseColor.contentEquals("amarelo")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.yellowColor);
                    }
                    if (NewPlanoTexto.this.verseColor.contentEquals("azul")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.blueColor);
                    }
                    if (NewPlanoTexto.this.verseColor.contentEquals("verde")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.greenColor);
                    }
                    if (NewPlanoTexto.this.verseColor.contentEquals("vermelho")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.redColor);
                    }
                    if (NewPlanoTexto.this.verseColor.contentEquals("laranja")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.orangeColor);
                    }
                    if (NewPlanoTexto.this.verseColor.contentEquals("rosa")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.pinkColor);
                    }
                    if (NewPlanoTexto.this.verseColor.contentEquals("roxo")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.purpleColor);
                    }
                    NewPlanoTexto.this.versesLayout.addView(NewPlanoTexto.this.verseViews[i]);
                    if (i != NewPlanoTexto.this.verseCursor.getCount() - 1) continue;
                    NewPlanoTexto.this.versesLayout.addView(NewPlanoTexto.this.footerLayout);
                    if (NewPlanoTexto.this.versionCode.contentEquals("kja") || NewPlanoTexto.this.versionCode.contentEquals("niv") || NewPlanoTexto.this.versionCode.contentEquals("nvipt") || NewPlanoTexto.this.versionCode.contentEquals("nvies") || NewPlanoTexto.this.versionCode.contentEquals("ptrecebida") || NewPlanoTexto.this.versionCode.contentEquals("ptantiga")) {
                        NewPlanoTexto.this.copyrightViews[i] = new TextView(NewPlanoTexto.this.context);
                        String copyrightText = "Copyright:<br>Direitos de Publica\u00e7\u00e3o da tradu\u00e7\u00e3o da B\u00edblia King James Atualizada (KJA), cedidos pela Sociedade B\u00edblica Ibero-Americana e Abba Press do Brasil, para este aplicativo.<br>";
                        if (NewPlanoTexto.this.versionCode.contentEquals("niv")) {
                            copyrightText = NewPlanoTexto.this.getString(R.string.nivpermission);
                        }
                        if (NewPlanoTexto.this.versionCode.contentEquals("ptrecebida") || NewPlanoTexto.this.versionCode.contentEquals("ptantiga")) {
                            copyrightText = "\u201cO Projeto Almeida Recebida visa disponibilizar a B\u00edblia em portugu\u00eas usando como base o texto dos reformadores protestantes. Esse \u00e9 um projeto em andamento. As duas vers\u00f5es dispon\u00edveis s\u00e3o a B\u00edblia Almeida Antiga (vers\u00e3o de 1848), e a B\u00edblia Almeida Recebida (PorAR). Para mais informa\u00e7\u00f5es, visite o site: <a href=\"http://www.almeidarecebida.org\">www.almeidarecebida.org</a>";
                        }
                        if (NewPlanoTexto.this.versionCode.contentEquals("nvipt")) {
                            copyrightText = "Copyright: B\u00edblia Sagrada, Nova Vers\u00e3o Internacional\u00ae, NVI\u00ae Copyright\u00a9 1993, 2000 por Biblica, Inc.\u00ae Used by permission. All rights reserved worldwide.";
                        }
                        if (NewPlanoTexto.this.versionCode.contentEquals("nvies")) {
                            copyrightText = "Copyright: La Santa Biblia, Nueva Versi\u00f3n Internacional\u00ae NVI\u00ae Copyright \u00a9 1986, 1999, 2015 by Biblica, Inc.\u00ae Used by permission. All rights reserved worldwide.";
                        }
                        NewPlanoTexto.this.copyrightViews[i].setText(Html.fromHtml(copyrightText));
                        NewPlanoTexto.this.copyrightViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        NewPlanoTexto.this.copyrightViews[i].setTextSize(NewPlanoTexto.this.fontSize.floatValue());
                        NewPlanoTexto.this.copyrightViews[i].setBackgroundColor(Color.DKGRAY);
                        NewPlanoTexto.this.copyrightViews[i].setTextColor(Color.WHITE);
                        NewPlanoTexto.this.copyrightViews[i].setId(i);
                        NewPlanoTexto.this.copyrightViews[i].setPadding(5, 5, 5, 150);
                        NewPlanoTexto.this.versesLayout.addView(NewPlanoTexto.this.copyrightViews[i]);
                    }
                }
                Log.v("Tempo", "onCreateView 1 FIM VERSE");
                // chapter is already used above when building keys, so this fallback only affects
                // later readers of the field.
                if (NewPlanoTexto.this.chapter == null) {
                    NewPlanoTexto.this.chapter = 1;
                }
                NewPlanoTexto.this.verseCursor.close();
                // The listener runs after every layout pass; it needs finished layout because it
                // reads on-screen positions to compute the scroll offset.
                NewPlanoTexto.this.versesLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

                    public void onGlobalLayout() {
                        if (NewPlanoTexto.this.restoreScroll == 1) {
                            Log.v("Entrei ------------>", "RESUME Tree");
                            NewPlanoTexto.this.verseNumber = NewPlanoTexto.this.prefs.getInt("ver", 1);
                            Log.v("Entrei ------------>", "RESUME " + NewPlanoTexto.this.verseNumber);
                            int[] verseLocation = new int[2];
                            int[] layoutLocation = new int[2];
                            if (NewPlanoTexto.this.verseNumber == null) {
                                NewPlanoTexto.this.verseNumber = 1;
                            }
                            // A saved verse beyond the number of views falls back to 1, so the
                            // index verseNumber - 1 below stays in range.
                            if (NewPlanoTexto.this.verseViews.length < NewPlanoTexto.this.verseNumber.intValue()) {
                                NewPlanoTexto.this.verseNumber = 1;
                            }
                            if (NewPlanoTexto.this.verseViews.length > 0 && NewPlanoTexto.this.verseViews[NewPlanoTexto.this.verseNumber - 1] != null) {
                                if (NewPlanoTexto.this.verseViews.length < NewPlanoTexto.this.verseNumber - 1) {
                                    NewPlanoTexto.this.verseNumber = NewPlanoTexto.this.verseViews.length;
                                }
                                Log.v("Entrei ------------>", "RESUME VER " + NewPlanoTexto.this.verseNumber);
                                NewPlanoTexto.this.verseViews[NewPlanoTexto.this.verseNumber - 1].getLocationOnScreen(verseLocation);
                                ScrollView mainScrollView = (ScrollView)NewPlanoTexto.this.findViewById(R.id.scrollView1);
                                mainScrollView.getLocationOnScreen(layoutLocation);
                                Log.d("Entrei ------------>", layoutLocation[1] + " " + verseLocation[1]);
                                // The scroll distance is the verse's screen position minus the
                                // scroll view's; a verse at 900 with the view at 200 scrolls by
                                // 700, and verse 1 always scrolls to the top.
                                if (verseLocation[1] > layoutLocation[1]) {
                                    if (NewPlanoTexto.this.verseNumber == 1) {
                                        mainScrollView.scrollTo(0, 0);
                                    } else {
                                        mainScrollView.scrollTo(0, verseLocation[1] - layoutLocation[1]);
                                    }
                                }
                            }
                        }
                        // Clearing the flag on every pass limits the jump to one layout, so later
                        // layout passes do not keep pulling the view back.
                        NewPlanoTexto.this.restoreScroll = 0;
                    }
                });
                NewPlanoTexto.this.progressBar.setVisibility(View.GONE);
            }
            catch (Exception exception) {
                return;
            }
        }
    }

    /**
     * Downloads the chapter's audio file while showing a horizontal progress dialog, then hands
     * over to playAudioFile, which checks whether the file now exists.
     */
    class AudioDownloadTask
    extends AsyncTask {
        private ProgressDialog progressDialog;
        private boolean fileMissing = false;
        private int downloadProgress = 0;

        protected Object doInBackground(Object[] params) {
            return this.downloadAudio((String[])params);
        }

        protected void onCancelled(Object result) {
            this.onDownloadCancelled((String)result);
        }

        protected void onPostExecute(Object result) {
            this.onDownloadFinished((String)result);
        }

        protected void onProgressUpdate(Object[] values) {
            this.updateDownloadProgress((String[])values);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(NewPlanoTexto.this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling only closes the dialog; the listener does not cancel the task, so the
            // download keeps running in the background and still calls playAudioFile when it ends.
            this.progressDialog.setCancelable(true);
            this.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.progressDialog.setMessage(NewPlanoTexto.this.getString(R.string.download));
            this.downloadProgress = 0;
            if (this.progressDialog != null) {
                this.progressDialog.show();
            }
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                public void onCancel(DialogInterface dialogInterface) {
                }
            });
        }

        protected String downloadAudio(String ... urls) {
            File audioFile = null;
            try {
                long total;
                URL url = new URL(urls[0]);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                // getContentLength returns -1 when the server sends no length, which also falls
                // under the small-file branch, so no file is written.
                int lenghtOfFile = urlConnection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                // Very small responses are treated as a missing file
                if (lenghtOfFile < 1000) {
                    this.fileMissing = true;
                } else {
                    Log.v("ANDRO_ASYNC", "Entrei no if " + lenghtOfFile);
                    InputStream inputStream = new BufferedInputStream(url.openStream());
                    // Files are stored as "<package>/<version>/mp3/<book>_<chapter>.mp3" under
                    // external storage, the same path playAudio and playAudioFile check.
                    new File(Environment.getExternalStorageDirectory().getPath() + "/" + NewPlanoTexto.this.getPackageName() + "/" + NewPlanoTexto.this.versionCode + "/mp3/").mkdirs();
                    audioFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + NewPlanoTexto.this.getPackageName() + "/" + NewPlanoTexto.this.versionCode + "/mp3/" + NewPlanoTexto.this.bookCode + "_" + NewPlanoTexto.this.chapter + ".mp3");
                    OutputStream outputStream = new FileOutputStream(audioFile);
                    byte[] data = new byte[1024];
                    total = 0L;
                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        // Progress is a whole percentage of the reported length; 512000 of 1024000
                        // bytes gives 50. The long arithmetic avoids overflow on large files.
                        this.publishProgress(new String[]{"" + (int)(total * 100L / lenghtOfFile)});
                        outputStream.write(data, 0, count);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    // A connection that ends before the reported length is a failed download.
                    if (total < lenghtOfFile) throw new IOException("Download ended at " + total + " of " + lenghtOfFile + " bytes");
                }
            }
            catch (Exception ex) {
                // A partial file would be played as if complete and never downloaded again.
                if (audioFile != null) audioFile.delete();
            }
            // The task result is always null; the outcome is found by checking for the file, not
            // by the returned value.
            return null;
        }

        /**
         * Progress arrives as text; any parse or dialog error is ignored so one bad update does
         * not end the download.
         */
        protected void updateDownloadProgress(String ... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            try {
                this.progressDialog.setProgress(Integer.parseInt(progress[0]));
            }
            catch (Exception ex) {
            }
        }

        /**
         * Runs for success, a missing file and a failed download alike; in the last two cases
         * playAudioFile finds no file and shows the audio error dialog.
         */
        protected void onDownloadFinished(String result) {
            try {
                this.progressDialog.dismiss();
            }
            catch (Exception ex) {
            }
            NewPlanoTexto.this.playAudioFile();
        }

        protected void onDownloadCancelled(String result) {
            Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + result);
            try {
                this.progressDialog.dismiss();
            }
            catch (Exception ex) {
            }
        }

    }

    /**
     * Toggles the tapped verse between selected and unselected, then shows or hides the color bar
     * and the floating buttons according to whether any verse is still selected.
     */
    private View.OnClickListener verseClickListener = new View.OnClickListener(){

        public void onClick(View clickedView) {
            Log.v("V4", "Entrei no versiculo");
            // The options menu is rebuilt because onCreateOptionsMenu chooses the verse-action
            // menu from the color bar's visibility.
            NewPlanoTexto.this.invalidateOptionsMenu();
            for (int i = 0; i < NewPlanoTexto.this.verseCount; ++i) {
                // Verse views carry their row index as id, so only the tapped row matches and the
                // rest of the loop skips.
                if (NewPlanoTexto.this.verseViews[i].getId() != clickedView.getId()) continue;
                // Deselecting restores the compact note text for "niv" and then the saved
                // highlight, or removes the background when none is saved.
                if (NewPlanoTexto.this.selectedFlags[i] == 1) {
                    if (NewPlanoTexto.this.versionCode.contentEquals("niv") && NewPlanoTexto.this.noteCounts[i] > 0) {
                        ((TextView)clickedView).setText(Html.fromHtml(NewPlanoTexto.this.nivFormattedVerses[i]));
                    }
                    Log.v("MyActivity", "Entrei 1 : " + i);
                    // Row i holds verse i + 1 here, which holds when the chapter's verse numbers
                    // run from 1 without gaps.
                    NewPlanoTexto.this.verseColor = NewPlanoTexto.this.prefs.getString("cores_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + (i + 1), "");
                    if (NewPlanoTexto.this.verseColor.contentEquals("amarelo")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.yellowColor);
                    } else if (NewPlanoTexto.this.verseColor.contentEquals("azul")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.blueColor);
                    } else if (NewPlanoTexto.this.verseColor.contentEquals("laranja")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.orangeColor);
                    } else if (NewPlanoTexto.this.verseColor.contentEquals("rosa")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.pinkColor);
                    } else if (NewPlanoTexto.this.verseColor.contentEquals("roxo")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.purpleColor);
                    } else if (NewPlanoTexto.this.verseColor.contentEquals("verde")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.greenColor);
                    } else if (NewPlanoTexto.this.verseColor.contentEquals("vermelho")) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.redColor);
                    } else {
                        clickedView.setBackgroundDrawable(null);
                    }
                    NewPlanoTexto.this.selectedFlags[i] = 0;
                    continue;
                }
                Log.v("MyActivity", "Entrei 2 : " + i);
                // Selecting greys the verse, spells out its notes for "niv", slides in the color
                // bar if hidden, and shrinks away both floating buttons.
                NewPlanoTexto.this.selectedFlags[i] = 1;
                clickedView.setBackgroundColor(Color.LTGRAY);
                if (NewPlanoTexto.this.versionCode.contentEquals("niv") && NewPlanoTexto.this.noteCounts[i] > 0) {
                    ((TextView)clickedView).setText(Html.fromHtml(NewPlanoTexto.this.nivPlainVerses[i]));
                }
                if (NewPlanoTexto.this.colorBar.getVisibility() == View.INVISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(NewPlanoTexto.this.context, R.anim.anim_slide_in_right);
                    NewPlanoTexto.this.colorBar.startAnimation(animation);
                    NewPlanoTexto.this.colorBar.setVisibility(View.VISIBLE);
                }
                if (NewPlanoTexto.this.previousFab.getVisibility() == View.VISIBLE) {
                    Animation an2 = AnimationUtils.loadAnimation(NewPlanoTexto.this.context, R.anim.shrink_grow);
                    NewPlanoTexto.this.previousFab.startAnimation(an2);
                    NewPlanoTexto.this.previousFab.setVisibility(View.INVISIBLE);
                    NewPlanoTexto.this.previousFab.setClickable(false);
                }
                // The next button is hidden only if currently visible, so repeated selections do
                // not replay its animation.
                if (NewPlanoTexto.this.nextFab.getVisibility() != View.VISIBLE) continue;
                Animation an3 = AnimationUtils.loadAnimation(NewPlanoTexto.this.context, R.anim.shrink_grow);
                NewPlanoTexto.this.nextFab.startAnimation(an3);
                NewPlanoTexto.this.nextFab.setVisibility(View.INVISIBLE);
                NewPlanoTexto.this.nextFab.setClickable(false);
            }
            // Scans all rows; when the last selected verse has just been deselected the color bar
            // slides out and clearSelection restores the buttons.
            boolean menuShown = false;
            int j = 0;
            while (j < NewPlanoTexto.this.verseCount) {
                if (NewPlanoTexto.this.selectedFlags[j] == 1) {
                    menuShown = true;
                }
                ++j;
            }
            if (!menuShown) {
                Animation an4 = AnimationUtils.loadAnimation(NewPlanoTexto.this.context, R.anim.anim_slide_out_left);
                NewPlanoTexto.this.colorBar.startAnimation(an4);
                NewPlanoTexto.this.colorBar.setVisibility(View.INVISIBLE);
                NewPlanoTexto.this.clearSelection();
            }
        }
    };

    /**
     * Applies the tapped color to every selected verse, saves it, then clears the whole selection
     * and notifies the backup service.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener(){

        public void onClick(View clickedView) {
            try {
                for (int i = 0; i < NewPlanoTexto.this.verseCount; ++i) {
                    if (NewPlanoTexto.this.selectedFlags[i] != 1) continue;
                    String[] verseChoice;
                    if (clickedView.getId() == NewPlanoTexto.this.yellowButton.getId()) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.yellowColor);
                        // The verse number is read back from the view's text, which starts with
                        // "N."; "12. Text" splits to "12", giving the key suffix "_12".
                        verseChoice = NewPlanoTexto.this.verseViews[i].getText().toString().split("\\.");
                        NewPlanoTexto.this.prefsEditor.putString("cores_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + verseChoice[0], "amarelo");
                        // Each color change is committed synchronously, one commit per selected
                        // verse.
                        NewPlanoTexto.this.prefsEditor.commit();
                    }
                    if (clickedView.getId() == NewPlanoTexto.this.blueButton.getId()) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.blueColor);
                        verseChoice = NewPlanoTexto.this.verseViews[i].getText().toString().split("\\.");
                        NewPlanoTexto.this.prefsEditor.putString("cores_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + verseChoice[0], "azul");
                        NewPlanoTexto.this.prefsEditor.commit();
                    }
                    if (clickedView.getId() == NewPlanoTexto.this.greenButton.getId()) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.greenColor);
                        verseChoice = NewPlanoTexto.this.verseViews[i].getText().toString().split("\\.");
                        NewPlanoTexto.this.prefsEditor.putString("cores_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + verseChoice[0], "verde");
                        NewPlanoTexto.this.prefsEditor.commit();
                    }
                    if (clickedView.getId() == NewPlanoTexto.this.redButton.getId()) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.redColor);
                        verseChoice = NewPlanoTexto.this.verseViews[i].getText().toString().split("\\.");
                        NewPlanoTexto.this.prefsEditor.putString("cores_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + verseChoice[0], "vermelho");
                        NewPlanoTexto.this.prefsEditor.commit();
                    }
                    if (clickedView.getId() == NewPlanoTexto.this.orangeButton.getId()) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.orangeColor);
                        verseChoice = NewPlanoTexto.this.verseViews[i].getText().toString().split("\\.");
                        NewPlanoTexto.this.prefsEditor.putString("cores_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + verseChoice[0], "laranja");
                        NewPlanoTexto.this.prefsEditor.commit();
                    }
                    if (clickedView.getId() == NewPlanoTexto.this.pinkButton.getId()) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.pinkColor);
                        verseChoice = NewPlanoTexto.this.verseViews[i].getText().toString().split("\\.");
                        NewPlanoTexto.this.prefsEditor.putString("cores_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + verseChoice[0], "rosa");
                        NewPlanoTexto.this.prefsEditor.commit();
                    }
                    if (clickedView.getId() == NewPlanoTexto.this.purpleButton.getId()) {
                        NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.purpleColor);
                        verseChoice = NewPlanoTexto.this.verseViews[i].getText().toString().split("\\.");
                        NewPlanoTexto.this.prefsEditor.putString("cores_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + verseChoice[0], "roxo");
                        NewPlanoTexto.this.prefsEditor.commit();
                    }
                    // The clear button is handled last; every other button skips the rest of the
                    // loop body here.
                    if (clickedView.getId() != NewPlanoTexto.this.clearColorButton.getId()) continue;
                    NewPlanoTexto.this.verseViews[i].setBackgroundDrawable(null);
                    verseChoice = NewPlanoTexto.this.verseViews[i].getText().toString().split("\\.");
                    // Storing null through the editor removes the key, so a cleared verse reads
                    // back as the empty default.
                    NewPlanoTexto.this.prefsEditor.putString("cores_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + verseChoice[0], null);
                    NewPlanoTexto.this.prefsEditor.commit();
                }
                // All flags are reset before clearSelection runs, so its restore loop finds
                // nothing left to undo and only manages the bar and buttons.
                for (int j = 0; j < NewPlanoTexto.this.verseCount; ++j) {
                    NewPlanoTexto.this.selectedFlags[j] = 0;
                }
                Animation an2 = AnimationUtils.loadAnimation(NewPlanoTexto.this.context, R.anim.anim_slide_out_left);
                NewPlanoTexto.this.colorBar.startAnimation(an2);
                NewPlanoTexto.this.colorBar.setVisibility(View.INVISIBLE);
                NewPlanoTexto.this.clearSelection();
                // Tells the Android backup service that preferences changed so highlights are
                // included in the next backup.
                NewPlanoTexto.this.backupManager.dataChanged();
            }
            catch (Exception ex) {
            }
        }
    };

    /**
     * Returns every selected verse to its saved look, hides the color bar, and brings back the
     * floating buttons unless the audio player is showing.
     */
    private void clearSelection() {
        try {
            for (int i = 0; i < NewPlanoTexto.this.verseCount; ++i) {
                if (NewPlanoTexto.this.selectedFlags[i] != 1) continue;
                Log.v("MyActivity", "Entrei 1 : " + i);
                // The saved color is read fresh for each verse, so a color applied a moment
                // earlier is what gets restored.
                this.verseColor = NewPlanoTexto.this.prefs.getString("cores_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + (i + 1), "");
                if (NewPlanoTexto.this.versionCode.contentEquals("niv") && NewPlanoTexto.this.noteCounts[i] > 0) {
                    NewPlanoTexto.this.verseViews[i].setText(Html.fromHtml(NewPlanoTexto.this.nivFormattedVerses[i]));
                }
                if (this.verseColor.contentEquals("amarelo")) {
                    NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.yellowColor);
                } else if (this.verseColor.contentEquals("azul")) {
                    NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.blueColor);
                } else if (this.verseColor.contentEquals("verde")) {
                    NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.greenColor);
                } else if (this.verseColor.contentEquals("laranja")) {
                    NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.orangeColor);
                } else if (this.verseColor.contentEquals("rosa")) {
                    NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.pinkColor);
                } else if (this.verseColor.contentEquals("roxo")) {
                    NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.purpleColor);
                } else if (this.verseColor.contentEquals("vermelho")) {
                    NewPlanoTexto.this.verseViews[i].setBackgroundColor(NewPlanoTexto.this.redColor);
                } else {
                    NewPlanoTexto.this.verseViews[i].setBackgroundDrawable(null);
                }
                NewPlanoTexto.this.selectedFlags[i] = 0;
            }
        }
        catch (Exception ex) {
        }
        try {
            if (NewPlanoTexto.this.colorBar.getVisibility() == View.VISIBLE) {
                Animation an2 = AnimationUtils.loadAnimation(NewPlanoTexto.this.context, R.anim.anim_slide_out_left);
                NewPlanoTexto.this.colorBar.startAnimation(an2);
                NewPlanoTexto.this.colorBar.setVisibility(View.INVISIBLE);
            }
            // Floating buttons reappear only when both the color bar and the audio player are
            // hidden, so they never cover the player.
            if (NewPlanoTexto.this.colorBar.getVisibility() == View.INVISIBLE) {
                ViewGroup vg = (ViewGroup)NewPlanoTexto.this.findViewById(R.id.playeraudio);
                if (vg.getVisibility() == View.INVISIBLE) {
                    if (NewPlanoTexto.this.previousFab.getVisibility() == View.INVISIBLE) {
                        Animation an3 = AnimationUtils.loadAnimation(NewPlanoTexto.this.context, R.anim.grow_shrink);
                        NewPlanoTexto.this.previousFab.startAnimation(an3);
                        NewPlanoTexto.this.previousFab.setVisibility(View.VISIBLE);
                        NewPlanoTexto.this.previousFab.setClickable(true);
                    }
                    if (NewPlanoTexto.this.nextFab.getVisibility() == View.INVISIBLE) {
                        Animation an4 = AnimationUtils.loadAnimation(NewPlanoTexto.this.context, R.anim.grow_shrink);
                        NewPlanoTexto.this.nextFab.startAnimation(an4);
                        NewPlanoTexto.this.nextFab.setVisibility(View.VISIBLE);
                        NewPlanoTexto.this.nextFab.setClickable(true);
                    }
                }
            }
            // Rebuilding the menu afterwards switches it back from the verse actions to the normal
            // menu.
            NewPlanoTexto.this.invalidateOptionsMenu();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Two menus share this method: the verse-action menu while the color bar is visible, and
     * otherwise the main menu with the book and chapter shown in action views.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this != null) {
            if (NewPlanoTexto.this.colorBar.getVisibility() == View.VISIBLE) {
                Log.v("V4", "Vou remover o menu");
                menu.clear();
                this.getMenuInflater().inflate(R.menu.bible_click_verse, menu);
                // Icons are mutated before tinting so the white filter does not alter the same
                // drawable wherever else it is used.
                if (BookUtils.isDarkMode(NewPlanoTexto.this.mode)) {
                    for (int i = 0; i < menu.size(); ++i) {
                        Drawable drawable = menu.getItem(i).getIcon();
                        if (drawable == null) continue;
                        drawable.mutate();
                        drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // Notes and report actions are hidden in this screen; their cases in
                // onOptionsItemSelected also do nothing.
                menu.findItem(R.id.imageanotacoes).setVisible(false);
                menu.findItem(R.id.imagereport).setVisible(false);
            } else {
                menu.clear();
                if (BookUtils.isDarkMode(NewPlanoTexto.this.mode)) {
                    this.getMenuInflater().inflate(R.menu.menu_main_fragment_new_white, menu);
                    for (int i = 0; i < menu.size(); ++i) {
                        Drawable drawable = menu.getItem(i).getIcon();
                        if (drawable == null) continue;
                        drawable.mutate();
                        drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    this.getMenuInflater().inflate(R.menu.menu_main_fragment_new, menu);
                }
                if (this != null) {
                    // Book names are reloaded from the current version each time the menu is
                    // built, so the title follows the chosen language.
                    NewPlanoTexto.this.bookNames = BookUtils.getBookNames(NewPlanoTexto.this.versionCode, NewPlanoTexto.this.context);
                }
                NewPlanoTexto.this.bibleBookMenuItem = menu.findItem(R.id.bible_livros);
                MenuItem item = NewPlanoTexto.this.bibleBookMenuItem;
                View root = MenuItemCompat.getActionView(item);
                TextView tv = (TextView)root.findViewById(R.id.bible_mode_livro);

                if (NewPlanoTexto.this.bookCode != null) {
                    // bookCode is mapped to an index before the names lookup; a code without a
                    // matching entry would throw here.
                    NewPlanoTexto.this.bookName = NewPlanoTexto.this.bookNames[BookUtils.getBookIndex(NewPlanoTexto.this.bookCode)];
                    tv.setText(NewPlanoTexto.this.bookName);
                }

                chapterMenuItem = menu.findItem(R.id.bible_cap);
                item = NewPlanoTexto.this.chapterMenuItem;
                root = MenuItemCompat.getActionView(item);
                tv = (TextView)root.findViewById(R.id.bible_mode_cap);
                if (NewPlanoTexto.this.chapter != null) {
                    tv.setText(String.valueOf(NewPlanoTexto.this.chapter));
                }
                // The language item is hidden in plan reading, and its inner label is also set to
                // gone.
                languageMenuItem = menu.findItem(R.id.bible_lang);
                languageMenuItem.setVisible(false);
                root = MenuItemCompat.getActionView(languageMenuItem);
                tv = (TextView)root.findViewById(R.id.bible_mode_cap);
                    tv.setVisibility(View.GONE);
                NewPlanoTexto.this.verseMenuActive = false;
                NewPlanoTexto.this.verseMenuVisible = false;
            }
        }
        return true;
    }
    
    /**
     * Maps menu items to the verse actions; home acts as back, and unknown items go to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                this.onBackPressed();
                break;
            }
            case R.id.imageshare: {
                this.shareVerses();
                break;
            }
            case R.id.imagecopiar: {
                this.copyVerses();
                break;
            }
            case R.id.imageclear: {
                this.clearSelection();
                break;
            }
            case R.id.imagebookmark: {
                this.bookmarkVerses();
                break;
            }
            case R.id.imageaudio: {
                // Passing true makes playAudio collect the chapter's text before it starts.
                this.playAudio(true);
                break;
            }
            case R.id.imageanotacoes: {
                break;
            }
            case R.id.imagereport: {
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(menuItem);
                break;
            }
        }
        return handled;
    }

    /**
     * Decides how to play the chapter: request storage permission, offer the purchase for locked
     * "niv" audio, play the stored file, or download it first.
     */
    private void playAudio(boolean collectVerses) {
        String versesToPlay;
        versesToPlay = "";

        // Collects the text of every verse in the chapter, not just the selected ones; any error
        // simply leaves the text partial.
        if (collectVerses) {
            try {
                for (int i = 0; i < this.verseCount; ++i) {
                    versesToPlay = versesToPlay + " " + this.verseViews[i].getText().toString();
                }
            }
            catch (Exception ex) {
            }
        }
        // The permission is requested only on API 23 and later; on older devices the install-time
        // grant means the check passes.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestStoragePermission();
        } else {
            Log.i("MyActivity", "STORAGE permission has already been granted. Displaying Storage preview.");
            Log.i("MyActivity", this.versionCode + " " + this.bookCode + " " + this.nivPurchased);
            // Without the purchase, "niv" audio is open only for the two book codes "01O" and
            // "40N"; other books show a dialog leading to the purchase screen.
            if (this.versionCode.contentEquals("niv") && !this.bookCode.contentEquals("01O") && !this.bookCode.contentEquals("40N") && !this.nivPurchased) {
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(this.getString(R.string.nivbuydialogtext)).setTitle(this.getString(R.string.nivbuydialogtitle)).setCancelable(true).setPositiveButton(this.getString(R.string.nivbuydialogviewprice), new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent appIntent = new Intent(NewPlanoTexto.this, YourAppMainActivity.class);
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        appIntent.putExtra("classw", "nivlivebuy");
                        NewPlanoTexto.this.startActivity(appIntent);
                    }
                }).setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            } else {
                Log.i("MyActivity", "Audio comprado");
                File sd = Environment.getExternalStorageDirectory();
                // The same relative path the downloader writes to, so an earlier download is found
                // and played without the network.
                File audioFile = new File(sd, "/" + this.getPackageName() + "/" + this.versionCode + "/mp3/" + this.bookCode + "_" + this.chapter + ".mp3");
                if (audioFile.exists()) {
                    this.playAudioFile();
                } else {
                    this.startAudioDownload(this.versionCode, versesToPlay);
                }
            }
        }
        // Starting audio also dismisses the color bar and clears the selection, so the audio
        // highlighting starts from a clean state.
        if (this.colorBar.getVisibility() == View.VISIBLE) {
            Animation an2 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
            this.colorBar.startAnimation(an2);
            this.colorBar.setVisibility(View.INVISIBLE);
        }
        this.clearSelection();
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null without a network, so the null check comes first.
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Builds the chapter's remote file location and starts the download task, or shows a dialog
     * when no network is available.
     */
    private void startAudioDownload(String versionCode, String versesToPlay) {
        if (this.isNetworkAvailable()) {
            com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            // A non-empty remote "hostaudio" value replaces the built-in host for this and later
            // downloads.
            if (!mFirebaseRemoteConfig.getString("hostaudio").isEmpty()) {
                this.audioHost = mFirebaseRemoteConfig.getString("hostaudio");
            }
            // The path is host, version, the fixed "/16" segment, then "book_chapter.mp3"; version
            // "kja", book "01O", chapter 1 end with "kja/16/01O_1.mp3".
            final String newURL = this.audioHost + this.versionCode + "/16" + "/" + this.bookCode + "_" + this.chapter + ".mp3";
            new AudioDownloadTask().execute(new String[]{newURL});
        } else {
            android.support.v7.app.AlertDialog dalert = new android.support.v7.app.AlertDialog.Builder(this.context).setMessage(this.getString(R.string.isdownload)).setCancelable(false).setNegativeButton(this.getString(R.string.close), new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            }).create();
            dalert.show();
        }
    }

    private void requestStoragePermission() {
        Log.i("MyActivity", "STORAGE permission has NOT been granted. Requesting permission.");
        // When the system says an explanation is due, the request waits for the user to act on an
        // indefinite snackbar; otherwise it is made at once.
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            Log.i("MyActivity", "Displaying Storage permission rationale to provide additional context.");
            Snackbar.make(this.findViewById(android.R.id.content), R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.changelog_ok_button, new View.OnClickListener(){

                public void onClick(View view) {
                    try {
                        android.support.v4.app.ActivityCompat.requestPermissions(NewPlanoTexto.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                    catch (Exception ex) {
                    }
                }
            }).show();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Waits for the service to report that it is playing before showing the player; audioService
     * must already be bound, since it is used without a check.
     */
    public void pollAudioProgress(final String markers) {
        Log.v("Media", "Inicei o Progresas: " + this.audioService.isPlaying());
        // Wait up to about ten seconds for the service to start playing
        if (!this.audioService.isPlaying() && this.retryCount <= 10) {
            Runnable runable = new Runnable(){

                public void run() {
                    NewPlanoTexto.this.pollAudioProgress(markers);
                }
            };
            // Each retry waits one second; with retryCount from 0 to 10 there are at most eleven
            // retries before the player is shown anyway.
            this.retryCount = this.retryCount + 1;
            this.handler.postDelayed(runable, 1000);
            return;
        }
        this.retryCount = 0;
        this.showAudioPlayer(markers);
    }

    /**
     * Shows the player bar, hides the floating buttons, wires the controls to the service, and
     * starts the progress loop with the parsed cue list.
     */
    private void showAudioPlayer(String markers) {
        try {
            Animation an2 = AnimationUtils.loadAnimation(NewPlanoTexto.this, R.anim.anim_slide_in_left);
            ViewGroup playerLayout = (ViewGroup)this.findViewById(R.id.playeraudio);
            playerLayout.startAnimation(an2);
            playerLayout.setVisibility(View.VISIBLE);
            if (NewPlanoTexto.this.nextFab.getVisibility() == View.VISIBLE) {
                NewPlanoTexto.this.nextFab.setVisibility(View.INVISIBLE);
            }
            if (NewPlanoTexto.this.previousFab.getVisibility() == View.VISIBLE) {
                NewPlanoTexto.this.previousFab.setVisibility(View.INVISIBLE);
            }
            this.closeAudioButton = (ImageButton)this.findViewById(R.id.buttonAFechar);
            this.closeAudioButton.setOnClickListener(new View.OnClickListener(){

                public void onClick(View view) {
                    NewPlanoTexto.this.audioService.stopPlayback();
                    try {
                        Animation an2 = AnimationUtils.loadAnimation(NewPlanoTexto.this, R.anim.anim_slide_out_right);
                        ViewGroup playerLayout = (ViewGroup)NewPlanoTexto.this.findViewById(R.id.playeraudio);
                        playerLayout.startAnimation(an2);
                        playerLayout.setVisibility(View.INVISIBLE);
                        NewPlanoTexto.this.clearSelection();
                        NewPlanoTexto.this.nextFab.setVisibility(View.VISIBLE);
                        NewPlanoTexto.this.previousFab.setVisibility(View.VISIBLE);
                    }
                    catch (Exception ex) {
                    }
                }
            });
            this.audioSeekBar = (SeekBar)this.findViewById(R.id.SeekBarAudio);
            // The seek bar spans the track length in milliseconds, the same unit the service uses
            // for positions.
            this.audioSeekBar.setMax(this.audioService.getDuration());
            this.audioSeekBar.setOnTouchListener(new View.OnTouchListener(){

                public boolean onTouch(View view, MotionEvent motionEvent) {
                    NewPlanoTexto.this.seekFromBar(view);
                    return false;
                }
            });
            // Cues come from the file's album tag as comma-separated seconds, for example
            // "0,4.5,9.2"; a missing tag becomes the sentinel, which turns off forward seeking and
            // verse highlighting.
            if (markers != null) {
                this.audioMarkers = markers.split(",");
            } else {
                this.audioMarkers = new String[1];
                this.audioMarkers[0] = "naotem";
            }
            try {
                this.updateAudioProgress(this.audioMarkers);
            }
            catch (IllegalStateException ex) {
            }
            this.playStopButton = (ImageButton)this.findViewById(R.id.ButtonPlayStop);
            // Playback is already running by now, so the button starts in its pause state.
            this.playStopButton.setImageResource(R.drawable.ic_pause_black_24dp);
            this.playStopButton.setOnClickListener(new View.OnClickListener(){

                public void onClick(View view) {
                    NewPlanoTexto.this.togglePlayback(NewPlanoTexto.this.audioMarkers);
                }
            });
            this.backButton = (ImageButton)this.findViewById(R.id.ButtonBackV);
            this.backButton.setOnClickListener(new View.OnClickListener(){

                public void onClick(View view) {
                    NewPlanoTexto.this.seekBackward(NewPlanoTexto.this.audioMarkers);
                }
            });
            this.forwardButton = (ImageButton)this.findViewById(R.id.ButtonForwardV);
            this.forwardButton.setOnClickListener(new View.OnClickListener(){

                public void onClick(View view) {
                    NewPlanoTexto.this.seekForward(NewPlanoTexto.this.audioMarkers);
                }
            });
            return;
        }
        catch (NullPointerException ex) {
            Log.v("score error", ex.toString());
            return;
        }
    }

    /**
     * Jumps to the next verse cue after the current position, except when that cue is the last
     * one.
     */
    private void seekForward(String[] verseCuesArray) {
        double currentAudioPosition = this.audioService.getPosition() * 0.001;
        try {
            for (int i = 0; i < verseCuesArray.length; ++i) {
                // Finds the first cue later than now; cues "0,5.2,9.8" at 3.0 s select 5.2 and
                // seek to 5200 ms, while at 6.0 s the match is the last cue and nothing moves.
                if (verseCuesArray[i].contentEquals("naotem") || !(currentAudioPosition < Double.valueOf(verseCuesArray[i]))) continue;
                if (i < -1 + verseCuesArray.length) {
                    Double newPosition = 1000.0 * Double.parseDouble(verseCuesArray[i]);
                    this.audioService.seek(newPosition.intValue());
                }
                return;
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    /**
     * Jumps back to the start of the previous verse, found from the first cue later than the
     * current position.
     */
    private void seekBackward(String[] verseCuesArray) {
        double currentAudioPosition;
        currentAudioPosition = this.audioService.getPosition() * 0.001;
        try {
            for (int i = 0; i < verseCuesArray.length; ++i) {
                // With cues "0,5.2,9.8,14": at 11 s the match is 14 at index 3, so the seek goes
                // two back to 5.2 s; a match at index 1 goes to 0, and a position past every cue
                // does nothing.
                if (!(currentAudioPosition < Double.valueOf(verseCuesArray[i]))) continue;
                if (i >= 1) {
                    if (i == 1) {
                        this.audioService.seek(0);
                    } else {
                        Double newPosition = 1000.0 * Double.parseDouble(verseCuesArray[i - 2]);
                        this.audioService.seek(newPosition.intValue());
                    }
                }
                return;
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    /**
     * Toggles the service between playing and paused; resuming also restarts the progress loop,
     * which stops itself while paused.
     */
    private void togglePlayback(String[] verseCuesArray) {
        this.audioService.getPosition();
        if (this.audioService.isPlaying()) {
            Log.v(" ENTREI ", " 2");
            this.playStopButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            this.audioService.pause();
        } else {
            Log.v(" ENTREI ", " 1");
            this.playStopButton.setImageResource(R.drawable.ic_pause_black_24dp);
            try {
                this.audioService.play();
                this.updateAudioProgress(verseCuesArray);
            }
            catch (IllegalStateException ex) {
                this.audioService.pause();
            }
        }
    }

    /**
     * Seeking by touch is honoured only while playing; a touch while paused moves the bar but not
     * the track.
     */
    private void seekFromBar(View v) {
        if (this.audioService.isPlaying()) {
            SeekBar sb = (SeekBar)v;
            this.audioService.seek(sb.getProgress());
        }
    }

    /**
     * Compares the view's hit rectangle with the scroll view's visible window in content
     * coordinates; any overlap counts as visible.
     */
    private boolean isViewVisible(View view, ScrollView scrollView) {
        Rect viewRect = new Rect();
        view.getHitRect(viewRect);
        Rect scrollBounds = new Rect(scrollView.getScrollX(), scrollView.getScrollY(), scrollView.getScrollX() + scrollView.getWidth(), scrollView.getScrollY() + scrollView.getHeight());
        Boolean mIsVisible = false;
        Log.v("Media", viewRect + " --- " + scrollBounds);
        if (Rect.intersects(scrollBounds, viewRect)) {
            mIsVisible = true;
        }
        return mIsVisible;
    }

    /**
     * Highlights the verse whose cue is the first one later than the current position and scrolls
     * the text when needed.
     */
    private void highlightVerse(String[] verseAudioCues, int currentAudioProgress) {
        double audioProgressSeconds = currentAudioProgress;
        try {
            audioProgressSeconds *= 0.001;
            int i = 0;
            ScrollView sv = (ScrollView)this.findViewById(R.id.scrollView1);
            while (i < verseAudioCues.length) {
                // Cues "0,5,10" at 6000 ms give 6.0 s, so index 2 is highlighted; cue times must
                // rise with each verse.
                if (audioProgressSeconds < Double.valueOf(verseAudioCues[i])) {
                    Log.v("Media", "Vou highlight versiculo: " + i);
                    // The scroll test looks two verses ahead, so the text scrolls before the
                    // reader reaches the bottom; near the last cues no scroll is attempted.
                    if (i < -2 + verseAudioCues.length) {
                        if (this.isViewVisible(this.verseViews[i + 2], sv)) {
                            Log.v("Media", "Estou visivel");
                        } else {
                            sv.smoothScrollTo(0, this.verseViews[i].getTop());
                        }
                    }
                    // clearSelection runs first so only one verse is grey at a time, then the new
                    // verse is marked as selected.
                    this.clearSelection();
                    this.selectedFlags[i] = 1;
                    this.verseViews[i].setBackgroundColor(Color.LTGRAY);
                    break;
                }
                ++i;
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    /**
     * Self-rescheduling loop: every 500 ms it moves the seek bar, highlights the current verse and
     * reposts itself until playback stops or nears the end.
     */
    public void updateAudioProgress(final String[] verseAudioCues) {
        try {
            final int mediaPosition = this.audioService.getPosition();
            this.audioSeekBar.setProgress(mediaPosition);
            Log.v("Media", "Inicei o Progresas: " + this.audioService.isPlaying());
            Log.v("Media", "Inicei o Progresas: " + mediaPosition * 0.001);
            Log.v("Media", "Inicei o Progresas: " + (this.audioService.getDuration() * 0.001 - 0.3));
            // Keep polling until 0.3 s before the end of the track
            if (mediaPosition * 0.001 < this.audioService.getDuration() * 0.001 - 0.3) {
                if (this.audioService.isPlaying()) {
                    Runnable notification = new Runnable(){

                        public void run() {
                            NewPlanoTexto.this.updateAudioProgress(verseAudioCues);
                        }
                    };
                    // The sentinel array built in showAudioPlayer skips highlighting, so files
                    // without cues play without moving the selection.
                    if (verseAudioCues.length >= 1 && verseAudioCues[0] != "naotem") {
                        this.highlightVerse(verseAudioCues, mediaPosition);
                    }
                    this.handler.postDelayed(notification, 500);
                } else {
                    // When playback has stopped on its own, the loop ends here and the highlight
                    // is removed.
                    this.audioService.pause();
                    this.clearSelection();
                }
            } else if (this != null) {
                this.audioService.pause();
                this.audioService.stopPlayback();
                this.clearSelection();
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    /**
     * Starts the service on the stored file and then waits for playback; when the file is absent
     * it shows an error dialog instead.
     */
    private void playAudioFile() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File audioFile = new File(sd, "/" + this.getPackageName() + "/" + this.versionCode + "/mp3/" + this.bookCode + "_" + this.chapter + ".mp3");
            if (audioFile.exists()) {
                Intent intent = new Intent(this.context, AudioPlaybackService.class);
                // The service receives the file path relative to external storage, a display title
                // of book name and chapter, and the book and chapter under the keys "01O" and "1".
                intent.putExtra("audio_url", "/" + this.getPackageName() + "/" + this.versionCode + "/mp3/" + this.bookCode + "_" + this.chapter + ".mp3");
                intent.putExtra("title_url", this.bookNames[BookUtils.getBookIndex(this.bookCode)] + " - " + this.chapter);
                intent.putExtra("01O", this.bookCode);
                intent.putExtra("1", this.chapter);
                intent.setAction("action_play");
                this.startService(intent);
                // The file is opened a second time here only to read its album tag, which carries
                // the verse cue list.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this.context, Uri.fromFile(audioFile));
                this.pollAudioProgress(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            } else {
                Log.v("AN", "Entrei no else");
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this.context);
                builder.setMessage(this.getString(R.string.audio_error)).setCancelable(true).setNegativeButton(this.getString(R.string.close), new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    /**
     * Copies the selected verses, prefixed with book and chapter and followed by the app name, to
     * the clipboard, then clears the selection.
     */
    @SuppressLint(value={"NewApi"})
    private void copyVerses() {
        String versesToCopy = "";
        ClipboardManager clipboard = (ClipboardManager)this.getSystemService("clipboard");
        for (int i = 0; i < this.verseCount; ++i) {
            if (this.selectedFlags[i] == 1) {
                versesToCopy = versesToCopy + " " + this.verseViews[i].getText().toString();
                if (this.versionCode.contentEquals("niv") && this.noteCounts[i] > 0) {
                    // Removes the spelled-out notes shown while selected: "a { x } b" becomes "a
                    // {} b", then "a  b", then "a b". The cleanup runs on the whole text gathered
                    // so far.
                    versesToCopy = versesToCopy.replaceAll("(?<=\\{).*?(?=\\})", "").replaceAll("\\{\\}", "").replaceAll("  ", " ");
                }
            }
        }
        String versionNameToCopy = this.getString(R.string.app_name);
        // The clipboard text has the form "Book: 3. 1. text 2. text - AppName", with each verse
        // keeping its number prefix.
        clipboard.setText(this.bookNames[BookUtils.getBookIndex(this.bookCode)] + ": " + this.chapter + "." + versesToCopy + " - " + versionNameToCopy);
        Snackbar.make(this.findViewById(android.R.id.content), this.getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
        Animation an2 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
        this.colorBar.startAnimation(an2);
        this.colorBar.setVisibility(View.INVISIBLE);
        this.clearSelection();
    }

    /**
     * Builds the same text as copying, records the first selected row for the Facebook link, and
     * opens the share chooser; the selection is cleared after a target is picked.
     */
    private void shareVerses() {
        int j;
        String versesToCopy = "";
        boolean firstVerse = false;
        this.selectedVerse = 0;
        for (j = 0; j < this.verseCount; ++j) {
            if (this.selectedFlags[j] != 1) continue;
            versesToCopy = versesToCopy + " " + this.verseViews[j].getText().toString();
            if (this.versionCode.contentEquals("niv") && this.noteCounts[j] > 0) {
                versesToCopy = versesToCopy.replaceAll("(?<=\\{).*?(?=\\})", "").replaceAll("\\{\\}", "").replaceAll("  ", " ");
            }
            if (firstVerse) continue;
            // Only the first selected row is recorded, so a Facebook link points at the start of a
            // multi-verse selection.
            this.selectedVerse = j;
            firstVerse = true;
        }
        String versionNameToCopy = this.getString(R.string.app_name);
        // The "kja" version is credited under its own fixed name instead of the app name.
        if (this.versionCode.contentEquals("kja")) {
            versionNameToCopy = "B\u00edblia KJA Offline";
        }
        versesToCopy = this.bookNames[BookUtils.getBookIndex(this.bookCode)] + ": " + this.chapter + "." + versesToCopy + " - " + versionNameToCopy;
        Animation an2 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
        this.colorBar.startAnimation(an2);
        this.colorBar.setVisibility(View.INVISIBLE);
        this.invalidateOptionsMenu();
        this.showShareDialog(versesToCopy, this.bookCode, this.chapter, this.selectedVerse);
    }

    /**
     * Saves one bookmark per selected verse and offers an undo that removes exactly those keys
     * again.
     */
    private void bookmarkVerses() {
        int[] bookmarkStatus = new int[this.selectedFlags.length];
        for (int i = 0; i < this.verseCount; ++i) {
            bookmarkStatus[i] = 0;
            if (this.selectedFlags[i] != 1) continue;
            String verseContent = this.verseViews[i].getText().toString();
            String[] parts = verseContent.split("\\.");
            String bookmarkName = this.bookNames[BookUtils.getBookIndex(this.bookCode)] + " " + this.chapter + ": " + verseContent;
            // The key combines book index, chapter and the verse number read from the text; the
            // value is "BookName chapter: verse text", ready to be listed as is.
            this.prefsEditor.putString("bookmark_" + BookUtils.getBookIndex(this.bookCode) + "_" + this.chapter + "_" + parts[0], bookmarkName);
            this.prefsEditor.commit();
            this.backupManager.dataChanged();
            bookmarkStatus[i] = 1;
        }
        // The undo reads the verse text at the time it is tapped, so the key is rebuilt the same
        // way it was saved.
        Snackbar.make(this.findViewById(android.R.id.content), this.getString(R.string.bookmarkm), Snackbar.LENGTH_LONG).setAction(this.getString(R.string.undo), new View.OnClickListener(){

            public void onClick(View view) {
                Log.v("Entrei no click Snack", "1");
                for (int i = 0; i < NewPlanoTexto.this.verseCount; ++i) {
                    if (bookmarkStatus[i] != 1) continue;
                    String verseContent = NewPlanoTexto.this.verseViews[i].getText().toString();
                    String[] parts = verseContent.split("\\.");
                    NewPlanoTexto.this.prefsEditor.remove("bookmark_" + BookUtils.getBookIndex(NewPlanoTexto.this.bookCode) + "_" + NewPlanoTexto.this.chapter + "_" + parts[0]);
                    NewPlanoTexto.this.prefsEditor.commit();
                    NewPlanoTexto.this.backupManager.dataChanged();
                    bookmarkStatus[i] = 0;
                }
            }
        }).show();
        Animation an2 = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
        this.colorBar.startAnimation(an2);
        this.colorBar.setVisibility(View.INVISIBLE);
        this.clearSelection();
    }

    /**
     * Lists every app that takes plain text, reversed from the system order, in a custom chooser;
     * Facebook gets a link post through the SDK and every other app a plain text intent.
     */
    public void showShareDialog(final String textoShared, String livro, final int capitulo, final int versiculo) {
        final Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfo = this.getPackageManager().queryIntentActivities(shareIntent, 0);
        Collections.reverse(resInfo);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.share));
        final ShareTargetAdapter adapter = new ShareTargetAdapter(this, R.layout.list_action, resInfo.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialogInterface, int which) {
                ResolveInfo info = (ResolveInfo)adapter.getItem(which);
                // Targets are matched by package name; if the SDK cannot show a link dialog,
                // picking Facebook does nothing beyond clearing the selection.
                if (info.activityInfo.packageName.contains("facebook")) {
                    Log.i("Facebook", "Entrei no log do Facebook");
                    if (com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
                        Log.i("Facebook", "Entrei no log do Facebook 2");
                        new ShareToFacebookTask().execute(new String[]{textoShared});
                    }
                } else {
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", textoShared);
                        NewPlanoTexto.this.startActivity(intent);
                    }
                    catch (Exception ex) {
                    }
                }
                // The selection is cleared whichever target was picked.
                NewPlanoTexto.this.clearSelection();
            }
        });
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void hideBannerAd() {
        this.bannerAd.setVisibility(View.GONE);
    }

    private void hideNativeAd() {
        this.nativeAd.setVisibility(View.GONE);
    }

    /**
     * Shows and loads the banner, then places the floating buttons and other bottom views above it
     * so the ad does not cover them.
     */
    private void showBannerAd() {
        this.bannerAd.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.bannerAd.loadAd(adRequest);
        RelativeLayout.LayoutParams parameters1 = (RelativeLayout.LayoutParams)this.previousFab.getLayoutParams();
        RelativeLayout.LayoutParams parameters2 = (RelativeLayout.LayoutParams)this.nextFab.getLayoutParams();
        RelativeLayout.LayoutParams parameters3 = (RelativeLayout.LayoutParams)this.colorBar.getLayoutParams();
        RelativeLayout.LayoutParams parameters4 = (RelativeLayout.LayoutParams)this.audioPlayerLayout.getLayoutParams();
        RelativeLayout.LayoutParams parameters5 = (RelativeLayout.LayoutParams)this.verseScrollView.getLayoutParams();
        parameters1.addRule(RelativeLayout.ABOVE, R.id.adView);
        parameters2.addRule(RelativeLayout.ABOVE, R.id.adView);
        parameters3.addRule(RelativeLayout.ABOVE, R.id.adView);
        parameters4.addRule(RelativeLayout.ABOVE, R.id.adView);
        parameters5.addRule(RelativeLayout.ABOVE, R.id.adView);
        this.previousFab.setLayoutParams(parameters1);
        this.nextFab.setLayoutParams(parameters2);
    }

    /**
     * Same placement as showBannerAd but anchored to the native ad view; only one of the two ad
     * views is visible at a time.
     */
    private void showNativeAd() {
        this.nativeAd.setVisibility(View.VISIBLE);
        AdRequest na_adRequest = new AdRequest.Builder().build();
        this.nativeAd.loadAd(na_adRequest);
        RelativeLayout.LayoutParams parameters1 = (RelativeLayout.LayoutParams)this.previousFab.getLayoutParams();
        RelativeLayout.LayoutParams parameters2 = (RelativeLayout.LayoutParams)this.nextFab.getLayoutParams();
        RelativeLayout.LayoutParams parameters3 = (RelativeLayout.LayoutParams)this.colorBar.getLayoutParams();
        RelativeLayout.LayoutParams parameters4 = (RelativeLayout.LayoutParams)this.audioPlayerLayout.getLayoutParams();
        RelativeLayout.LayoutParams parameters5 = (RelativeLayout.LayoutParams)this.verseScrollView.getLayoutParams();
        parameters1.addRule(RelativeLayout.ABOVE, R.id.adView2);
        parameters2.addRule(RelativeLayout.ABOVE, R.id.adView2);
        parameters3.addRule(RelativeLayout.ABOVE, R.id.adView2);
        parameters4.addRule(RelativeLayout.ABOVE, R.id.adView2);
        parameters5.addRule(RelativeLayout.ABOVE, R.id.adView2);
        this.previousFab.setLayoutParams(parameters1);
        this.nextFab.setLayoutParams(parameters2);
    }

}
