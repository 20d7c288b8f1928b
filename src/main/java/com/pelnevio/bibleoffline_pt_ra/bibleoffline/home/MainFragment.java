/*
 * Shows one chapter of the chosen Bible version as a scrolling column of verse TextViews. The
 * verses are read from SQLite in a background task. Users can select verses to highlight,
 * annotate, bookmark, copy, share, report or hear as downloaded audio. The current book code,
 * chapter and verse live in the "Options" SharedPreferences: each navigation step rewrites them
 * and then replaces this fragment with a fresh instance, which rereads them in onCreateView.
 * onCreateView sets up ads, the invite button and the chapter FABs and starts LoadVersesTask, so
 * verseCount, verseViews and selectedVerses stay null until its onPostExecute has built the rows.
 * Audio goes through a bound AudioPlaybackService: updateAudioProgress polls every 500 ms,
 * highlights the playing verse and opens the next chapter when a track ends.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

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
import android.content.res.Configuration;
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
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.BuildConfig;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppRater;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV3Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV4Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV5Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV6Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareTargetAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.SplitScreenDialog;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.YourApplication;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.BookmarkFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional.DevotionalFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dictionary.DictionaryFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments.HymnalTabsFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.map.MapFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexoesFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.NotesListFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan.ReadingPlanFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fragments2.SearchFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.ConfigFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.web.FormFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.youtube.PopUPYoutubeActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * The only argument this fragment reads back is the boolean "audiodownload", set by
 * updateAudioProgress when a chapter's audio ends so that the next instance resumes playback; all
 * other navigation passes state through the "Options" preferences rather than through arguments.
 */
public class MainFragment extends Fragment {

    /**
     * Created by LoadVersesTask on its background thread and closed in onDestroy, so it stays null
     * until the task starts; onDestroy checks for null because the fragment can be destroyed
     * before that.
     */
    KjvDatabaseHelper dbHelper;

    /**
     * Tag attached to every transaction that replaces the reader with a new MainFragment, so all
     * reader instances on the back stack share it.
     */
    final String mainTag = "maintag";
    /**
     * Parent view handed to onCreateView; every replace transaction in this class targets its id,
     * so navigation started before onCreateView has run would dereference null.
     */
    private ViewGroup container;

    /**
     * One slot per verse row, parallel to verseViews: 1 marks a selected verse, 0 an unselected
     * one. Allocated from the cursor count in LoadVersesTask, so it is null until that task has
     * run, and the loops that walk it are bounded by verseCount rather than by its length.
     */
    int[] selectedVerses;

    /**
     * Shown by LoadVersesTask.onPreExecute and hidden at the very end of its onPostExecute, after
     * the verse views, the scroll listener and any audio resume are in place.
     */
    ProgressBar progressBar;

    /**
     * Main view of screen.
     */
    View rootView;

    /**
     * Context.
     */
    private Context context;

    /**
     * Book names in the Version
     */
    String[] bookNames;
    /**
     * Verse timing list taken from the mp3 album tag and split on commas. Entry i is read as the
     * time in seconds at which verse i ends, so the current verse is the first entry greater than
     * the play position. A file without the tag yields the single entry "naotem", which the
     * highlight and forward-seek code skip.
     */
    String[] audioMarkers;

    /**
     * For "niv" verses that contain notes: HTML with each note body expanded inside braces. It is
     * shown while the verse is selected, so the notes can be read, copied or shared.
     */
    String[] nivPlainTexts;
    /**
     * For "niv" verses that contain notes: HTML with each note body collapsed to "{}". This is the
     * normal unselected display, put back when the verse is deselected or clearSelection runs.
     */
    String[] nivHighlightTexts;
    /**
     * Count of "<n>" note tags per verse, filled in onPostExecute only when versionCode is "niv";
     * every access first tests for "niv", so other versions never read it.
     */
    Integer[] nivNoteCounts;

    /**
     * Rows of the current chapter with columns livro, capitulo, versiculo and texto (indexes 0–3).
     * Opened in doInBackground, walked and closed in onPostExecute; nothing reads it after the
     * close.
     */
    Cursor verseCursor;

    ScrollView scrollView;

    LinearLayout verseContainer;
    RelativeLayout audioPlayerLayout;
    /**
     * Horizontal strip of highlight buttons. It is VISIBLE while at least one verse is selected,
     * and onCreateOptionsMenu uses that visibility to choose between the verse-action menu and the
     * main reader menu.
     */
    HorizontalScrollView colorBar;
    /**
     * Receives Facebook SDK activity results through onActivityResult; the share dialog below is
     * registered against this fragment in onCreateView.
     */
    CallbackManager callbackManager;
    com.facebook.share.widget.ShareDialog shareDialog;
    /**
     * Section-heading lines for the current chapter, '@'-separated as book@chapter@verse@title,
     * with an optional fifth subtitle field. Set only for versions that have a heading reader, and
     * read in onPostExecute only under the same version test plus redTitles == 0.
     */
    ArrayList<String> extraLines;

    /**
     * Color buttons.
     */
    Button yellowButton;
    /**
     * All eight color buttons share colorClickListener, which tells them apart by comparing the
     * clicked view's id with each button's id.
     */
    Button blueButton;
    Button greenButton;
    Button redButton;
    Button clearButton;
    Button orangeButton;
    Button pinkButton;
    Button purpleButton;

    /**
     * Settings.
     */
    Integer chapter;

    /**
     * One-based verse number to scroll to on load. LoadVersesTask clamps it into 1..verse count.
     * onPause overwrites the stored "ver" with the first visible verse, and the layout listeners
     * reread "ver" before scrolling.
     */
    Integer verse;
    /**
     * Book key such as "01O", as stored under "livro". It is used directly in the database query
     * and the audio paths, while preference keys use its index from BookUtils.getBookIndex.
     */
    String bookCode;
    String bookName;
    /**
     * 1 selects the dark look (black background, white text, dark button style); any other value
     * gives the light look. Menu tinting goes through BookUtils.isDarkMode(mode) instead.
     */
    Integer mode;
    /**
     * Zero-based book index computed once in onCreateView from bookCode. previousChapter,
     * nextChapter, the chapter-end audio advance and the previous-book chapter query all step from
     * it by one.
     */
    Integer bookIndex;
    Float fontSize;
    /**
     * Bottom padding in pixels given to every verse view, read from "espac" (default 0).
     */
    Integer verseSpacing;
    /**
     * 1 forces FLAG_FULLSCREEN on the activity window; any other value forces
     * FLAG_FORCE_NOT_FULLSCREEN, so the window state is rewritten each time a reader is created.
     */
    Integer fullscreen;
    /**
     * Section headings are drawn only when this is 0.
     */
    Integer redTitles;

    /**
     * One TextView per verse. Each view's id is set to its zero-based index, which is how click
     * handlers and onPause map a view back to verse number id + 1. When the chapter has no rows,
     * this becomes a one-element array holding a message view.
     */
    TextView[] verseViews;
    /**
     * Amber note markers, present only at indexes whose verse has a stored note. Each marker's id
     * equals its verse index, so noteClickListener can rebuild the verse number as id + 1.
     */
    TextView[] noteIndicatorViews;

    private ImageButton playStopButton;
    private ImageButton backVoiceButton;
    private ImageButton forwardVoiceButton;
    private ImageButton closePlayerButton;
    /**
     * True when the app is ad-free. Read from "compra_noads", defaulting to true for the two paid
     * flavors and to false otherwise. It chooses the layout with or without ad views and skips all
     * ad setup.
     */
    Boolean adsRemoved;
    Boolean configFirst;

    /**
     * Title of verses.
     */
    TextView[] headingViews;

    /**
     * Copyright of verses.
     */
    TextView[] copyrightViews;
    String versionCode;
    /**
     * Display label of the version: the third ';' field of the matching R.array.pref_lang_new
     * entry. It stays null when no entry matches, and the menu then falls back to
     * BookUtils.getVersionLabel.
     */
    String versionLabel;
    /**
     * Value of "news2_608". 0 means the one-time split-screen announcement has not been handled
     * yet; onCreateView then stores 1.
     */
    Integer newsVersion;

    /**
     * Notes.
     */
    String noteVerseId;
    /**
     * Verse number, as text, whose note the open note dialog edits. The load loop overwrites it
     * for every verse, so noteClickListener must set it before wiring the save and delete buttons
     * that read it.
     */
    String noteText;
    /**
     * Scratch holder for the last color name read from a "cores_" key; each reader reloads it
     * before use.
     */
    String highlightColor;

    /**
     * Number of verses.
     */
    Integer verseCount;
    /**
     * Verse number text of the last selected verse when addNote ran. The note is saved under this
     * one verse even when several verses are selected.
     */
    String selectedVerseNumber;
    /**
     * Verse number text of the single verse being reported, sent as the versiculo parameter.
     */
    String correctionVerse;

    /**
     * Shared preferences.
     */
    private SharedPreferences prefs;
    /**
     * 1 hides the invite button as INVISIBLE, so its row keeps its height.
     */
    Integer inviteFlag;
    LinearLayout inviteLayout;
    private Button inviteButton;

    /**
     * Preferences editor
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Told via dataChanged after preference edits such as highlights, notes, bookmarks and
     * position.
     */
    private BackupManager backupManager;

    /**
     * JSON array string of twenty recent positions, newest first, each entry written as
     * book@chapter@verse@unix-seconds.
     */
    String history;

    /**
     * Dialog for notes.
     */
    android.support.v7.app.AlertDialog noteDialog;
    /**
     * Edit text for notes.
     */
    EditText noteEditText;

    /**
     * Chapter count of the Book.
     */
    Integer bookChapterCount;

    /**
     * Chapter count of previous Book.
     */
    Integer previousBookChapterCount;

    /**
     * Keep screen on.
     */
    Integer keepScreenOn;

    /**
     * Fonts.
     */
    Integer fontType;

    /**
     * Typefaces.
     */
    Typeface[] typefaces = {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};

    /**
     * FAB button.
     */
    FloatingActionButton nextFab;

    /**
     * FAB button.
     */
    FloatingActionButton previousFab;

    /**
     * Verse suppression.
     */
    Integer suppressVerseSave;

    /**
     * Resume
     */
    Integer resumeFlag;

    /**
     * Zero-based index of the first selected verse, captured by shareVerses; ShareVerseTask adds 1
     * to build the verse part of the shared link.
     */
    Integer firstSelectedVerse;
    /**
     * Number of one-second waits that waitForAudioService has posted for the current play request;
     * reset to 0 once the player is shown.
     */
    Integer audioRetryCount;

    /**
     * Verse colors.
     */
    int colorYellow = Color.parseColor("#fef566");
    /**
     * Highlight colors are matched to stored names as amarelo → colorYellow, azul → colorBlue,
     * verde → colorGreen, vermelho → colorRed, laranja → colorOrange, rosa → colorPink and roxo →
     * colorPurple. The same mapping is repeated in verseClickListener, colorClickListener,
     * clearSelection and the load loop, so a new color must be added in all four.
     */
    int colorBlue = Color.parseColor("#6dcff6");
    int colorGreen = Color.parseColor("#add578");
    int colorRed = Color.parseColor("#ee6a50");

    int colorOrange = Color.parseColor("#f8af61");
    int colorPink = Color.parseColor("#f198c0");
    int colorPurple = Color.parseColor("#8592c8");

    /**
     * Action-view items of the main menu, set only when onCreateOptionsMenu inflates the main menu
     * rather than the verse-action menu.
     */
    MenuItem bookMenuItem;
    MenuItem chapterMenuItem;
    MenuItem langMenuItem;
    /**
     * From "compra_niv". When false, "niv" audio plays only for books "01O" and "40N"; other books
     * route to the purchase flow.
     */
    Boolean nivPurchased;
    Boolean menuPending;
    /**
     * Remote Config "native_ads". In portrait, true shows the native ad and false the banner;
     * landscape shows the banner either way.
     */
    Boolean nativeAdsEnabled;
    /**
     * From "split". When true, onStart immediately replaces this reader with MainSplitFragment.
     */
    Boolean splitOpen;

    /**
     * Playback rate from "speed_tipo" (default 1.0), passed to the service as the "speed" extra.
     */
    Float audioSpeed;
    private boolean searchActive;
    private boolean busy = false;
    /**
     * Main-thread handler on which waitForAudioService and updateAudioProgress post their delayed
     * re-runs, so those runs may touch views.
     */
    private final Handler playbackHandler = new Handler();
    private final Handler secondHandler = new Handler();
    private SeekBar audioSeekBar;
    private AdView bannerAd;
    private NativeExpressAdView nativeAd;

    /**
     * From "deep_link". When true, the rating prompts and the split-screen dialog are skipped for
     * this creation and the flag is reset to false in preferences.
     */
    Boolean deepLinkFlag = false;

    /**
     * Service interactions to play audio
     */
    AudioPlaybackService audioService;
    /**
     * True between onServiceConnected and onStop or a disconnect. audioService is assigned only in
     * onServiceConnected, so audio calls made before the bind completes find it null. onStop
     * unbinds only when this is true.
     */
    boolean serviceBound = false;

    /**
     * Base URL for chapter mp3 downloads. downloadAudioFile replaces it with the Remote Config
     * "hostaudio" value whenever that string is non-empty.
     */
    String audioHost = "http://static.scripture-site.example/audio/";

    /**
     * Opens the version picker with request code 500. onActivityResult only forwards results to
     * the Facebook callback manager, so the picker's result is not read here. Any exception, such
     * as one from a detached activity, is swallowed.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent i = new Intent(getActivity(), LangNewActivity.class);
                startActivityForResult(i, 500);
                getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Shows BookPagerFragment in place of the reader, on the back stack, when the book label of
     * the main menu is tapped.
     */
    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                        .replace(container.getId(), new BookPagerFragment())
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Same transition as the book label, but it first stores "tabcapo" = 1 and commits it
     * synchronously, so the value is already persisted when BookPagerFragment is created.
     */
    private View.OnClickListener chapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            prefsEditor.putInt("tabcapo", 1);
            prefsEditor.commit();
            try {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                        .replace(container.getId(), new BookPagerFragment())
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Returning false from both callbacks leaves query handling to the SearchView's default
     * behavior.
     */
    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String keyword) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String keyword) {
            if (searchActive) {
            }
            return false;
        }

    };

    /**
     * Toggles selection of the tapped verse, finding its index by matching ids, since each verse
     * view's id is its index. Selecting paints the verse light gray, expands NIV notes, slides in
     * the color bar and hides the chapter FABs. Deselecting restores the stored highlight and the
     * collapsed NIV text. If no verse remains selected afterwards, the bar is hidden and
     * clearSelection brings back the FABs and the main menu.
     */
    private View.OnClickListener verseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            Log.v("V4", "Entrei no versiculo");
            // Requests a menu rebuild; onCreateOptionsMenu picks the verse-action menu or the main
            // menu from colorBar's visibility, which this handler changes below.
            getActivity().invalidateOptionsMenu();
            for (int i = 0; i < verseCount; i++) {
                if (verseViews[i].getId() == v.getId()) {
                    // The verse is already selected, so this tap deselects it.
                    if (selectedVerses[i] == 1) {
                        if (versionCode.contentEquals("niv") && nivNoteCounts[i] > 0) {
                            ((TextView) v).setText(Html.fromHtml(nivHighlightTexts[i]));
                        }
                        Log.v("MyActivity", "Entrei 1 : " + i);
                        // The highlight key is cores_<bookIndex>_<chapter>_<verse>; for example,
                        // book index 0, chapter 3 and verse index 4 give "cores_0_3_5". Here the
                        // verse part is i + 1, while colorClickListener writes the number read
                        // from the verse text, so the two agree when verse numbers run 1, 2, 3… in
                        // row order.
                        highlightColor = prefs.getString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "");

                        if (highlightColor.contentEquals("amarelo")) {
                            verseViews[i].setBackgroundColor(colorYellow);
                        } else if (highlightColor.contentEquals("azul")) {
                            verseViews[i].setBackgroundColor(colorBlue);
                        } else if (highlightColor.contentEquals("laranja")) {
                            verseViews[i].setBackgroundColor(colorOrange);
                        } else if (highlightColor.contentEquals("rosa")) {
                            verseViews[i].setBackgroundColor(colorPink);
                        } else if (highlightColor.contentEquals("roxo")) {
                            verseViews[i].setBackgroundColor(colorPurple);
                        } else if (highlightColor.contentEquals("verde")) {
                            verseViews[i].setBackgroundColor(colorGreen);
                        } else if (highlightColor.contentEquals("vermelho")) {
                            verseViews[i].setBackgroundColor(colorRed);
                        } else {
                            ((TextView) v).setBackgroundDrawable(null);
                        }
                        selectedVerses[i] = 0;
                    } else {
                        Log.v("MyActivity", "Entrei 2 : " + i);
                        // Newly selected: gray marks the selection, while the highlight color
                        // stays in preferences and is restored on deselection.
                        selectedVerses[i] = 1;
                        ((TextView) v).setBackgroundColor(Color.LTGRAY);
                        if (versionCode.contentEquals("niv") && nivNoteCounts[i] > 0) {
                            ((TextView) v).setText(Html.fromHtml(nivPlainTexts[i]));
                        }
                        // The bar slides in only when hidden, so selecting a second verse does not
                        // replay the animation.
                        if (colorBar.getVisibility() == View.INVISIBLE) {
                            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_in_right);
                            colorBar.startAnimation(anim);
                            colorBar.setVisibility(View.VISIBLE);
                        }
                        // The FABs are hidden and made unclickable while verses are selected, so a
                        // stray tap cannot change chapter under the selection.
                        if (previousFab.getVisibility() == View.VISIBLE) {
                            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                            previousFab.startAnimation(anim);
                            previousFab.setVisibility(View.INVISIBLE);
                            previousFab.setClickable(false);
                        }
                        if (nextFab.getVisibility() == View.VISIBLE) {
                            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                            nextFab.startAnimation(anim);
                            nextFab.setVisibility(View.INVISIBLE);
                            nextFab.setClickable(false);
                        }
                    }
                }
            }
            // Rescans the whole selection after the toggle, since several verses may be selected.
            Boolean anyFound = false;
            for (int i = 0; i < verseCount; i++) {
                if (selectedVerses[i] == 1) {
                    anyFound = true;
                }
            }
            if (anyFound == false) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                colorBar.startAnimation(anim);
                colorBar.setVisibility(View.INVISIBLE);
                clearSelection();
            }
        }
    };

    /**
     * Applies the tapped color to every selected verse and saves it under that verse's cores_ key,
     * then deselects everything and hides the bar. The verse number is the display text before its
     * first '.', e.g. "12. In the…" → "12". The clear button stores null, which SharedPreferences
     * treats as removing the key, so the verse later loads with no highlight. Any exception skips
     * the rest, including the backup request.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                for (int i = 0; i < verseCount; i++) {
                    if (selectedVerses[i] == 1) {
                        if (v.getId() == yellowButton.getId()) {
                            verseViews[i].setBackgroundColor(colorYellow);
                            String[] numerosEVersos = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + numerosEVersos[0], "amarelo");
                            prefsEditor.commit();
                        }
                        if (v.getId() == blueButton.getId()) {
                            verseViews[i].setBackgroundColor(colorBlue);
                            String[] numerosEVersos = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + numerosEVersos[0], "azul");
                            prefsEditor.commit();
                        }
                        if (v.getId() == greenButton.getId()) {
                            verseViews[i].setBackgroundColor(colorGreen);
                            String[] numerosEVersos = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + numerosEVersos[0], "verde");
                            prefsEditor.commit();
                        }
                        if (v.getId() == redButton.getId()) {
                            verseViews[i].setBackgroundColor(colorRed);
                            String[] numerosEVersos = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + numerosEVersos[0], "vermelho");
                            prefsEditor.commit();
                        }
                        if (v.getId() == orangeButton.getId()) {
                            verseViews[i].setBackgroundColor(colorOrange);
                            String[] numerosEVersos = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + numerosEVersos[0], "laranja");
                            prefsEditor.commit();
                        }
                        if (v.getId() == pinkButton.getId()) {
                            verseViews[i].setBackgroundColor(colorPink);
                            String[] numerosEVersos = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + numerosEVersos[0], "rosa");
                            prefsEditor.commit();
                        }
                        if (v.getId() == purpleButton.getId()) {
                            verseViews[i].setBackgroundColor(colorPurple);
                            String[] numerosEVersos = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + numerosEVersos[0], "roxo");
                            prefsEditor.commit();
                        }
                        if (v.getId() == clearButton.getId()) {
                            verseViews[i].setBackgroundDrawable(null);
                            String[] numerosEVersos = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + numerosEVersos[0], null);
                            prefsEditor.commit();
                        }
                    }
                }
                // Zeroing the selection before clearSelection means its per-verse restore loop
                // finds nothing selected. The colors just painted are therefore kept, and
                // clearSelection only reshows the FABs and refreshes the menu.
                for (int i = 0; i < verseCount; i++) {
                    selectedVerses[i] = 0;
                }
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                colorBar.startAnimation(anim);
                colorBar.setVisibility(View.INVISIBLE);
                clearSelection();
                Log.d("Test", "Calling backup...");
                backupManager.dataChanged();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Opens the note editor for the verse under a tapped note marker. The marker's id is the verse
     * index, so the stored note is read from anotacoes_<bookIndex>_<chapter>_<id + 1>. Save and
     * delete both commit, request a backup and replace the reader with a new MainFragment. That
     * rebuilds the markers, so a deleted note's marker disappears and a newly saved one shows.
     */
    private View.OnClickListener noteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.v("NOTAS -->", String.valueOf(v.getId()));
            String note = prefs.getString("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (v.getId() + 1), "");
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = inflater.inflate(R.layout.custom_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));
            Button cancelButton = (Button) mView.findViewById(R.id.btncancel);
            Button saveButton = (Button) mView.findViewById(R.id.btnsave);
            Button deleteButton = (Button) mView.findViewById(R.id.btndelete);
            Button copyButton = (Button) mView.findViewById(R.id.btncopy);
            noteEditText = (EditText) mView.findViewById(R.id.txtanotacoes);
            noteEditText.setText(note);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setView(mView);
            noteDialog = builder.create();
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteDialog.cancel();
                }
            });
            // Set before the save and delete handlers run, so both address the same verse as the
            // note text loaded above.
            noteVerseId = String.valueOf(v.getId() + 1);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefsEditor.putString("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + noteVerseId, noteEditText.getText().toString());
                    prefsEditor.commit();
                    backupManager.dataChanged();

                    noteDialog.cancel();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(container.getId(), new MainFragment(), mainTag)
                            .addToBackStack(null)
                            .commit();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation. Only the positive button removes the key;
                    // the negative button leaves both the note and the dialog as they are.
                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.eanotacoes_apagar))
                            .setMessage(getString(R.string.removenote))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    prefsEditor.remove("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + noteVerseId);
                                    prefsEditor.commit();
                                    backupManager.dataChanged();

                                    noteDialog.cancel();
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(container.getId(), new MainFragment(), mainTag)
                                            .addToBackStack(null)
                                            .commit();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                }
            });
            // Copies the note as currently edited, not as stored, and closes the dialog without
            // saving.
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(noteEditText.getText().toString());
                    Snackbar.make(getView(), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
                    noteDialog.cancel();
                }
            });
            noteDialog.show();
        }
    };

    private View.OnClickListener copyrightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.bibliakingjames.com.br/"));
            startActivity(intent);
        }
    };

    /**
     * Captures the service object from its local binder. On disconnect only the flag clears, so
     * audioService keeps pointing at the old object.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AudioPlaybackService.LocalBinder localBinder = (AudioPlaybackService.LocalBinder) binder;
            audioService = localBinder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * This is an instance method, so a caller needs an existing fragment. It puts the text under
     * "TEXT_FRAGMENT" in a fresh instance's arguments.
     */
    public MainFragment newInstance(String text) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString("TEXT_FRAGMENT", text);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideBannerAd() {
        bannerAd.setVisibility(View.GONE);
    }

    private void hideNativeAd() {
        nativeAd.setVisibility(View.GONE);
    }

    /**
     * Loads a banner and anchors both FABs, the color bar, the audio player and the scroll view
     * above R.id.adView, so the ad does not cover them. The rules are added to the existing
     * layout-params objects; only the two FABs get their params set again.
     */
    private void showBannerAd() {
        bannerAd.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previousFab.getLayoutParams();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) nextFab.getLayoutParams();
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) colorBar.getLayoutParams();
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) audioPlayerLayout.getLayoutParams();
        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.adView);
        params2.addRule(RelativeLayout.ABOVE, R.id.adView);
        params3.addRule(RelativeLayout.ABOVE, R.id.adView);
        params4.addRule(RelativeLayout.ABOVE, R.id.adView);
        params5.addRule(RelativeLayout.ABOVE, R.id.adView);

        previousFab.setLayoutParams(params);
        nextFab.setLayoutParams(params2);
    }

    /**
     * Same as showBannerAd, but it loads the native ad and anchors the same five views above
     * R.id.adView2.
     */
    private void showNativeAd() {
        nativeAd.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        nativeAd.loadAd(adRequest);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previousFab.getLayoutParams();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) nextFab.getLayoutParams();
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) colorBar.getLayoutParams();
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) audioPlayerLayout.getLayoutParams();
        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.adView2);
        params2.addRule(RelativeLayout.ABOVE, R.id.adView2);
        params3.addRule(RelativeLayout.ABOVE, R.id.adView2);
        params4.addRule(RelativeLayout.ABOVE, R.id.adView2);
        params5.addRule(RelativeLayout.ABOVE, R.id.adView2);

        previousFab.setLayoutParams(params);
        nextFab.setLayoutParams(params2);
    }

    /**
     * Reads the current position and display settings from the "Options" preferences and records
     * this visit in the back-stack and history entries. It then sets window flags, ads, the invite
     * button and the chapter FABs, and starts LoadVersesTask. Every chapter change creates a new
     * MainFragment, so this runs once per chapter shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK is initialized before the callback manager and share dialog that rely on it are
        // created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new com.facebook.share.widget.ShareDialog(this);

        this.container = container;
        context = getActivity();
        backupManager = new BackupManager(context);
        // When nothing is stored, the position defaults to book "01O", chapter 1, verse 1, and the
        // font size to 18.
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bookCode = prefs.getString("livro", "01O");

        chapter = prefs.getInt("cap", 1);
        verse = prefs.getInt("ver", 1);

        fontSize = prefs.getFloat("fonte", 18.0F);
        verseSpacing = prefs.getInt("espac", 0);
        Log.v("SettingsActivity", verseSpacing + " ");
        fontType = prefs.getInt("fonte_tipo", 0);
        mode = prefs.getInt("modo", 0);
        keepScreenOn = prefs.getInt("power", 0);
        redTitles = prefs.getInt("rtitulos", 0);
        newsVersion = prefs.getInt("news2_608", 0);
        configFirst = prefs.getBoolean("config_first", false);

        versionCode = prefs.getString("versaob", getString(R.string.versaob));
        deepLinkFlag = prefs.getBoolean("deep_link", false);
        fullscreen = prefs.getInt("full", 0);

        // The default is a JSON array of twenty identical entries in book@chapter@verse@seconds
        // form, so the rotation below always has twenty slots to shift.
        history = prefs.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]");

        bookIndex = BookUtils.getBookIndex(bookCode);
        audioRetryCount = 0;

        inviteFlag = prefs.getInt("rinvite", 0);
        nivPurchased = prefs.getBoolean("compra_niv", false);
        audioSpeed = prefs.getFloat("speed_tipo", 1.0F);

        // Finds the display label for versionCode. Each array entry is ';'-separated, with field 0
        // the version key and field 2 the label; for example, with versionCode "kja", an entry
        // "kja;x;KJA" gives "KJA". When several entries match, the last one wins.
        String[] languages = getResources().getStringArray(R.array.pref_lang_new);
        List<String> versionList = new ArrayList<>(Arrays.asList(languages));
        String[] versionEntries = new String[versionList.size()];
        versionList.toArray(versionEntries);
        for (int i = 0; i < versionEntries.length; i++) {
            String versionEntry = versionEntries[i];
            String[] versionParts = versionEntry.split(";");
            if (versionParts[0].contentEquals(versionCode)) {
                versionLabel = versionParts[2];
            }
        }

        // Two parallel stacks live in preferences: backstackkey_N holds "book;chapter;verse" for
        // each reader shown, and tfragment_N holds the simple class name of each fragment pushed.
        // Each creation pushes one entry onto both; with backstackkey_size 3, for example, this
        // writes backstackkey_3 and sets the size to 4. The back-key listener in onResume pops
        // them.
        int historySize = prefs.getInt("backstackkey_size", 0);
        int cfragmentSize = prefs.getInt("tfragment_size", 0);
        String entradaBack = bookCode + ";" + chapter + ";" + verse;

        prefsEditor.putString("backstackkey_" + historySize, entradaBack);
        prefsEditor.putInt("backstackkey_size", historySize + 1);

        prefsEditor.putString("tfragment_" + cfragmentSize, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", cfragmentSize + 1);
        try {
            Long tsLong = System.currentTimeMillis() / 1000;
            String timeTemp = tsLong.toString();
            // Entries move one slot toward the end and the oldest is dropped, while the current
            // position with the time in seconds goes into slot 0: [A, B, …, T] becomes [now, A, …,
            // S]. If parsing fails, the stored history is left as it was.
            String[] historyEntries = new JSONArray(history).join(",").split(",");
            // Shift the history one slot and put the current position first
            for (int i = historyEntries.length - 1; i >= 0; i--) {
                Log.v("History: 1", historyEntries[i]);
                if (i > 0) {
                    historyEntries[i] = historyEntries[i - 1];
                } else {
                    historyEntries[i] = (bookCode + "@" + chapter + "@" + verse + "@" + timeTemp);
                }
            }
            String newHistory = Arrays.toString(historyEntries);
            Log.v("History: Volta", newHistory);
            prefsEditor.putString("history", newHistory);

        } catch (Exception e) {
        }
        // One commit persists both stack pushes and the new history.
        prefsEditor.commit();

        for (int i = 0; i < historySize; i++) {
            Log.v("Array Capitulos", prefs.getString("backstackkey_" + i, null));
        }

        // The two paid flavors default to ad-free when "compra_noads" is absent; all other flavors
        // default to showing ads.
        if (BuildConfig.FLAVOR.equals("pt_ra_paid") || BuildConfig.FLAVOR.equals("pt_ra_paid_bemobi")) {
            adsRemoved = prefs.getBoolean("compra_noads", true);
        } else {
            adsRemoved = prefs.getBoolean("compra_noads", false);
        }

        // suppressVerseSave 0 lets onPause store the visible verse; resumeFlag 0 keeps the layout
        // listeners from scrolling until onResume arms them.
        suppressVerseSave = 0;
        resumeFlag = 0;

        if (fullscreen == 1) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // Remote config decides between native and banner ads
        com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

        // The value is whatever the Remote Config instance currently holds; this method does not
        // fetch or activate new values, so the choice follows the last activated set or the
        // defaults.
        Log.d("RemoteConfigNative", String.valueOf(remoteConfig.getBoolean("native_ads")));
        if (remoteConfig.getBoolean("native_ads")) {
            nativeAdsEnabled = true;
        } else {
            nativeAdsEnabled = false;
        }

        // Only the ads layout contains R.id.adView and R.id.adView2, and the ad code below runs
        // only when ads are enabled.
        if (!adsRemoved) {
            rootView = inflater.inflate(R.layout.main_fragment_new, container, false);
        } else {
            rootView = inflater.inflate(R.layout.main_fragment_new_noads, container, false);
        }
        View layout = rootView.findViewById(R.id.linearLayout);

        getActivity().setTitle("");

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        if (keepScreenOn == 1) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        verseContainer = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        colorBar = (HorizontalScrollView) rootView.findViewById(R.id.hscrollcores);
        audioPlayerLayout = (RelativeLayout) rootView.findViewById(R.id.playeraudio);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
        // Dark mode paints the outer layout black and gives the color bar a translucent dark
        // background; light mode paints the layout white.
        if (mode == 1) {
            layout.setBackgroundColor(Color.BLACK);
            colorBar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.fundo_audio_trans_dark));
        } else {
            layout.setBackgroundColor(Color.WHITE);
        }

        // Indexed by BookUtils.getBookIndex(bookCode) everywhere in this class to get a book's
        // display name.
        bookNames = BookUtils.getBookNames(versionCode, context);

        yellowButton = (Button) rootView.findViewById(R.id.amarelo);
        yellowButton.setOnClickListener(colorClickListener);

        blueButton = (Button) rootView.findViewById(R.id.azul);
        blueButton.setOnClickListener(colorClickListener);

        redButton = (Button) rootView.findViewById(R.id.vermelho);
        redButton.setOnClickListener(colorClickListener);

        greenButton = (Button) rootView.findViewById(R.id.verde);
        greenButton.setOnClickListener(colorClickListener);

        orangeButton = (Button) rootView.findViewById(R.id.laranja);
        orangeButton.setOnClickListener(colorClickListener);

        pinkButton = (Button) rootView.findViewById(R.id.rosa);
        pinkButton.setOnClickListener(colorClickListener);

        purpleButton = (Button) rootView.findViewById(R.id.roxo);
        purpleButton.setOnClickListener(colorClickListener);

        clearButton = (Button) rootView.findViewById(R.id.cancelc);
        clearButton.setOnClickListener(colorClickListener);

        // Button style for the invite button; the second style is used when mode is 1.
        android.support.v7.view.ContextThemeWrapper contextThemeWrapper = new android.support.v7.view.ContextThemeWrapper(getActivity(), R.style.AppCompatButtonStyle);
        if (mode == 1) {
            contextThemeWrapper = new android.support.v7.view.ContextThemeWrapper(getActivity(), R.style.AppCompatButtonStyle2);
        }
        // Container for the invite button, appended after the last verse by onPostExecute, with a
        // 150-pixel bottom margin below it.
        inviteLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams_button = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_button.gravity = Gravity.CENTER;
        layoutParams_button.setMargins(10, 50, 10, 150);
        inviteLayout.setLayoutParams(layoutParams_button);

        inviteButton = new Button(contextThemeWrapper);
        // The invite text is R.string.appinvite formatted with the book name and the chapter.
        inviteButton.setText(String.format(getString(R.string.appinvite), bookNames[BookUtils.getBookIndex(bookCode)] + " " + chapter));

        LinearLayout.LayoutParams layoutParams_button2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams_button2.gravity = Gravity.CENTER;
        layoutParams_button2.weight = 1;
        inviteButton.setTextSize(12);

        inviteButton.setLayoutParams(layoutParams_button2);
        if (mode == 1) {
            inviteButton.setTextColor(Color.WHITE);
        }
        // Sends an invite through the Facebook AppInviteDialog. The app link path is built from
        // BookUtils.getBookSlug(bookCode) and the chapter. The preview image is chosen by build
        // flavor, with later checks overriding earlier ones; for "pt_ra" it also depends on the
        // version. Nothing happens when the dialog cannot be shown.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String share_url_app_invite = "http://scripture-site.example/aa/" + BookUtils.getBookSlug(bookCode) + "/" + chapter;
                String share_image_app_invite = "http://scripture-site.example/logoappinvite.png";
                if (BuildConfig.FLAVOR.equals("pt_ra_paid")) {
                    share_image_app_invite = "http://scripture-site.example/logoappinvite_pro.png";
                }
                if (BuildConfig.FLAVOR.equals("pt_ra_paid_bemobi")) {
                    share_image_app_invite = "http://scripture-site.example/logoappinvite.png";
                }
                if (BuildConfig.FLAVOR.equals("en_kjv")) {
                    share_image_app_invite = "http://scripture-site.example/logoappinvite_en.png";
                }
                if (BuildConfig.FLAVOR.equals("es_rv")) {
                    share_image_app_invite = "http://scripture-site.example/1024x500rv.png";
                }
                if (BuildConfig.FLAVOR.equals("de_luther_1912")) {
                    share_image_app_invite = "http://scripture-site.example/1024x500lu.png";
                }
                if (BuildConfig.FLAVOR.equals("ru_synodal_1876")) {
                    share_image_app_invite = "http://scripture-site.example/1024x500ru.png";
                }
                if (BuildConfig.FLAVOR.equals("zh_ncv")) {
                    share_image_app_invite = "http://scripture-site.example/1024x500ch.png";
                }
                if (BuildConfig.FLAVOR.equals("ko")) {
                    share_image_app_invite = "http://scripture-site.example/1024x500ko.png";
                }
                if (BuildConfig.FLAVOR.equals("pt_kja")) {
                    share_image_app_invite = "http://scripture-site.example/logoappinvite_kja.png";
                }
                if (BuildConfig.FLAVOR.equals("pt_ra")) {
                    share_image_app_invite = "http://scripture-site.example/logoappinvite_en.png";
                    if (versionCode.contentEquals("portuguese") || versionCode.contentEquals("nvipt") || versionCode.contentEquals("kja") || versionCode.contentEquals("ptrecebida") || versionCode.contentEquals("ptantiga") || versionCode.contains("sqlite")) {
                        share_image_app_invite = "http://scripture-site.example/logoappinvite.png";
                    }
                }

                if (com.facebook.share.widget.AppInviteDialog.canShow()) {
                    com.facebook.share.model.AppInviteContent content = new com.facebook.share.model.AppInviteContent.Builder().setApplinkUrl(share_url_app_invite).setPreviewImageUrl(share_image_app_invite).build();
                    com.facebook.share.widget.AppInviteDialog.show(getActivity(), content);
                }
            }
        });
        // INVISIBLE rather than GONE, so the row keeps its space at the end of the chapter.
        if (inviteFlag == 1 || BuildConfig.FLAVOR.equals("pt_ra_paid_bemobi")) {
            inviteButton.setVisibility(View.INVISIBLE);
        }
        inviteLayout.addView(inviteButton);

        // Next-chapter FAB; bringToFront keeps both FABs drawn above the scrolling verse list.
        nextFab = (FloatingActionButton) rootView.findViewById(R.id.fabava);
        nextFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextChapter();
            }
        });
        nextFab.bringToFront();
        previousFab = (FloatingActionButton) rootView.findViewById(R.id.fabvol);
        previousFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousChapter();
            }
        });
        previousFab.bringToFront();
        Log.v("Tempo", "onCreateView 1 Antes AD");

        // Runs only when ads are enabled. Landscape shows the banner; portrait shows the native ad
        // when Remote Config enables it and the banner otherwise, and each path hides the other
        // view. Any failure is swallowed and leaves the reader without ads.
        if (!adsRemoved) {
            try {
                bannerAd = (AdView) rootView.findViewById(R.id.adView);
                nativeAd = (NativeExpressAdView) rootView.findViewById(R.id.adView2);

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hideNativeAd();
                    showBannerAd();
                } else if (nativeAdsEnabled) {
                    hideBannerAd();
                    showNativeAd();
                } else {
                    hideNativeAd();
                    showBannerAd();
                }

            } catch (Exception ex) {
            }
            // AppBuy.maybeShowRatePrompt is skipped when the reader was opened by a deep link.
            if (!deepLinkFlag && !adsRemoved) {
                AppBuy.maybeShowRatePrompt(getActivity());
            }
        }

        Log.v("Tempo", "onCreateView 1 Fim AD");

        // First run since the split-screen announcement: the dialog is shown unless split view is
        // already on or this start is a deep link. "news2_608" becomes 1 either way, so the dialog
        // is offered only once.
        if (newsVersion == 0) {
            if (!deepLinkFlag) {
                try {
                    splitOpen = prefs.getBoolean("split", false);
                    if (!splitOpen) {
                        new SplitScreenDialog(getActivity()).build().show();
                    }
                } catch (Exception e) {
                }
            }
            prefsEditor.putInt("news2_608", 1);
            prefsEditor.commit();
            backupManager.dataChanged();
        }
        // A deep link suppresses prompts once: the flag is reset here so the next creation runs
        // the rating check again. AppRater.checkAndPrompt is skipped entirely for the
        // pt_ra_paid_bemobi flavor.
        if (!deepLinkFlag) {
            if (!BuildConfig.FLAVOR.equals("pt_ra_paid_bemobi")) {
                AppRater.checkAndPrompt(getActivity());
            }
        } else {
            prefsEditor.putBoolean("deep_link", false);
            prefsEditor.commit();
            backupManager.dataChanged();
        }
        // Verses load asynchronously, so anything that needs verseViews, verseCount or the chapter
        // counts must wait for the task's onPostExecute; handlers that can run earlier check those
        // fields for null.
        new LoadVersesTask().execute();

        Log.d("DENSITY", String.valueOf(getResources().getDisplayMetrics().widthPixels));
        return rootView;
    }

    /**
     * Registers for options-menu callbacks once the activity exists; onCreateOptionsMenu then
     * builds the reader menu.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Rereads the stored position, binds the audio service and reports a screen view, then acts on
     * intent extras. "classw" routes once to another screen; otherwise the widget extras "livrow",
     * "capw" and "verw" set the position. Finally, an open split view replaces this reader.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.v("V4", "START");

        bookCode = prefs.getString("livro", "01O");
        chapter = prefs.getInt("cap", 1);
        verse = prefs.getInt("ver", 1);
        splitOpen = prefs.getBoolean("split", false);

        try {
            Intent play = new Intent(getActivity(), AudioPlaybackService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; audioService is assigned
            // later, in onServiceConnected.
            getActivity().bindService(play, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ignored) {
        }
        Tracker mTracker = ((YourApplication) getActivity().getApplication()).getTracker(YourApplication.TrackerName.APP_TRACKER);
        // The screen name is /Biblia/<book name>/<chapter>.
        mTracker.setScreenName("/Biblia/" + bookNames[BookUtils.getBookIndex(bookCode)] + "/" + chapter);
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            String route = extras.getString("classw");
            if (route != null) {
                // The extra is removed first so that a later onStart on the same intent does not
                // route again.
                getActivity().getIntent().removeExtra("classw");
                // Each known route opens its fragment in place of the reader, on the back stack.
                // "lang" and "crowdpop" start activities instead, and an unknown value does
                // nothing.
                if (route.contentEquals("nivlivebuy")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new NivLiveBuyFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("devocional")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new DevotionalFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("mapa")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new MapFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("plano")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new ReadingPlanFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("newplano")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new ReflexoesFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("lang")) {
                    Intent langActivity = new Intent(getActivity(), LangNewActivity.class);
                    startActivity(langActivity);
                } else if (route.contentEquals("bookmark")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new BookmarkFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("busca")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new SearchFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("dicionario")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new DictionaryFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("hinario")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new HymnalTabsFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("notes")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new NotesListFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("settings")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new ConfigFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("pesquisa")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new FormFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("splitscreen")) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(container.getId(), new MainSplitFragment())
                            .addToBackStack(null)
                            .commit();
                } else if (route.contentEquals("crowdpop")) {
                    Intent popupIntent = new Intent(getActivity(), PopUPYoutubeActivity.class);
                    startActivity(popupIntent);
                }

            } else {
                // Widget extras are read only when "classw" is absent. "livrow" and "capw" change
                // only the fields; only "verw" saves all three and reloads, so a book or chapter
                // extra alone is not persisted.
                String widgetExtra = extras.getString("livrow");
                if (widgetExtra != null) {
                    bookCode = widgetExtra;
                    getActivity().getIntent().removeExtra("livrow");
                }
                widgetExtra = extras.getString("capw");
                if (widgetExtra != null) {
                    chapter = Integer.valueOf(widgetExtra);
                    getActivity().getIntent().removeExtra("capw");
                }
                widgetExtra = extras.getString("verw");
                if (widgetExtra != null) {
                    verse = Integer.valueOf(widgetExtra);
                    getActivity().getIntent().removeExtra("verw");
                    prefsEditor.putInt("ver", verse);
                    prefsEditor.putInt("cap", chapter);
                    prefsEditor.putString("livro", bookCode);
                    prefsEditor.commit();
                    backupManager.dataChanged();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(container.getId(), new MainFragment(), mainTag)
                            .addToBackStack(null)
                            .commit();
                }
            }

            Log.v("WIDGET - Entrei", bookCode);
        }
        // Checked after the extras, so the split-view transaction is committed after any route
        // above.
        if (splitOpen) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                    .replace(container.getId(), new MainSplitFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Installs a back-key listener that keeps the preference stacks from onCreateView in step with
     * the fragment back stack. It also arms the one-shot scroll restore and resumes the ads.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP of the back key is handled, so each press is counted once.
                // Returning false leaves normal back handling to run after the stacks are updated.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.v("Last Frag :", "Cliquei Back");
                    try {
                        int cfragmentSize = prefs.getInt("tfragment_size", 0);
                        Log.v("Last Frag:", String.valueOf(cfragmentSize));
                        // Pops the fragment-name stack; when the popped name is MainFragment, it
                        // also pops the position stack and makes the previous entry current. For
                        // example, backstackkey_size 5 (entries 0–4, the last being this chapter)
                        // reads backstackkey_3, stores it as livro/cap/ver and sets the size to 3.
                        // Recreating the earlier reader then pushes its entry again at index 3.
                        if (cfragmentSize > 0) {
                            cfragmentSize--;
                            prefsEditor.putInt("tfragment_size", cfragmentSize);
                            prefsEditor.commit();
                            Log.v("Last Frag:", prefs.getString("tfragment_" + cfragmentSize, "Zero"));
                            if (prefs.getString("tfragment_" + cfragmentSize, "Zero").contains("MainFragment")) {
                                int historySize = prefs.getInt("backstackkey_size", 0);
                                Log.v("Last Frag: 1", historySize + "");
                                historySize = historySize - 2;
                                // With one or no entries the index would go negative, so it is
                                // held at 0.
                                if (historySize <= -1) {
                                    historySize = 0;
                                }
                                String savedChapter = prefs.getString("backstackkey_" + historySize, "falhou");
                                // The "falhou" default marks a missing entry, which leaves the
                                // stored position unchanged.
                                if (!savedChapter.contains("falhou") || historySize < 0) {
                                    String[] entradaBack = savedChapter.split(";");
                                    prefsEditor.putInt("ver", Integer.valueOf(entradaBack[2]));
                                    prefsEditor.putInt("cap", Integer.valueOf(entradaBack[1]));
                                    prefsEditor.putString("livro", entradaBack[0]);
                                    prefsEditor.putInt("backstackkey_size", historySize);
                                    prefsEditor.commit();
                                    Log.v("Last Frag:", savedChapter);
                                    Log.v("Last Frag: 2", historySize + "");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                return false;
            }
        });
        Log.v("V4", "RESUME");
        // Arms the layout listener below for one scroll; the listener clears the flag after its
        // first layout pass.
        resumeFlag = 1;
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (nativeAd != null) {
            nativeAd.resume();
        }
        // Null while LoadVersesTask is still running. In that case the listener added in
        // onPostExecute performs the restore, because resumeFlag is already 1 by then.
        if (verseCount != null) {

            // Scrolls so the stored verse sits at the top of the scroll view on the first layout
            // after resume. The listener stays registered but does nothing once resumeFlag is 0,
            // so later layouts, such as selection changes, do not move the text.
            verseContainer.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            if (resumeFlag == 1) {
                                try {
                                    Log.v("Entrei ------------>", "RESUME Tree");
                                    verse = prefs.getInt("ver", 1);
                                    Log.v("Entrei ------------>", "RESUME " + verse);
                                    int[] viewCoords = {0, 0};
                                    int[] scrollViewCoords = {0, 0};
                                    if (verse == null) {
                                        verse = 1;
                                    }
                                    // A stored verse beyond this chapter's rows falls back to
                                    // verse 1.
                                    if (verseViews.length < verse) {
                                        verse = 1;
                                    }

                                    if (verseViews.length > 0 && verseViews[verse - 1] != null) {
                                        if (verseViews.length < verse - 1) {
                                            verse = verseViews.length;
                                        }
                                        Log.v("Entrei ------------>", "RESUME VER " + verse);
                                        verseViews[verse - 1].getLocationOnScreen(viewCoords);

                                        ScrollView sv = (ScrollView) rootView.findViewById(R.id.scrollView1);
                                        sv.getLocationOnScreen(scrollViewCoords);
                                        Log.d("Entrei ------------>", scrollViewCoords[1] + " " + viewCoords[1]);
                                        // The scroll distance is the difference between the
                                        // on-screen tops: a verse at y = 1400 and a scroll view at
                                        // y = 200 give scrollTo(0, 1200). Only a verse below the
                                        // top is scrolled to, and verse 1 goes to the very top.
                                        if (viewCoords[1] > scrollViewCoords[1]) {
                                            if (verse == 1) {
                                                sv.scrollTo(0, 0);
                                            } else {
                                                sv.scrollTo(0, viewCoords[1] - scrollViewCoords[1]);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            resumeFlag = 0;
                        }
                    });
        }
    }

    /**
     * Pauses the ads and stores the first verse at least partly on screen as "ver", so returning
     * to this chapter reopens there. This is skipped when suppressVerseSave was set by a chapter
     * change, which has already written "ver" = 1 for the next chapter.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (nativeAd != null) {
            nativeAd.pause();
        }
        try {
            Rect scrollBounds = new Rect();
            ScrollView sv = (ScrollView) rootView.findViewById(R.id.scrollView1);
            sv.getHitRect(scrollBounds);
            if (verseCount != null && suppressVerseSave == 0) {
                // Walks from the first verse, so the topmost visible verse wins; its view id + 1
                // is its verse number.
                for (int i = 0; i < verseCount; i++) {
                    Log.v("Entrei ------------>", "PAUSE 2");
                    // Remember the first verse that is at least partly visible
                    if (verseViews[i].getLocalVisibleRect(scrollBounds)) {
                        Log.v("Entrei ------------>", verseViews[i].getId() + " " + scrollBounds.toString());
                        verse = verseViews[i].getId() + 1;
                        prefsEditor.putInt("ver", verse);
                        prefsEditor.commit();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds only if bound. The flag is cleared here because onServiceDisconnected is not called
     * on an explicit unbind.
     */
    @Override
    public void onStop() {
        super.onStop();

        Log.v("V4", "STOP");
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Chooses between two menus by colorBar visibility. While verses are selected it shows the
     * verse-action menu; otherwise it shows the main menu, whose action views show the book,
     * chapter and version labels and open their pickers. In dark mode the icons are tinted white,
     * and mutate gives each drawable its own state so the tint does not spread to other users of
     * the same resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Log.v("V4", "OnCreateOptionsMenu");
        if (getActivity() != null) {
            if (colorBar.getVisibility() == View.VISIBLE) {
                Log.v("V4", "Vou remover o menu");

                menu.clear();
                inflater.inflate(R.menu.bible_click_verse, menu);

                if (BookUtils.isDarkMode(mode)) {
                    for (int i = 0; i < menu.size(); i++) {
                        Drawable drawable = menu.getItem(i).getIcon();
                        if (drawable != null) {
                            drawable.mutate();
                            drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }

                        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                        Drawable mOverflowIcon = toolbar.getOverflowIcon();
                        if (mOverflowIcon != null) {
                            mOverflowIcon = android.support.v4.graphics.drawable.DrawableCompat.wrap(mOverflowIcon);
                            android.support.v4.graphics.drawable.DrawableCompat.setTint(mOverflowIcon.mutate(),
                                    android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
                            toolbar.setOverflowIcon(mOverflowIcon);
                        }
                    }
                }
            } else {
                menu.clear();
                if (BookUtils.isDarkMode(mode)) {
                    inflater.inflate(R.menu.menu_main_fragment_new_white, menu);
                    for (int i = 0; i < menu.size(); i++) {
                        Drawable drawable = menu.getItem(i).getIcon();
                        if (drawable != null) {
                            drawable.mutate();
                            drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                } else {
                    inflater.inflate(R.menu.menu_main_fragment_new, menu);
                }
                // Rereads the position from preferences so the labels match what is stored, which
                // a chapter change may have updated since onCreateView.
                if (getActivity() != null) {
                    backupManager = new BackupManager(getActivity());
                    prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    bookCode = prefs.getString("livro", "01O");
                    chapter = prefs.getInt("cap", 1);
                    bookNames = BookUtils.getBookNames(versionCode, context);
                }

                bookMenuItem = menu.findItem(R.id.bible_livros);
                View bookAB = MenuItemCompat.getActionView(bookMenuItem);
                TextView lblBook = (TextView) bookAB.findViewById(R.id.bible_mode_livro);
                if (bookCode != null) {
                    bookName = bookNames[BookUtils.getBookIndex(bookCode)];
                    lblBook.setText(bookName);
                }
                lblBook.setOnClickListener(bookClickListener);

                chapterMenuItem = menu.findItem(R.id.bible_cap);
                View chapterView = MenuItemCompat.getActionView(chapterMenuItem);
                TextView lblChapter = (TextView) chapterView.findViewById(R.id.bible_mode_cap);
                if (chapter != null) {
                    lblChapter.setText(String.valueOf(chapter));
                }
                lblChapter.setOnClickListener(chapterClickListener);

                langMenuItem = menu.findItem(R.id.bible_lang);
                View langView = MenuItemCompat.getActionView(langMenuItem);
                // The version action view reuses the id bible_mode_cap for its label, looked up
                // inside its own action view.
                TextView lblLang = (TextView) langView.findViewById(R.id.bible_mode_cap);
                if (versionLabel != null) {
                    lblLang.setText(String.valueOf(versionLabel));
                } else {
                    lblLang.setText(BookUtils.getVersionLabel(versionCode));
                }
                lblLang.setOnClickListener(languageClickListener);

                searchActive = false;
                menuPending = false;
            }
        }
    }

    /**
     * Verse-action items call the matching handler and report the event as handled; any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.imageshare:
                shareVerses();
                break;
            case R.id.imagecopiar:
                copyVerses();
                break;
            case R.id.imageclear:
                clearSelection();
                break;
            case R.id.imagebookmark:
                bookmarkVerses();
                break;
            case R.id.imageanotacoes:
                addNote();
                break;
            case R.id.imagereport:
                reportCorrection();
                break;
            case R.id.imageaudio:
                playSelectedAudio(true);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Stores verse 1 and the previous chapter's position, then replaces the reader with a new
     * MainFragment. Chapter 1 of book index 0 wraps to "66N" chapter 22. Chapter 1 of any other
     * book goes to the previous book's last chapter, numbered previousBookChapterCount; otherwise
     * the chapter drops by one. For example, book index 5, chapter 1, with a 34-chapter previous
     * book, goes to index 4, chapter 34.
     */
    private void previousChapter() {
        prefsEditor.putInt("ver", 1);
        // Stops this fragment's onPause from overwriting "ver" = 1 with its own visible verse.
        suppressVerseSave = 1;
        // Null until LoadVersesTask has counted chapters. A tap before that changes nothing in
        // storage, but the "ver" edit stays in the editor for the next commit and the onPause save
        // stays suppressed.
        if (previousBookChapterCount != null) {
            if (chapter.intValue() == 1) {
                if (bookIndex.intValue() == 0) {
                    prefsEditor.putInt("cap", 22);
                    prefsEditor.putString("livro", "66N");
                    prefsEditor.commit();
                } else {
                    prefsEditor.putString("livro", BookUtils.getBookCode(bookIndex - 1));
                    prefsEditor.putInt("cap", previousBookChapterCount);
                    prefsEditor.commit();
                }
            } else {
                prefsEditor.putInt("cap", chapter - 1);
                prefsEditor.putString("livro", bookCode);
                prefsEditor.commit();
            }
            backupManager.dataChanged();
            try {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(container.getId(), new MainFragment(), mainTag)
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Mirror of previousChapter. The last chapter of book index 65 wraps to "01O" chapter 1, the
     * last chapter of any other book goes to chapter 1 of the next book, and otherwise the chapter
     * rises by one. Nothing happens until bookChapterCount is known.
     */
    private void nextChapter() {
        suppressVerseSave = 1;
        prefsEditor.putInt("ver", 1);
        if (bookChapterCount != null) {
            if (chapter.intValue() == bookChapterCount.intValue()) {
                if (bookIndex.intValue() == 65) {
                    prefsEditor.putInt("cap", 1);
                    prefsEditor.putString("livro", "01O");
                    prefsEditor.commit();
                } else {
                    prefsEditor.putString("livro", BookUtils.getBookCode(bookIndex + 1));
                    prefsEditor.putInt("cap", 1);
                    prefsEditor.commit();
                }
            } else {
                prefsEditor.putInt("cap", chapter + 1);
                prefsEditor.putString("livro", bookCode);
                prefsEditor.commit();
            }
            backupManager.dataChanged();
            try {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
                        .replace(container.getId(), new MainFragment(), mainTag)
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forwards every result to the Facebook callback manager so SDK dialogs started from this
     * fragment get their outcome; failures are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the note editor for the current selection. The draft text is "<book> <chapter>: "
     * followed by each selected verse number with a leading dash; verses 3 and 4 of chapter 2, for
     * example, give "Book 2: -3-4". The note is stored only under the last selected verse. Save
     * also stores that verse as "ver" and starts YourAppMainActivity so the reader reopens there
     * with its marker; delete removes that verse's note.
     */
    private void addNote() {
        selectedVerseNumber = "";
        String verses = "";
        for (int i = 0; i < verseCount; i++) {
            if (selectedVerses[i] == 1) {
                verses = verses + "-" + (i + 1);
                selectedVerseNumber = (verseViews[i].getText().toString().split("\\."))[0];
            }
        }

        String note = bookNames[BookUtils.getBookIndex(bookCode)] + " " + chapter + ": " + verses;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.custom_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));
        Button cancelButton = (Button) mView.findViewById(R.id.btncancel);
        Button saveButton = (Button) mView.findViewById(R.id.btnsave);
        Button deleteButton = (Button) mView.findViewById(R.id.btndelete);
        Button copyButton = (Button) mView.findViewById(R.id.btncopy);
        noteEditText = (EditText) mView.findViewById(R.id.txtanotacoes);
        noteEditText.setText(note);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setView(mView);
        noteDialog = builder.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteDialog.cancel();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    prefsEditor.putString("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + selectedVerseNumber, noteEditText.getText().toString());
                    // If the verse text does not parse as a number, "ver" keeps its value while
                    // the note put above is still committed.
                    prefsEditor.putInt("ver", Integer.valueOf(selectedVerseNumber));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                prefsEditor.commit();
                backupManager.dataChanged();

                noteDialog.cancel();
                startActivity(new Intent(getActivity(), YourAppMainActivity.class));
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    prefsEditor.remove("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + selectedVerseNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                prefsEditor.commit();
                backupManager.dataChanged();

                noteDialog.cancel();
                startActivity(new Intent(getActivity(), YourAppMainActivity.class));
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(noteEditText.getText().toString());
                Snackbar.make(getView(), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
                noteDialog.cancel();
            }
        });
        noteDialog.show();
        // The selection is cleared as soon as the dialog opens; the handlers above use
        // selectedVerseNumber, captured before that.
        Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorBar.startAnimation(hideAnim);
        colorBar.setVisibility(View.INVISIBLE);
        clearSelection();
    }

    /**
     * Shares the selected verses
     */
    private void shareVerses() {
        // Builds the share text from the selected verses in row order and remembers the first
        // one's index for the link. The result has the form "<book>: <chapter>. <verse text>
        // <verse text> - <title>", e.g. "Book: 3. 16. text - App".
        String verses = "";
        boolean foundFirst = false;
        firstSelectedVerse = 0;
        for (int i = 0; i < verseCount; i++) {
            if (selectedVerses[i] == 1) {
                verses = verses + " " + verseViews[i].getText().toString();
                if (versionCode.contentEquals("niv") && nivNoteCounts[i] > 0) {
                    // While selected, an NIV verse with notes shows each note as "{ note }". The
                    // three replacements drop note bodies, then empty braces, then doubled spaces:
                    // "Word { note } end" → "Word {} end" → "Word  end" → "Word end". They run
                    // over the whole text gathered so far.
                    verses = verses.replaceAll("(?<=\\{).*?(?=\\})", "").replaceAll("\\{\\}", "").replaceAll("  ", " ");
                }
                if (!foundFirst) {
                    firstSelectedVerse = i;
                    foundFirst = true;
                }
            }
        }
        String title = getString(R.string.app_name);
        // The "kja" version is shared under its own fixed title instead of the app name.
        if (versionCode.contentEquals("kja")) {
            title = "B\u00edblia KJA Offline";
        }
        String share = bookNames[BookUtils.getBookIndex(bookCode)] + ": " + chapter + "." + verses + " - " + title;

        Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorBar.startAnimation(hideAnim);
        colorBar.setVisibility(View.INVISIBLE);
        getActivity().invalidateOptionsMenu();

        // Passes the zero-based first index; ShareVerseTask reads firstSelectedVerse itself and
        // adds 1.
        showShareChooser(share, bookCode, chapter, firstSelectedVerse);
    }

    /**
     * Shows the list of apps that can share the text.
     *
     * @param text The text to share
     */
    public void showShareChooser(final String text, final String bookCode, final int chapterNumber, final int verseNumber) {
        // Lists activities that accept ACTION_SEND with text/plain, in reverse of the package
        // manager's order, through ShareTargetAdapter. A package name containing "facebook" goes
        // through the Facebook ShareDialog as a link with the text as its quote; any other choice
        // gets an explicit ACTION_SEND carrying the text. The link uses the fragment's fields and
        // firstSelectedVerse rather than the bookCode, chapterNumber and verseNumber parameters.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        final List<ResolveInfo> appList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        Collections.reverse(appList);

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.share));

        final ShareTargetAdapter adapter = new ShareTargetAdapter(getActivity(), R.layout.list_action, appList.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ResolveInfo resolve = (ResolveInfo) adapter.getItem(which);
                if (resolve.activityInfo.packageName.contains("facebook")) {

                    Log.i("Facebook", "Entrei no log do Facebook");
                    // When the SDK cannot show link content nothing is shared, but the selection
                    // is still cleared below.
                    if (com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
                        Log.i("Facebook", "Entrei no log do Facebook 2");
                        new ShareVerseTask().execute(text);
                    }

                } else {
                    try {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setClassName(resolve.activityInfo.packageName, resolve.activityInfo.name);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, text);
                        getActivity().startActivity(i);
                    } catch (Exception e) {
                    }
                }
                // Clears after either path; shareVerses has already hidden the color bar.
                clearSelection();
            }
        });

        builder.create().show();
    }

    /**
     * Shows a non-cancelable progress dialog and builds the link content off the main thread
     * without any network use. onPostExecute then shows the Facebook ShareDialog and dismisses the
     * progress dialog.
     */
    class ShareVerseTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;
        private com.facebook.share.model.ShareLinkContent shareContent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.share_dialog));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return shareInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            finishShare(result);
        }

        protected String shareInBackground(String... params) {
            // Converts the zero-based first selected index to a verse number for the link, whose
            // path ends in /<version>/<book>/<chapter>/<verse>.
            int verseNumber = firstSelectedVerse + 1;
            shareContent = new com.facebook.share.model.ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("http://reader-app.example/app/" + versionCode + "/" + bookCode + "/" + chapter + "/" + verseNumber))
                    .setQuote(params[0])
                    .build();

            return "Done!";
        }

        protected void finishShare(String result) {
            super.onPostExecute(result);
            // The share dialog is UI, so it is shown here on the main thread.
            shareDialog.show(shareContent);
            progressDialog.dismiss();
        }
    }

    /**
     * Copy selected verses to clipboard
     */
    @SuppressLint("NewApi")
    private void copyVerses() {
        // Same text gathering and NIV note stripping as shareVerses. The clipboard gets "<book>:
        // <chapter>.<texts> - <app name>" without the "kja" title override, and the selection is
        // cleared after the confirmation snackbar.
        String verses = "";
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        for (int i = 0; i < verseCount; i++) {
            if (selectedVerses[i] == 1) {
                verses = verses + " " + verseViews[i].getText().toString();
                if (versionCode.contentEquals("niv") && nivNoteCounts[i] > 0) {
                    verses = verses.replaceAll("(?<=\\{).*?(?=\\})", "").replaceAll("\\{\\}", "").replaceAll("  ", " ");
                }
            }
        }
        String title = getString(R.string.app_name);
        clipboard.setText(bookNames[BookUtils.getBookIndex(bookCode)] + ": " + chapter + "." + verses + " - " + title);
        Snackbar.make(getView(), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
        Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorBar.startAnimation(hideAnim);
        colorBar.setVisibility(View.INVISIBLE);
        clearSelection();
    }

    /**
     * Opens the correction form only when exactly one verse is selected; zero or several selected
     * verses show a message instead. The form is prefilled with the verse text without its number.
     * Sending issues a GET with version, app version, book, chapter, verse and the edited text
     * through PostCorrectionTask when a network is available. The confirmation snackbar does not
     * wait for the server's answer.
     */
    private void reportCorrection() {
        String verses = "";
        correctionVerse = "";
        int selectedCount = 0;
        for (int i = 0; i < verseCount; i++) {
            if (selectedVerses[i] == 1) {
                verses = verses + "-" + (i + 1);
                // correctionVerse is the text before the first ". ". The branches below strip the
                // "N. " prefix by row index, assuming verse number = index + 1: indexes 0–8 drop 3
                // characters ("9. "), 9–98 drop 4 ("12. "), and later rows drop 5. For example,
                // index 11 with "12. text" gives "text".
                String[] numerosEVersos = verseViews[i].getText().toString().split("\\. ");
                // Strip the leading verse number ("N. ") from the text
                if (i < 9) {
                    verses = (verseViews[i].getText().toString()).substring(3);
                } else if (i < 99) {
                    verses = (verseViews[i].getText().toString()).substring(4);
                } else {
                    verses = (verseViews[i].getText().toString()).substring(5);
                }
                correctionVerse = numerosEVersos[0];
                selectedCount++;
            }
        }

        if (selectedCount == 1) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = inflater.inflate(R.layout.correcao_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));
            TextView versiculo = (TextView) mView.findViewById(R.id.versiculo);
            Button cancelButton = (Button) mView.findViewById(R.id.btncancel);
            Button saveButton = (Button) mView.findViewById(R.id.btnsave);
            noteEditText = (EditText) mView.findViewById(R.id.txtanotacoes);
            noteEditText.setText(verses);
            versiculo.setText(bookNames[BookUtils.getBookIndex(bookCode)] + ": " + chapter + "." + correctionVerse);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setView(mView);
            noteDialog = builder.create();
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteDialog.cancel();
                }
            });
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        String appVersion;
                        try {
                            // A missing package info is reported as app version "1".
                            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            appVersion = "1";
                        }
                        String BaseUrl = "token=";
                        String token = "YOUR_SERVICE_TOKEN";
                        String versao = "&versao=";
                        String livro = "&livro=";
                        String livro2 = bookCode;
                        String versao2 = versionCode;
                        String capitulo = "&capitulo=";
                        String capitulo2 = String.valueOf(chapter);
                        String vapp = "&vapp=";
                        String versiculo = "&versiculo=";
                        String comment = "&text=";
                        String description = noteEditText.getText().toString();

                        try {
                            new DefaultHttpClient();
                            String query = BaseUrl + token + versao + versao2 + vapp + URLEncoder.encode(appVersion) + livro + livro2 + capitulo + capitulo2 + versiculo + correctionVerse + comment + URLEncoder.encode(description);

                            query = "http://www.scripture-site.example/ws/insere_correcao.php?" + query;
                            new PostCorrectionTask().execute(query);
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                        Snackbar.make(getView(), getString(R.string.correcaosend), Snackbar.LENGTH_LONG).show();
                        noteDialog.dismiss();
                    } else {
                        Snackbar.make(getView(), getString(R.string.correcaocone), Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            noteDialog.show();

        } else {
            Snackbar.make(getView(), getString(R.string.correcaomais), Snackbar.LENGTH_LONG).show();
        }
        // Runs whether or not the form opened, so the selection is already gone while the form is
        // shown; the form's handlers use only correctionVerse and the edited text.
        Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorBar.startAnimation(hideAnim);
        colorBar.setVisibility(View.INVISIBLE);
        clearSelection();
    }

    /**
     * Bookmark selected verses
     */
    private void bookmarkVerses() {
        // Stores each selected verse as bookmark_<bookIndex>_<chapter>_<verse> with the value
        // "<book> <chapter>: <verse text>", and records in indiceversos which rows were saved. The
        // snackbar's Undo removes exactly those keys, reading the verse numbers from the views
        // again, and zeroes each slot so a second Undo does nothing.
        final int[] indiceversos = new int[selectedVerses.length];
        for (int i = 0; i < verseCount; i++) {
            indiceversos[i] = 0;
            if (selectedVerses[i] == 1) {
                String verses = verseViews[i].getText().toString();
                String[] numerosEVersos = verses.split("\\.");
                verses = bookNames[BookUtils.getBookIndex(bookCode)] + " " + chapter + ": " + verses;
                prefsEditor.putString("bookmark_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + numerosEVersos[0], verses);
                prefsEditor.commit();
                backupManager.dataChanged();
                indiceversos[i] = 1;
            }
        }
        Snackbar.make(rootView, getString(R.string.bookmarkm), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("Entrei no click Snack", "1");

                        for (int i = 0; i < verseCount; i++) {
                            if (indiceversos[i] == 1) {
                                String[] numerosEVersos = verseViews[i].getText().toString().split("\\.");

                                prefsEditor.remove("bookmark_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + numerosEVersos[0]);
                                prefsEditor.commit();
                                backupManager.dataChanged();

                                indiceversos[i] = 0;
                            }
                        }
                    }
                })
                .show();

        Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorBar.startAnimation(hideAnim);
        colorBar.setVisibility(View.INVISIBLE);
        clearSelection();
    }

    /**
     * Restores every selected verse to its stored highlight, with NIV notes collapsed again, and
     * empties the selection. It then hides the color bar, reshows the FABs when neither the bar
     * nor the audio player is visible, and refreshes the menu. The two try blocks are separate so
     * that a failure in the verse loop, for example when verseCount is still null before loading,
     * still lets the bar, FAB and menu part run.
     */
    private void clearSelection() {
        try {
            for (int i = 0; i < verseCount; i++) {
                if (selectedVerses[i] == 1) {
                    Log.v("MyActivity", "Entrei 1 : " + i);
                    // Looks up the key with i + 1 as the verse number, the same as
                    // verseClickListener.
                    highlightColor = prefs.getString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "");

                    if (versionCode.contentEquals("niv") && nivNoteCounts[i] > 0) {
                        verseViews[i].setText(Html.fromHtml(nivHighlightTexts[i]));
                    }

                    if (highlightColor.contentEquals("amarelo")) {
                        verseViews[i].setBackgroundColor(colorYellow);
                    } else if (highlightColor.contentEquals("azul")) {
                        verseViews[i].setBackgroundColor(colorBlue);
                    } else if (highlightColor.contentEquals("verde")) {
                        verseViews[i].setBackgroundColor(colorGreen);
                    } else if (highlightColor.contentEquals("laranja")) {
                        verseViews[i].setBackgroundColor(colorOrange);
                    } else if (highlightColor.contentEquals("rosa")) {
                        verseViews[i].setBackgroundColor(colorPink);
                    } else if (highlightColor.contentEquals("roxo")) {
                        verseViews[i].setBackgroundColor(colorPurple);
                    } else if (highlightColor.contentEquals("vermelho")) {
                        verseViews[i].setBackgroundColor(colorRed);
                    } else {
                        verseViews[i].setBackgroundDrawable(null);
                    }
                    selectedVerses[i] = 0;
                }
            }
        } catch (Exception e) {
        }
        try {
            if (colorBar.getVisibility() == View.VISIBLE) {
                Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                colorBar.startAnimation(hideAnim);
                colorBar.setVisibility(View.INVISIBLE);
            }
            // The FABs stay hidden while the audio player is up; the player's close button reshows
            // them.
            if (colorBar.getVisibility() == View.INVISIBLE && ((ViewGroup) getActivity().findViewById(R.id.playeraudio)).getVisibility() == View.INVISIBLE) {
                if (previousFab.getVisibility() == View.INVISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                    previousFab.startAnimation(anim);
                    previousFab.setVisibility(View.VISIBLE);
                    previousFab.setClickable(true);
                }
                if (nextFab.getVisibility() == View.INVISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                    nextFab.startAnimation(anim);
                    nextFab.setVisibility(View.VISIBLE);
                    nextFab.setClickable(true);
                }
            }
            getActivity().invalidateOptionsMenu();
        } catch (Exception e) {
        }
    }

    /**
     * Plays the current chapter's audio. With withText, the text of every verse row, not only the
     * selected ones, is collected and passed to downloadAudioFile. Without storage permission on
     * Android 6 or later it only requests it, and a grant calls back here. NIV audio outside books
     * "01O" and "40N" needs the purchase; otherwise the Remote Config flag "campanhacrowd" opens
     * either the popup activity or the buy dialog. When playback is allowed, an existing mp3 is
     * played, or it is downloaded first. The color bar and selection are cleared in every case.
     */
    private void playSelectedAudio(boolean withText) {
        String verses = "";
        if (withText) {
            try {
                for (int i = 0; i < verseCount; i++) {
                    verses = verses + " " + verseViews[i].getText().toString();
                }
            } catch (Exception e) {
            }
        }
        // The SDK check keeps devices below Android 6, where the permission is granted at install,
        // on the play path.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        } else {
            Log.i("MyActivity", "STORAGE permission has already been granted. Displaying Storage preview.");
            Log.i("MyActivity", versionCode + " " + bookCode + " " + nivPurchased);
            if (versionCode.contentEquals("niv") && !bookCode.contentEquals("01O") && !bookCode.contentEquals("40N") && !nivPurchased) {
                Log.i("MyActivity", "Vou ver se tem que comprar o audio antes de usar");
                com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

                Log.d("RemoteConfig", String.valueOf(remoteConfig.getBoolean("campanhacrowd")));
                if (remoteConfig.getBoolean("campanhacrowd")) {
                    Intent popupIntent = new Intent(getActivity(), PopUPYoutubeActivity.class);
                    startActivity(popupIntent);
                } else {
                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.nivbuydialogtext))
                            .setTitle(getString(R.string.nivbuydialogtitle))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.nivbuydialogviewprice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                                            .replace(container.getId(), new NivLiveBuyFragment())
                                            .addToBackStack(null)
                                            .commit();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            } else {
                Log.i("MyActivity", "Audio comprado");
                File sdCard = Environment.getExternalStorageDirectory();
                // Local chapter file path: version "niv", book "01O", chapter 3 give <external
                // storage>/<package>/niv/mp3/01O_3.mp3. The download task writes the same path.
                File file = new File(sdCard, "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapter + ".mp3");
                if (file.exists()) {
                    playLocalAudio();
                } else {
                    downloadAudioFile(versionCode, verses);
                }
            }
        }
        if (colorBar.getVisibility() == View.VISIBLE) {
            Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
            colorBar.startAnimation(hideAnim);
            colorBar.setVisibility(View.INVISIBLE);
        }
        clearSelection();
    }

    /**
     * If the system says a rationale should be shown, an indefinite snackbar explains it and its
     * action makes the request; otherwise the request is made directly. onRequestPermissionsResult
     * matches request code 0.
     */
    private void requestStoragePermission() {
        Log.i("MyActivity", "STORAGE permission has NOT been granted. Requesting permission.");
        try {
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i("MyActivity", "Displaying Storage permission rationale to provide additional context.");
                Snackbar.make(getView(), R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                                } catch (Exception e) {
                                }
                            }
                        })
                        .show();

            } else {
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * On a single granted result for request 0, starts playback again with verse text; a denial
     * only shows a message. Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            Log.i("MyActivity", "Entrei no onRequestPermissionsResult. " + requestCode);
            if (requestCode == 0) {
                Log.i("MyActivity", "Received response for Storage permission request.");

                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("MyActivity", "Storage permission has now been granted. Showing preview.");
                    Snackbar.make(getView(), R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show();
                    playSelectedAudio(true);
                } else {
                    Log.i("MyActivity", "Storage permission was NOT granted.");
                    Snackbar.make(getView(), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts AudioPlaybackService with "action_play" for the chapter file, reads the verse timing
     * list from the file's album tag, and then waits for playback before showing the player. The
     * "audio_url" extra is the path relative to external storage; the book code and chapter travel
     * under the keys "01O" and "1" as they stand. A missing file shows the audio error dialog, and
     * any exception is swallowed so no player appears.
     */
    private void playLocalAudio() {
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard, "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapter + ".mp3");
            if (file.exists()) {
                Intent audioServiceIntent = new Intent(context, AudioPlaybackService.class);
                audioServiceIntent.putExtra("audio_url", "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapter + ".mp3");
                audioServiceIntent.putExtra("title_url", bookNames[BookUtils.getBookIndex(bookCode)] + " - " + chapter);
                audioServiceIntent.putExtra("01O", bookCode);
                audioServiceIntent.putExtra("1", chapter);
                audioServiceIntent.putExtra("speed", audioSpeed);
                audioServiceIntent.setAction("action_play");
                getActivity().startService(audioServiceIntent);

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                Uri audioUri = Uri.fromFile(file);

                mediaMetadataRetriever.setDataSource(getActivity(), audioUri);
                // The album tag of the file carries the verse timing markers
                String markers = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                // The markers may be null when the file has no album tag; showAudioPlayer turns
                // that into the "naotem" entry.
                waitForAudioService(markers);
            } else {
                Log.v("AN", "Entrei no else");
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
                dialog.setMessage(getString(R.string.audio_error))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.create().show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Slides the player in, hides the FABs and wires its controls. Close stops playback, hides the
     * player, clears the selection and reshows the FABs. The seek bar spans the track, and
     * play/pause and the verse-step buttons use audioMarkers. The method also starts the progress
     * loop; missing views or a missing service end in the NullPointerException catch.
     */
    private void showAudioPlayer(String markers) {
        try {
            Animation showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_in_left);
            ViewGroup playerLayout = (ViewGroup) getActivity().findViewById(R.id.playeraudio);
            playerLayout.startAnimation(showAnim);
            playerLayout.setVisibility(View.VISIBLE);
            if (nextFab.getVisibility() == View.VISIBLE) {
                nextFab.setVisibility(View.INVISIBLE);
            }
            if (previousFab.getVisibility() == View.VISIBLE) {
                previousFab.setVisibility(View.INVISIBLE);
            }
            closePlayerButton = (ImageButton) getActivity().findViewById(R.id.buttonAFechar);
            closePlayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioService.stopPlayback();
                    try {
                        Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_right);
                        ViewGroup playerLayout = (ViewGroup) getActivity().findViewById(R.id.playeraudio);
                        playerLayout.startAnimation(hideAnim);
                        playerLayout.setVisibility(View.INVISIBLE);
                        clearSelection();
                        nextFab.setVisibility(View.VISIBLE);
                        previousFab.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            });

            audioSeekBar = (SeekBar) getActivity().findViewById(R.id.SeekBarAudio);
            // The max comes from the service duration and the progress from its position, both in
            // the same units, which updateAudioProgress converts to seconds with * 0.001.
            audioSeekBar.setMax(audioService.getDuration());
            audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    seekToSeekBar(v);
                    return false;
                }
            });

            // A file without markers yields the single entry "naotem", which highlighting and
            // forward seeking skip.
            if (markers != null) {
                this.audioMarkers = markers.split(",");
            } else {
                this.audioMarkers = new String[1];
                this.audioMarkers[0] = "naotem";
            }
            try {
                updateAudioProgress(this.audioMarkers);
            } catch (IllegalStateException e) {
            }
            playStopButton = (ImageButton) getActivity().findViewById(R.id.ButtonPlayStop);
            playStopButton.setImageResource(R.drawable.ic_pause_black_24dp);
            playStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAudioPlayback(audioMarkers);
                }
            });

            backVoiceButton = (ImageButton) getActivity().findViewById(R.id.ButtonBackV);
            backVoiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBackVerse(audioMarkers);
                }
            });

            forwardVoiceButton = (ImageButton) getActivity().findViewById(R.id.ButtonForwardV);
            forwardVoiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekForwardVerse(audioMarkers);
                }
            });
        } catch (NullPointerException e) {
            Log.v("score error", e.toString());
        }
    }

    /**
     * Waits up to about ten seconds for the service to start playing, then shows the player.
     */
    public void waitForAudioService(final String markers) {
        Log.v("Media", "Inicei o Progresas: " + audioService.isPlaying());
        // While the service is not playing, each wait posts itself again one second later. The
        // count is checked before it is increased, so counts 0 to 10 all wait: after at most
        // eleven waits, on the twelfth call, the player is shown whether or not audio is playing.
        if (!audioService.isPlaying() && audioRetryCount.intValue() <= 10) {
            Runnable retry = new Runnable() {
                @Override
                public void run() {
                    waitForAudioService(markers);
                }
            };
            audioRetryCount = audioRetryCount + 1;
            playbackHandler.postDelayed(retry, 1000L);
        } else {
            audioRetryCount = 0;
            showAudioPlayer(markers);
        }
    }

    /**
     * Progress loop: while audio is playing and more than 0.3 s from the end, it moves the seek
     * bar, highlights the current verse and runs again 500 ms later. When playback has stopped, it
     * pauses, clears the selection and ends the loop; toggleAudioPlayback restarts it. Within the
     * last 0.3 s it stops the service, writes the next chapter's position as nextChapter does, and
     * opens a new MainFragment with "audiodownload" = true, whose LoadVersesTask starts playback
     * again.
     */
    public void updateAudioProgress(final String[] markers) {
        try {
            int position = audioService.getPosition();
            audioSeekBar.setProgress(position);
            Log.v("Media", "Inicei o Progresas: " + audioService.isPlaying());
            Log.v("Media", "Inicei o Progresas: " + position * 0.001);
            Log.v("Media", "Inicei o Progresas: " + (audioService.getDuration() * 0.001 - 0.3));
            // For example, a 240000 ms track gives a cut-off of 239.7 s: a position of 239500 ms
            // keeps looping, while 239800 ms counts as the end.
            if (position * 0.001 < audioService.getDuration() * 0.001 - 0.3) {
                if (audioService.isPlaying()) {
                    Runnable progressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            updateAudioProgress(markers);
                        }
                    };
                    if (markers.length >= 1 && markers[0] != "naotem") {
                        highlightPlayingVerse(markers, position);
                    }
                    playbackHandler.postDelayed(progressRunnable, 500L);
                } else {
                    audioService.pause();
                    clearSelection();
                }
            } else if (getActivity() != null) {
                // Chapter finished: move on to the next one and keep playing
                audioService.pause();
                audioService.stopPlayback();
                clearSelection();
                // Keeps this fragment's onPause from replacing the new "ver" = 1 with the verse
                // last highlighted.
                suppressVerseSave = 1;
                prefsEditor.putInt("ver", 1);
                // If the chapter count never loaded, playback stops without advancing.
                if (bookChapterCount != null) {
                    if (chapter.intValue() == bookChapterCount.intValue()) {
                        if (bookIndex.intValue() == 65) {
                            prefsEditor.putInt("cap", 1);
                            prefsEditor.putString("livro", "01O");
                            prefsEditor.commit();
                        } else {
                            prefsEditor.putString("livro", BookUtils.getBookCode(bookIndex + 1));
                            prefsEditor.putInt("cap", 1);
                            prefsEditor.commit();
                        }
                    } else {
                        prefsEditor.putInt("cap", chapter + 1);
                        prefsEditor.putString("livro", bookCode);
                        prefsEditor.commit();
                    }
                    backupManager.dataChanged();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("audiodownload", true);
                    MainFragment fragment = new MainFragment();
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.anim_slide_in_left, 0)
                            .replace(container.getId(), fragment, mainTag)
                            .addToBackStack(null)
                            .commit();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the view's hit rectangle overlaps the scrolled window of sv from scrollY
     * to scrollY + height, comparing the view's coordinates in its parent with the scroll offsets.
     * For example, scrollY 800 and height 1000 cover 800–1800, so a verse spanning 1700–1900
     * counts as visible.
     */
    private boolean isViewVisible(View view, ScrollView sv) {
        Rect hitRect = new Rect();
        view.getHitRect(hitRect);
        Rect scrollBounds = new Rect(sv.getScrollX(), sv.getScrollY(), sv.getScrollX() + sv.getWidth(),
                sv.getScrollY() + sv.getHeight());
        Boolean visible = false;
        Log.v("Media", hitRect + " --- " + scrollBounds);
        return Rect.intersects(scrollBounds, hitRect) ? true : visible;
    }

    /**
     * The current verse is the one whose marker is the first greater than the position in seconds:
     * markers 5.2, 11.8, 20.1 and a position of 9000 ms (9.0 s) give index 1. When the verse two
     * rows ahead is off screen, it scrolls so the current verse's top is at the top, then makes
     * that verse the only gray selection. The look-ahead is skipped for the last two markers.
     */
    private void highlightPlayingVerse(String[] markers, int position) {
        double seconds = position;
        try {
            seconds = seconds * 0.001;
            ScrollView sv = (ScrollView) rootView.findViewById(R.id.scrollView1);
            for (int i = 0; i < markers.length; i++) {
                if (seconds < Double.valueOf(markers[i])) {
                    Log.v("Media", "Vou highlight versiculo: " + i);
                    if (i < markers.length - 2) {
                        if (isViewVisible(verseViews[i + 2], sv)) {
                            Log.v("Media", "Estou visivel");
                        } else {
                            sv.smoothScrollTo(0, verseViews[i].getTop());
                        }
                    }
                    // Calling clearSelection on every tick removes the previous verse's gray and
                    // restores its stored highlight; the FABs stay hidden because the player is
                    // visible.
                    clearSelection();
                    selectedVerses[i] = 1;
                    verseViews[i].setBackgroundColor(Color.LTGRAY);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Play/pause toggle that also swaps the icon. Resuming restarts updateAudioProgress, since
     * that loop ends once it sees playback stopped. An IllegalStateException from the service
     * while starting leaves it paused.
     */
    private void toggleAudioPlayback(String[] markers) {
        audioService.getPosition();
        if (audioService.isPlaying()) {
            Log.v(" ENTREI ", " 2");
            playStopButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            audioService.pause();
        } else {
            Log.v(" ENTREI ", " 1");
            playStopButton.setImageResource(R.drawable.ic_pause_black_24dp);
            try {
                audioService.play();
                updateAudioProgress(markers);
            } catch (IllegalStateException e) {
                audioService.pause();
            }
        }
    }

    /**
     * Steps back one verse, using the markers as verse end times. With current index i, 0 does
     * nothing, 1 seeks to 0, and 2 or more seeks to marker i − 2, the start of the previous verse.
     * For example, markers 5.2, 11.8, 20.1 at 15 s give i = 2, so it seeks to 5.2 s = 5200 ms.
     * Parse errors end silently.
     */
    private void seekBackVerse(String[] markers) {
        double position = audioService.getPosition();
        try {
            double seconds = position * 0.001;
            for (int i = 0; i < markers.length; i++) {
                if (seconds < Double.valueOf(markers[i])) {
                    if (i >= 1) {
                        if (i == 1) {
                            audioService.seek(0);
                            return;
                        }
                        i -= 2;
                        Double target = Double.parseDouble(markers[i]) * 1000.0;
                        audioService.seek(target.intValue());
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Steps forward by seeking to the current verse's end marker, which is the next verse's start:
     * markers 5.2, 11.8, 20.1 at 9 s seek to 11.8 s. On the last marker it stays put, and "naotem"
     * entries are skipped before parsing.
     */
    private void seekForwardVerse(String[] markers) {
        double seconds = 0.001 * audioService.getPosition();
        try {
            for (int i = 0; i < markers.length; i++) {
                if (!markers[i].contentEquals("naotem") && seconds < Double.valueOf(markers[i])) {
                    if (i < markers.length - 1) {
                        Double target = Double.parseDouble(markers[i]) * 1000.0;
                        audioService.seek(target.intValue());
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Seeks to the bar's progress on each touch event, but only while playing. The listener
     * returns false, so the bar still handles the drag itself.
     */
    private void seekToSeekBar(View v) {
        if (audioService.isPlaying()) {
            SeekBar bar = (SeekBar) v;
            audioService.seek(bar.getProgress());
        }
    }

    /**
     * Non-cancelable, so back presses and outside taps do not dismiss it; the close button is the
     * only way out.
     */
    private void showNoConnectionDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
        dialog.setMessage(getString(R.string.isdownload))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        dialog.create().show();
    }

    /**
     * Downloads the chapter mp3 when a network is available, and otherwise shows the no-connection
     * dialog. The URL is built from the host, the versionCode field, "/16/" and
     * "<book>_<chapter>.mp3"; the only caller passes versionCode as the version argument.
     */
    private void downloadAudioFile(String version, String verses) {
        if (isNetworkAvailable()) {
            com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            if (!remoteConfig.getString("hostaudio").isEmpty()) {
                audioHost = remoteConfig.getString("hostaudio");
            }
            String fileURL = audioHost + versionCode + "/16/" + bookCode + "_" + chapter + ".mp3";
            new AudioDownloadTask().execute(fileURL);
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * A connecting network counts as available, so a request may still fail afterwards; a null
     * active network means there is none.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Releases the ad views and closes the database helper if LoadVersesTask created it.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (this.dbHelper != null) {
            this.dbHelper.close();
        }
        Log.v("Destroy", "Entrei e Destroy o app");
        super.onDestroy();
    }

    /**
     * Sends the correction as an HTTP GET on a background thread. On status 200 the body is
     * returned as a string; any other status closes the content and ends as an IOException, which,
     * like protocol errors, yields null. The result is not acted on.
     */
    class PostCorrectionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return postInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handlePostResult(result);
        }

        protected String postInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            String response = null;
            try {
                HttpResponse feedResponse = httpclient.execute(new HttpGet(params[0]));
                StatusLine statusLine = feedResponse.getStatusLine();
                if (statusLine.getStatusCode() != 200) {
                    feedResponse.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                feedResponse.getEntity().writeTo(out);
                out.close();
                response = out.toString();
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return response;
        }

        protected void handlePostResult(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Downloads the chapter mp3 to the path that playLocalAudio reads, showing percent progress,
     * and then always calls playLocalAudio. After a success it plays; after a skipped or failed
     * download the missing file makes it show the audio error dialog. Cancelling the progress
     * dialog only dismisses it; the download keeps running.
     */
    class AudioDownloadTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private boolean downloadSkipped = false;
        private int progress = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.setMessage(getString(R.string.download));
            progress = 0;
            if (progressDialog != null) {
                progressDialog.show();
            }
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected String doInBackground(String... f_url) {
            File audioFile = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // A content length below 1000 bytes, including -1 when the server reports none,
                // skips the download and leaves no file.
                int lenghtOfFile = conection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                if (lenghtOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC", "Entrei no if " + lenghtOfFile);
                    // A second connection streams the data; the first one was used only for its
                    // length.
                    InputStream input = new BufferedInputStream(url.openStream());
                    new File(Environment.getExternalStorageDirectory().getPath() + "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/").mkdirs();
                    audioFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapter + ".mp3");
                    OutputStream output = new FileOutputStream(audioFile);

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // total is a long so that total * 100 cannot overflow; with an int,
                        // 30,000,000 bytes * 100 = 3,000,000,000 would exceed 2,147,483,647. For
                        // example, 512,000 of 2,048,000 bytes gives 25.
                        publishProgress("" + (int) (total * 100 / lenghtOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    // A connection that ends before the reported length is a failed download.
                    if (total < lenghtOfFile) throw new IOException("Download ended at " + total + " of " + lenghtOfFile + " bytes");
                    return null;
                }
                downloadSkipped = true;
            } catch (Exception e) {
                // A partial file would be played as if complete and never downloaded again.
                if (audioFile != null) audioFile.delete();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            try {
                // A progress string that fails to parse is ignored.
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // Runs after both success and failure; playLocalAudio decides by whether the file
            // exists.
            playLocalAudio();
        }

        @Override
        protected void onCancelled(String res) {
            // Runs only when the task itself is cancelled, not when its dialog is.
            Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + res);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the chapter. The background part opens the database, queries the verses and the
     * chapter counts, allocates the per-verse arrays and reads heading lines; onPostExecute then
     * builds every view, installs the scroll restore and resumes audio if asked. If the background
     * part throws, it still returns "Done!", leaving unset fields null, and onPostExecute's own
     * catch then stops before the progress bar is hidden.
     */
    class LoadVersesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Log.v("Tempo", "onCreateView 1 Antes DB");
                dbHelper = new KjvDatabaseHelper(context);

                try {
                    // An IOException from ensureDatabase becomes an Error, which the outer catch
                    // does not intercept because it catches Exception only.
                    dbHelper.ensureDatabase();
                } catch (IOException mIOException) {
                    throw new Error("Unable to create database");
                }
                try {
                    dbHelper.openDatabase();
                } catch (SQLException mSQLException) {
                    throw mSQLException;
                }
                versionCode = prefs.getString("versaob", getString(R.string.versaob));
                Log.v("MyActivity", "lingua: " + versionCode);
                try {
                    SQLiteDatabase mDb = dbHelper.getWritableDatabase();
                    String[] columns = new String[]{"livro", "capitulo", "versiculo", "texto"};
                    // Verses come in the order the database returns them; the query has no ORDER
                    // BY.
                    verseCursor = mDb.query("bible", columns, "livro = ? and capitulo = ?", new String[]{String.valueOf(bookCode), String.valueOf(chapter)}, null, null, null);
                    // Grouping by capitulo makes the row count the number of distinct chapters, so
                    // a book with 50 chapters gives 50. The previous book comes from bookIndex −
                    // 1.
                    Cursor previousBookCursor = mDb.query("bible", columns, "livro = ?", new String[]{String.valueOf(BookUtils.getBookCode(bookIndex - 1))}, "capitulo", null, null);
                    previousBookChapterCount = previousBookCursor.getCount();
                    Cursor bookCursor = mDb.query("bible", columns, "livro = ?", new String[]{String.valueOf(bookCode)}, "capitulo", null, null);
                    bookChapterCount = bookCursor.getCount();
                    previousBookCursor.close();
                    bookCursor.close();
                } catch (SQLException mSQLException) {
                    try {
                        dbHelper.refreshDatabase();
                    } catch (IOException mIOException) {
                        throw new Error("Unable to create database");
                    }
                    throw mSQLException;
                }

                // A stored verse outside 1..row count, such as 40 in a 20-verse chapter, becomes
                // 1.
                if (verse < 1 || verse > verseCursor.getCount()) {
                    verse = 1;
                }

                verseViews = new TextView[verseCursor.getCount()];
                noteIndicatorViews = new TextView[verseCursor.getCount()];
                copyrightViews = new TextView[verseCursor.getCount()];
                headingViews = new TextView[verseCursor.getCount()];
                nivPlainTexts = new String[verseCursor.getCount()];
                nivHighlightTexts = new String[verseCursor.getCount()];
                nivNoteCounts = new Integer[verseCursor.getCount()];
                selectedVerses = new int[verseCursor.getCount()];

                // Section headings for the versions that have them
                if (versionCode.contentEquals("portuguese") || versionCode.contentEquals("kja") || versionCode.contentEquals("ptrecebida") || versionCode.contentEquals("ptantiga") || versionCode.contains("sqlite")) {
                    // Heading lines for this chapter are requested with the key
                    // "<book>@<chapter>@"; the four readers cover different version keys, so at
                    // most one runs.
                    extraLines = CompatV3Reader.readMatchingLines(context, bookCode + "@" + chapter + "@");
                }
                if (versionCode.contentEquals("niv")) {
                    extraLines = CompatV4Reader.readMatchingLines(context, bookCode + "@" + chapter + "@");
                }
                if (versionCode.contentEquals("nvipt")) {
                    Log.v("MyActivity", "ZAPA: " + versionCode);
                    extraLines = CompatV5Reader.readMatchingLines(context, bookCode + "@" + chapter + "@");
                }
                if (versionCode.contentEquals("nvies")) {
                    Log.v("MyActivity", "ZAPA: " + versionCode);
                    extraLines = CompatV6Reader.readMatchingLines(context, bookCode + "@" + chapter + "@");
                }
            } catch (Exception e) {
            }

            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Set first, because handlers and onPause treat a null verseCount as not yet
                // loaded.
                verseCount = verseCursor.getCount();
                if (versionCode.contentEquals("niv")) {
                    for (int i = 0; i < verseCursor.getCount(); i++) {
                        verseCursor.moveToPosition(i);
                        Log.v("BANCO: ", verseCursor.getString(3));
                        // Splitting with limit -1 keeps trailing empty pieces, so the note count
                        // is pieces − 1: "a<n>x</n>b<n>y</n>" gives 3 pieces and 2 notes.
                        int noteCount = verseCursor.getString(3).split("<n>", -1).length - 1;
                        nivNoteCounts[i] = noteCount;
                    }
                }

                // An empty chapter gets one message view: R.string.biblent when the book index is
                // at most 38, R.string.biblevt otherwise. It has no click listener, and verseCount
                // stays 0, so no selection is possible.
                if (verseCursor.getCount() == 0) {
                    verseViews = new TextView[1];
                    verseViews[0] = new TextView(context);
                    String emptyText;
                    if (BookUtils.getBookIndex(bookCode) <= 38) {
                        emptyText = getString(R.string.biblent);
                    } else {
                        emptyText = getString(R.string.biblevt);
                    }
                    verseViews[0].setText(Html.fromHtml(emptyText));
                    verseViews[0].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    verseViews[0].setTextSize(fontSize);
                    verseViews[0].setTypeface(typefaces[fontType]);
                    if (mode == 1) {
                        verseViews[0].setTextColor(Color.WHITE);
                    } else {
                        verseViews[0].setTextColor(Color.BLACK);
                    }
                    verseViews[0].isFocusable();
                    if (0 == verseCursor.getCount() - 1) {
                        verseViews[0].setPadding(3, 0, 5, verseSpacing);
                    } else {
                        verseViews[0].setPadding(3, 0, 5, verseSpacing);
                    }
                    verseViews[0].setId(0);
                    verseContainer.addView(verseViews[0]);
                }

                for (int i = 0; i < verseCursor.getCount(); i++) {
                    verseCursor.moveToPosition(i);
                    // Headings are drawn only with redTitles 0 and for versions that have heading
                    // lines. Every heading line is compared with each verse; when field 2 equals
                    // the verse number, a bold title is added just above that verse, with a
                    // subtitle line when a fifth field exists, at 7 sp larger than the verse text.
                    if (redTitles == 0 && (versionCode.contentEquals("portuguese") || versionCode.contentEquals("kja") || versionCode.contentEquals("ptrecebida") || versionCode.contentEquals("ptantiga") || versionCode.contains("sqlite") || versionCode.contentEquals("niv") || versionCode.contentEquals("nvipt") || versionCode.contentEquals("nvies"))) {
                        for (int j = 0; j < extraLines.size(); j++) {
                            try {
                                String[] headingParts = extraLines.get(j).split("@");
                                Log.v("MyActivity", " ZAPPA :" + headingParts[2]);
                                if (Integer.parseInt(headingParts[2]) == Integer.parseInt(verseCursor.getString(2))) {
                                    headingViews[i] = new TextView(context);
                                    if (headingParts.length > 4) {
                                        headingViews[i].setText(Html.fromHtml("<b>" + headingParts[3] + "</b><br />" + headingParts[4]));
                                    } else {
                                        headingViews[i].setText(Html.fromHtml("<b>" + headingParts[3] + "</b>"));
                                    }
                                    headingViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                    headingViews[i].setTextSize(fontSize + 7.0F);
                                    headingViews[i].setPadding(7, 7, 7, 7);
                                    headingViews[i].setTypeface(typefaces[fontType]);

                                    if (mode == 1) {
                                        headingViews[i].setTextColor(Color.WHITE);
                                    } else {
                                        headingViews[i].setTextColor(Color.BLACK);
                                    }

                                    headingViews[i].setId(i);
                                    verseContainer.addView(headingViews[i]);
                                }
                            } catch (NullPointerException ignored) {
                            }
                        }
                    }

                    verseViews[i] = new TextView(context);

                    if (versionCode.contentEquals("niv")) {
                        if (nivNoteCounts[i] > 0) {
                            Log.v("BANCO: 1", "" + nivNoteCounts[i]);
                            // Notes arrive inside <n>…</n> tags. The displayed text collapses each
                            // note body to a bold "{}" and keeps the tags, which Html.fromHtml
                            // drops. nivPlainTexts replaces the tags themselves, turning
                            // "Word<n>note</n> end" into "Word<b>{ note }</b> end". Verses without
                            // notes lose their note bodies entirely.
                            verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")));
                            nivPlainTexts[i] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("<n>", "<b>{ ").replaceAll("</n>", " }</b>");
                            nivHighlightTexts[i] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");
                        } else {
                            verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
                        }
                    } else {
                        verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
                    }
                    verseViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                    // Lets a verse take right-to-left direction when its text contains RTL
                    // characters; the call exists from API 18.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        verseViews[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }

                    verseViews[i].setTextSize(fontSize);
                    verseViews[i].setTypeface(typefaces[fontType]);

                    if (mode == 1) {
                        verseViews[i].setTextColor(Color.WHITE);
                    } else {
                        verseViews[i].setTextColor(Color.BLACK);
                    }

                    verseViews[i].isFocusable();
                    verseViews[i].setOnClickListener(verseClickListener);

                    if (i == verseCursor.getCount() - 1) {
                        verseViews[i].setPadding(3, 0, 5, verseSpacing);
                    } else {
                        verseViews[i].setPadding(3, 0, 5, verseSpacing);
                    }
                    // The view id is the row index, which verseClickListener, onPause and the
                    // layout listeners rely on.
                    verseViews[i].setId(i);
                    // Stored highlight of this verse, keyed by the number from column 2. The
                    // checks do not chain, but with one stored name at most one of them applies.
                    highlightColor = prefs.getString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor.getString(2), "");

                    if (highlightColor.contentEquals("amarelo")) {
                        verseViews[i].setBackgroundColor(colorYellow);
                    }
                    if (highlightColor.contentEquals("azul")) {
                        verseViews[i].setBackgroundColor(colorBlue);
                    }
                    if (highlightColor.contentEquals("verde")) {
                        verseViews[i].setBackgroundColor(colorGreen);
                    }
                    if (highlightColor.contentEquals("vermelho")) {
                        verseViews[i].setBackgroundColor(colorRed);
                    }
                    if (highlightColor.contentEquals("laranja")) {
                        verseViews[i].setBackgroundColor(colorOrange);
                    }
                    if (highlightColor.contentEquals("rosa")) {
                        verseViews[i].setBackgroundColor(colorPink);
                    }
                    if (highlightColor.contentEquals("roxo")) {
                        verseViews[i].setBackgroundColor(colorPurple);
                    }

                    verseContainer.addView(verseViews[i]);
                    noteText = prefs.getString("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor.getString(2), "");
                    noteVerseId = verseCursor.getString(2);
                    if (noteText != "") {
                        // Note indicator below the verse
                        noteIndicatorViews[i] = new TextView(context);
                        noteIndicatorViews[i].setText(getString(R.string.anotacoes_texto));
                        noteIndicatorViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        noteIndicatorViews[i].setTextSize(fontSize);
                        noteIndicatorViews[i].setTextColor(getResources().getColor(R.color.material_bible_offline_amber));
                        noteIndicatorViews[i].setOnClickListener(noteClickListener);
                        // The marker shares its verse's index as its id, so noteClickListener
                        // opens the note of verse id + 1.
                        noteIndicatorViews[i].setId(i);
                        verseContainer.addView(noteIndicatorViews[i]);
                    }

                    if (i == verseCursor.getCount() - 1) {
                        verseContainer.addView(inviteLayout);
                        if (versionCode.contentEquals("kja") || versionCode.contentEquals("niv") || versionCode.contentEquals("nvipt") || versionCode.contentEquals("nvies") || versionCode.contentEquals("ptrecebida") || versionCode.contentEquals("ptantiga")) {
                            copyrightViews[i] = new TextView(context);
                            String copyrightText = "Copyright:<br>Direitos de Publica\u00e7\u00e3o da tradu\u00e7\u00e3o da B\u00edblia King James Atualizada (KJA), cedidos pela Sociedade B\u00edblica Ibero-Americana e Abba Press do Brasil, para este aplicativo.<br>";
                            if (versionCode.contentEquals("niv")) {
                                copyrightText = getString(R.string.nivpermission);
                            }
                            if (versionCode.contentEquals("ptrecebida") || versionCode.contentEquals("ptantiga")) {
                                copyrightText = "\u201cO Projeto Almeida Recebida visa disponibilizar a B\u00edblia em portugu\u00eas usando como base o texto dos reformadores protestantes. Esse \u00e9 um projeto em andamento. As duas vers\u00f5es dispon\u00edveis s\u00e3o a B\u00edblia Almeida Antiga (vers\u00e3o de 1848), e a B\u00edblia Almeida Recebida (PorAR). Para mais informa\u00e7\u00f5es, visite o site: <a href=\"http://www.almeidarecebida.org\">www.almeidarecebida.org</a>";
                            }
                            if (versionCode.contentEquals("nvipt")) {
                                copyrightText = "Copyright: B\u00edblia Sagrada, Nova Vers\u00e3o Internacional\u00ae, NVI\u00ae Copyright\u00a9 1993, 2000 por Biblica, Inc.\u00ae Used by permission. All rights reserved worldwide.";
                            }
                            if (versionCode.contentEquals("nvies")) {
                                copyrightText = "Copyright: La Santa Biblia, Nueva Versi\u00f3n Internacional\u00ae NVI\u00ae Copyright \u00a9 1986, 1999, 2015 by Biblica, Inc.\u00ae Used by permission. All rights reserved worldwide.";
                            }

                            copyrightViews[i].setText(Html.fromHtml(copyrightText));
                            copyrightViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            copyrightViews[i].setTextSize(fontSize);
                            copyrightViews[i].setBackgroundColor(Color.DKGRAY);
                            copyrightViews[i].setTextColor(Color.WHITE);
                            copyrightViews[i].setId(i);
                            copyrightViews[i].setPadding(5, 5, 5, 150);
                            copyrightViews[i].setOnClickListener(copyrightClickListener);
                            verseContainer.addView(copyrightViews[i]);
                        }
                    }
                }

                Log.v("Tempo", "onCreateView 1 FIM VERSE");

                if (chapter == null) {
                    chapter = 1;
                }

                // All reads are done, and the cursor is not touched again.
                verseCursor.close();

                // Same scroll restore as in onResume. When onResume ran while verseCount was still
                // null, resumeFlag is already 1 here, so this listener performs the first scroll
                // to the stored verse.
                verseContainer.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (resumeFlag == 1) {
                                    Log.v("Entrei ------------>", "RESUME Tree");
                                    verse = prefs.getInt("ver", 1);
                                    Log.v("Entrei ------------>", "RESUME " + verse);
                                    int[] viewCoords = {0, 0};
                                    int[] scrollViewCoords = {0, 0};
                                    if (verse == null) {
                                        verse = 1;
                                    }
                                    if (verseViews.length < verse) {
                                        verse = 1;
                                    }

                                    if (verseViews.length > 0 && verseViews[verse - 1] != null) {
                                        if (verseViews.length < verse - 1) {
                                            verse = verseViews.length;
                                        }
                                        Log.v("Entrei ------------>", "RESUME VER " + verse);
                                        verseViews[verse - 1].getLocationOnScreen(viewCoords);

                                        ScrollView sv = (ScrollView) rootView.findViewById(R.id.scrollView1);
                                        sv.getLocationOnScreen(scrollViewCoords);
                                        Log.d("Entrei ------------>", scrollViewCoords[1] + " " + viewCoords[1]);
                                        if (viewCoords[1] > scrollViewCoords[1]) {
                                            if (verse == 1) {
                                                sv.scrollTo(0, 0);
                                            } else {
                                                sv.scrollTo(0, viewCoords[1] - scrollViewCoords[1]);
                                            }
                                        }
                                    }
                                }
                                resumeFlag = 0;
                            }
                        });

                // Continue playback when opened by the previous chapter's audio
                Bundle bundle = getArguments();
                // playSelectedAudio(false) skips gathering verse text but still checks the
                // permission and the purchase rule before playing or downloading.
                if (bundle != null && bundle.getBoolean("audiodownload", false)) {
                    playSelectedAudio(false);
                }
                // Hidden last, so the spinner stays up until the views, the listeners and any
                // audio resume are in place.
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }
}
