package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.Manifest;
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
import android.graphics.Point;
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
import android.util.TypedValue;
import android.view.Display;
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
import com.pelnevio.bibleoffline_pt_ra.android.database.SecondDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppRater;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV3Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV4Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV5Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CompatV6Reader;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ObservableScrollView;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ScrollListener;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareTargetAdapter;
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
import com.facebook.LoggingBehavior;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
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
 * Two-column reader. The left column (verseViews in outerPlaceholder) is filled from bibleDb and
 * the right column (verseViewsCopy in versesLayoutSecond) from bibleDbAlt. Rows are matched by
 * index: in either column, view ID i is row i, and selectedVerses and the left column's
 * nivNoteCounts, nivHighlightTexts, nivPlainTexts and noteIndicatorViews use the same index.
 * Reading position, highlights, notes and bookmarks live in the "Options" preferences, keyed by
 * book index, chapter and verse number.
 */
public class MainSplitFragment extends Fragment implements ScrollListener {

    /**
     * Text size in sp read from "fonte" (default 18); applied to every verse row and note label,
     * and passed to measureTextHeight so that off-screen measuring matches the real rows.
     */
    Float fontSize;
    Float audioSpeed;
    /**
     * Bottom padding in pixels of each verse row, from "espac"; measureTextHeight applies the same
     * padding, otherwise measured heights would differ from the real rows by this amount.
     */
    Integer verseSpacing;
    /**
     * Bible version code from "versaob". String comparisons against it choose the NIV note
     * handling, the Compat reader, the share title and the audio paths; LoadChapterTask reads it
     * again before loading.
     */
    String versionCode;
    /**
     * Index into typefaces, from "fonte_tipo"; the typeface lookups need it to be 0 to 3.
     */
    Integer fontType;
    /**
     * 1 gives a black background, white verse text and a dark colour bar; any other value gives
     * the light scheme. The menu decides its tinting through BookUtils.isNightMode instead of
     * comparing with 1.
     */
    Integer nightMode;
    Integer redTitles;
    Integer newsVersion;
    Boolean configFirst;
    /**
     * 1 adds FLAG_KEEP_SCREEN_ON to the window in onCreateView; other values leave the window's
     * flags as they were.
     */
    Integer keepScreenOn;
    /**
     * True when this screen was opened from a deep link. It suppresses both prompts in
     * onCreateView and is then reset to false in prefs, so it applies to one opening only.
     */
    Boolean deepLinkFlag = false;
    /**
     * 1 puts the window in fullscreen; any other value forces it out of fullscreen.
     */
    Integer fullscreen;
    /**
     * JSON array of "book@chapter@verse@seconds" strings, newest first; onCreateView shifts it one
     * slot and writes the current position at the front.
     */
    String history;
    /**
     * Book code such as "01O" or "66N", stored under "livro"; the database queries use it directly
     * and every preference key uses its index from BookUtils.getBookIndex.
     */
    String bookCode;
    Integer chapter;
    /**
     * One-based verse number stored under "ver"; the resume scroll reads it and onPause replaces
     * it with the first visible row.
     */
    Integer verse;
    /**
     * Zero-based book index, fixed in onCreateView; index 0 and index 65 are where previousChapter
     * and nextChapter wrap around.
     */
    Integer bookIndex;
    /**
     * Distinct chapter count of the current book, from a "group by capitulo" query. It is null
     * until a load task has run, and nextChapter and the end-of-track step in updateAudioProgress
     * do nothing while it is null.
     */
    Integer bookChapterCount;
    /**
     * Distinct chapter count of the book before this one; previousChapter uses it as the target
     * chapter when stepping back from chapter 1, and does nothing while it is null.
     */
    Integer previousBookChapterCount;
    /**
     * Scratch holder for the highlight name most recently read from a "cores_" key; each reader
     * overwrites it before use, so it carries nothing between calls.
     */
    String colorName;
    Boolean nivPurchased;
    Integer inviteCount;
    /**
     * Set to 1 by onResume and back to 0 by the first global layout that follows, so the scroll to
     * the saved verse happens once per resume and not on every later relayout.
     */
    Integer resumeFlag;
    /**
     * Number of one-second waits waitForAudioService has made for playback to start; after more
     * than 10 it stops waiting, and it is reset to 0 when the player is shown.
     */
    Integer audioRetryCount;
    /**
     * True when no ads are shown: the no-ads layout is inflated and the ad views stay null. Paid
     * flavours default it to true when "compra_noads" is unset.
     */
    Boolean adsRemoved;
    /**
     * Set to 1 just before this view moves to another chapter, so onPause does not overwrite the
     * "ver" of 1 just stored with the first visible row of the chapter being left.
     */
    Integer suppressVerseSave;
    /**
     * Remote Config flag "native_ads"; in portrait it selects the native ad instead of the banner.
     */
    Boolean nativeAdsEnabled;
    ArrayList<String> extraLines;

    /**
     * Left-column rows from bibleDb with the columns book, chapter, verse and text. Opened in
     * LoadChapterTask.doInBackground, read and closed in its onPostExecute.
     */
    Cursor verseCursor;
    /**
     * Right-column rows from bibleDbAlt with the same columns; opened and closed by
     * LoadChapterLegacyTask.
     */
    Cursor verseCursorFallback;

    MenuItem chapterMenuItem;
    MenuItem bookMenuItem;
    MenuItem langMenuItem;
    /**
     * Left-column verse rows in cursor order, built by LoadChapterTask.onPostExecute; null until
     * then, which onResume uses to tell a first load from a return.
     */
    TextView[] verseViews;
    /**
     * Right-column rows. LoadChapterLegacyTask makes it at least as long as verseViews and fills
     * spare slots with views that are never added to the layout, so loops bounded by the left
     * count can index it.
     */
    TextView[] verseViewsCopy;

    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private Context appContext;
    private ViewGroup fragmentContainer;
    private boolean firstLoad = false;

    ProgressBar progressBar;
    Boolean menuPending;
    /**
     * Left column's row count and the bound of every selection loop. It is null until
     * LoadChapterTask.onPostExecute, so a loop over it reached earlier throws.
     */
    Integer verseCount;
    /**
     * 1 marks a selected row and 0 an unselected one; sized to the left column's count.
     */
    int[] selectedVerses;
    /**
     * Book names for the current version, indexed by BookUtils.getBookIndex; used in menu titles,
     * analytics, note prefixes, bookmarks and shared text.
     */
    String[] bookNames;
    String bookName;
    /**
     * Left-column "notes" labels, one slot per row, filled only for verses that have a stored note
     * and null otherwise.
     */
    TextView[] noteIndicatorViews;
    TextView[] extraViewsA;
    TextView[] extraViewsB;
    private AdView bannerAd;
    private NativeExpressAdView nativeAd;
    /**
     * For NIV rows with notes: the HTML shown while the row is selected, in which each note's text
     * appears inside "{ }". Null for rows without notes.
     */
    String[] nivHighlightTexts;
    /**
     * For NIV rows with notes: the HTML shown while unselected, in which each note collapses to
     * "{}". Restored on every deselect.
     */
    String[] nivPlainTexts;
    /**
     * Count of "<n>" note markers in each NIV verse. Filled only when the version is "niv", and
     * every read of it sits behind the same version check.
     */
    Integer[] nivNoteCounts;
    /**
     * Third ";"-separated field of the pref_lang_new entry whose first field equals versionCode;
     * shown on the version menu button, and null when no entry matches.
     */
    String versionLabel;
    /**
     * Verse number that the note-label dialog's Save and Delete use. It is set when that dialog
     * opens; the load tasks also write it while building rows.
     */
    String noteVerseNumber;
    /**
     * Verse number text of the one verse being reported in reportCorrection, sent as "versiculo".
     */
    String correctionVerse;

    /**
     * The dialog currently open from this fragment, whether a note from a label, a note from the
     * menu or a correction. Each opener replaces it, and each dialog's buttons close whichever
     * dialog is stored here.
     */
    android.support.v7.app.AlertDialog noteDialog;
    EditText noteEditText;
    FloatingActionButton nextFab;
    FloatingActionButton previousFab;
    FloatingActionButton closeSplitFab;

    RelativeLayout audioPlayerLayout;

    String noteText;
    String noteVerse;
    private SeekBar audioSeekBar;
    private ImageButton playStopButton;
    private ImageButton backVoiceButton;
    private ImageButton forwardVoiceButton;
    private ImageButton closePlayerButton;
    /**
     * Zero-based row index of the first selected verse when sharing; ShareVerseTask adds 1 to make
     * the verse number in the link.
     */
    Integer firstSelectedVerse;

    /**
     * The two column scroll views; onScrollChanged copies each one's scroll position onto the
     * other.
     */
    ObservableScrollView scrollViewLeft;
    ObservableScrollView scrollViewRight;

    /**
     * Container in scrollViewLeft for the left column's verse rows and note labels.
     */
    LinearLayout outerPlaceholder;
    /**
     * Container for the right column's verse rows and note labels.
     */
    LinearLayout versesLayoutSecond;
    LinearLayout spacerLayout;
    View rootView;
    /**
     * Colour bar shown while any row is selected. Its visibility also decides, in
     * onCreateOptionsMenu, whether the selection menu or the main menu is inflated.
     */
    HorizontalScrollView colorBar;
    Button redButton;
    Button greenButton;
    Button blueButton;
    Button yellowButton;
    Button orangeButton;
    Button pinkButton;
    Button purpleButton;
    Button clearColorButton;

    /**
     * Highlight colours. Each is stored in prefs under a name ("amarelo", "azul", "verde",
     * "vermelho", "laranja", "rosa", "roxo") and mapped back to these values when rows are built
     * or deselected.
     */
    int colorYellow = Color.parseColor("#fef566");
    int colorBlue = Color.parseColor("#6dcff6");
    int colorGreen = Color.parseColor("#add578");
    int colorRed = Color.parseColor("#ee6a50");
    int colorOrange = Color.parseColor("#f8af61");
    int colorPink = Color.parseColor("#f198c0");
    int colorPurple = Color.parseColor("#8592c8");
    /**
     * Width in pixels at which measureTextHeight wraps right-column text: half the display width
     * in landscape and the full width in portrait. On a 1920-pixel-wide landscape display it is
     * 960.
     */
    int columnWidth;

    /**
     * Bound playback service, null until onServiceConnected. The audio methods call it without a
     * null check, so they rely on the bind made in onStart having completed.
     */
    AudioPlaybackService audioService;
    private boolean searchActive;

    final String fragmentTag = "maintag";
    /**
     * Base URL for chapter MP3s; downloadAudioFile replaces it with the Remote Config value
     * "hostaudio" whenever that value is non-empty.
     */
    String audioHost = "http://static.app-vendor.example/audio/";
    /**
     * Request code for the language picker; onActivityResult passes every result to the Facebook
     * callback manager without checking the code.
     */
    private static final int LANGUAGE_REQUEST = 500;

    /**
     * Left-column database helper; opened by LoadChapterTask and closed in onDestroy.
     */
    KjvDatabaseHelper bibleDb;
    /**
     * Right-column database helper; opened by LoadChapterLegacyTask and closed in onDestroy.
     */
    SecondDatabaseHelper bibleDbAlt;

    CallbackManager callbackManager;
    com.facebook.share.widget.ShareDialog shareDialog;

    private BackupManager mBackupManager;

    /**
     * Verse times in seconds split from the MP3's album tag, or the single entry "naotem" when the
     * file has no tag. The player buttons and the progress loop all read this array.
     */
    String[] audioMarkers;

    /**
     * Runs the one-second waits of waitForAudioService and the half-second progress ticks; created
     * with the fragment, so its callbacks run on that thread's looper.
     */
    private final Handler playbackHandler = new Handler();
    private final Handler secondHandler = new Handler();

    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects; onStop unbinds
     * only when it is true.
     */
    boolean serviceBound = false;

    /**
     * Re-entry guard for onScrollChanged; false only while one column's scroll is being copied to
     * the other.
     */
    boolean scrollSyncing = true;

    /**
     * Typefaces chosen by fontType: 0 default, 1 monospace, 2 sans serif, 3 serif.
     */
    Typeface typefaces[] = {
        Typeface.DEFAULT,
        Typeface.MONOSPACE,
        Typeface.SANS_SERIF,
        Typeface.SERIF
    };

    /**
     * Opens the language picker for a result and slides it up. Any exception, for example when the
     * fragment is no longer attached, is swallowed, so the tap then does nothing.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(getActivity(), LangNewActivity.class);
                startActivityForResult(intent, LANGUAGE_REQUEST);
                getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Opens BookPagerFragment in this container and adds the change to the back stack, so Back
     * returns to this chapter.
     */
    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                        .replace(fragmentContainer.getId(), new BookPagerFragment())
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Same as bookClickListener, except that "tabcapo" is set to 1 and committed before the picker
     * is created, so the value is already stored when BookPagerFragment starts.
     */
    private View.OnClickListener chapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            prefsEditor.putInt("tabcapo", 1);
            prefsEditor.commit();
            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                        .replace(fragmentContainer.getId(), new BookPagerFragment())
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Both callbacks return false, so a SearchView using this listener keeps its default handling
     * of submit and text changes.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (searchActive) {
            }
            return false;
        }
    };

    private View.OnClickListener verseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.v("V4", "Entrei no versiculo");
            // Requests a menu rebuild; onCreateOptionsMenu picks the selection menu or the main
            // menu from colorBar's visibility, which this handler changes below.
            getActivity().invalidateOptionsMenu();
            for (int i = 0; i < verseCount; i++) {
                // Both columns give their views ID i, so a tap in either column toggles the same
                // row index. Selecting grays only the tapped view, but deselecting restores the
                // stored color on both columns. NIV notes are the left column's, so they open and
                // close on its row.
                if (verseViews[i].getId() == view.getId()) {
                    // Second tap on a selected row: restores the NIV collapsed text and then the
                    // stored colour. The key uses i + 1, which matches the verse number the colour
                    // buttons store under as long as row i shows verse i + 1.
                    if (selectedVerses[i] == 1) {
                        if (versionCode.contentEquals("niv") && nivNoteCounts[i] > 0)
                            verseViews[i].setText(Html.fromHtml(nivPlainTexts[i]));
                        Log.v("Split", "Entrei 1 : " + i);
                        colorName = prefs.getString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "");

                        if (colorName.contentEquals("amarelo")) {
                            verseViews[i].setBackgroundColor(colorYellow);
                            verseViewsCopy[i].setBackgroundColor(colorYellow);
                        } else if (colorName.contentEquals("azul")) {
                            verseViews[i].setBackgroundColor(colorBlue);
                            verseViewsCopy[i].setBackgroundColor(colorBlue);
                        } else if (colorName.contentEquals("laranja")) {
                            verseViews[i].setBackgroundColor(colorOrange);
                            verseViewsCopy[i].setBackgroundColor(colorOrange);
                        } else if (colorName.contentEquals("rosa")) {
                            verseViews[i].setBackgroundColor(colorPink);
                            verseViewsCopy[i].setBackgroundColor(colorPink);
                        } else if (colorName.contentEquals("roxo")) {
                            verseViews[i].setBackgroundColor(colorPurple);
                            verseViewsCopy[i].setBackgroundColor(colorPurple);
                        } else if (colorName.contentEquals("verde")) {
                            verseViews[i].setBackgroundColor(colorGreen);
                            verseViewsCopy[i].setBackgroundColor(colorGreen);
                        } else if (colorName.contentEquals("vermelho")) {
                            verseViews[i].setBackgroundColor(colorRed);
                            verseViewsCopy[i].setBackgroundColor(colorRed);
                        } else {
                            ((TextView) view).setBackgroundDrawable(null);
                        }
                        // Cleared after the colour is restored; the scan below counts only rows
                        // still marked 1.
                        selectedVerses[i] = 0;
                    } else {
                        Log.v("Split", "Entrei 2 : " + i);
                        // First tap: marks the row, greys the tapped view and, for NIV verses with
                        // notes, swaps in the text that shows the notes.
                        selectedVerses[i] = 1;
                        ((TextView) view).setBackgroundColor(Color.LTGRAY);
                        if (versionCode.contentEquals("niv") && nivNoteCounts[i] > 0)
                            verseViews[i].setText(Html.fromHtml(nivHighlightTexts[i]));

                        // The colour bar slides in only when hidden, so selecting a second row
                        // does not replay the animation.
                        if (colorBar.getVisibility() == View.INVISIBLE) {
                            Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_in_right);
                            colorBar.startAnimation(slideIn);
                            colorBar.setVisibility(View.VISIBLE);
                        }
                        // The chapter arrows shrink away while rows are selected, so they cannot
                        // change chapter with a selection open; clearSelection brings them back.
                        if (previousFab.getVisibility() == View.VISIBLE) {
                            Animation shrink = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                            previousFab.startAnimation(shrink);
                            previousFab.setVisibility(View.INVISIBLE);
                            previousFab.setClickable(false);
                        }
                        if (nextFab.getVisibility() == View.VISIBLE) {
                            Animation shrink = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                            nextFab.startAnimation(shrink);
                            nextFab.setVisibility(View.INVISIBLE);
                            nextFab.setClickable(false);
                        }
                        // The close-split button is handled only in landscape, matching
                        // clearSelection and showAudioPlayer.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                && closeSplitFab.getVisibility() == View.VISIBLE) {
                            Animation shrink = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                            closeSplitFab.startAnimation(shrink);
                            closeSplitFab.setVisibility(View.INVISIBLE);
                            closeSplitFab.setClickable(false);
                        }
                    }
                }
            }

            // Scans for any row still selected after the toggle; when none is left, the bar slides
            // out and clearSelection shows the arrows and rebuilds the menu.
            boolean anySelected = false;
            for (int i = 0; i < verseCount; i++) {
                if (selectedVerses[i] == 1)
                    anySelected = true;
            }
            if (!anySelected) {
                Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                colorBar.startAnimation(slideOut);
                colorBar.setVisibility(View.INVISIBLE);
                clearSelection();
            }
        }
    };

    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Applies the tapped colour to every selected row in both columns and stores it per
            // verse. All eight colour buttons share this listener and are told apart by view ID.
            try {
                for (int i = 0; i < verseCount; i++) {
                    if (selectedVerses[i] == 1) {
                        if (view.getId() == yellowButton.getId()) {
                            verseViews[i].setBackgroundColor(colorYellow);
                            verseViewsCopy[i].setBackgroundColor(colorYellow);
                            // The verse number is the left row's text up to its first '.', because
                            // rows begin with "N. ". For a row reading "12. And ..." the key is
                            // "cores_<bookIndex>_<chapter>_12".
                            String[] values = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + values[0], "amarelo");
                            prefsEditor.commit();
                        }
                        if (view.getId() == blueButton.getId()) {
                            verseViews[i].setBackgroundColor(colorBlue);
                            verseViewsCopy[i].setBackgroundColor(colorBlue);
                            String[] values = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + values[0], "azul");
                            prefsEditor.commit();
                        }
                        if (view.getId() == greenButton.getId()) {
                            verseViews[i].setBackgroundColor(colorGreen);
                            verseViewsCopy[i].setBackgroundColor(colorGreen);
                            String[] values = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + values[0], "verde");
                            prefsEditor.commit();
                        }
                        if (view.getId() == redButton.getId()) {
                            verseViews[i].setBackgroundColor(colorRed);
                            verseViewsCopy[i].setBackgroundColor(colorRed);
                            String[] values = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + values[0], "vermelho");
                            prefsEditor.commit();
                        }
                        if (view.getId() == orangeButton.getId()) {
                            verseViews[i].setBackgroundColor(colorOrange);
                            verseViewsCopy[i].setBackgroundColor(colorOrange);
                            String[] values = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + values[0], "laranja");
                            prefsEditor.commit();
                        }
                        if (view.getId() == pinkButton.getId()) {
                            verseViews[i].setBackgroundColor(colorPink);
                            verseViewsCopy[i].setBackgroundColor(colorPink);
                            String[] values = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + values[0], "rosa");
                            prefsEditor.commit();
                        }
                        if (view.getId() == purpleButton.getId()) {
                            verseViews[i].setBackgroundColor(colorPurple);
                            verseViewsCopy[i].setBackgroundColor(colorPurple);
                            String[] values = verseViews[i].getText().toString().split("\\.");
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + values[0], "roxo");
                            prefsEditor.commit();
                        }
                        if (view.getId() == clearColorButton.getId()) {
                            verseViews[i].setBackgroundDrawable(null);
                            verseViewsCopy[i].setBackgroundDrawable(null);
                            String[] values = verseViews[i].getText().toString().split("\\.");
                            // Passing null to putString removes the key, so a cleared verse has no
                            // stored colour and later draws with no background.
                            prefsEditor.putString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + values[0], null);
                            prefsEditor.commit();
                        }
                    }
                }

                // Deselects every row before clearSelection, so its restore loop finds nothing
                // selected and leaves the new colours alone; it then only hides the bar, shows the
                // arrows and rebuilds the menu.
                for (int i = 0; i < verseCount; i++)
                    selectedVerses[i] = 0;

                Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                colorBar.startAnimation(slideOut);
                colorBar.setVisibility(View.INVISIBLE);
                clearSelection();

                Log.d("Test", "Calling backup...");
                // Tells Android backup that the preferences changed so the next backup includes
                // them; the note, bookmark and position writers call it for the same reason.
                mBackupManager.dataChanged();
            } catch (Exception e) {
            }
        }
    };

    private View.OnClickListener noteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.v("NOTAS -->", String.valueOf(view.getId()));
            // Note labels carry their row index as view ID, so row i's note is read from verse i +
            // 1; a missing key gives an empty editor.
            String savedNote = prefs.getString("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (view.getId() + 1), "");

            // Dialog layout with Cancel, Save, Delete and Copy buttons around the note editor.
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogLayout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));

            Button btnCancel = (Button) dialogLayout.findViewById(R.id.btncancel);
            Button btnSave = (Button) dialogLayout.findViewById(R.id.btnsave);
            Button btnDelete = (Button) dialogLayout.findViewById(R.id.btndelete);
            Button btnCopy = (Button) dialogLayout.findViewById(R.id.btncopy);
            noteEditText = (EditText) dialogLayout.findViewById(R.id.txtanotacoes);
            noteEditText.setText(savedNote);

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setView(dialogLayout);
            noteDialog = builder.create();

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteDialog.cancel();
                }
            });

            // Kept in the field so Save and Delete act on the verse this dialog was opened for.
            noteVerseNumber = String.valueOf(view.getId() + 1);

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save writes the editor text, requests a backup and reloads the chapter by
                    // replacing this fragment, so the note labels are rebuilt from prefs.
                    prefsEditor.putString("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + noteVerseNumber, noteEditText.getText().toString());
                    prefsEditor.commit();
                    mBackupManager.dataChanged();
                    noteDialog.cancel();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(fragmentContainer.getId(), new MainSplitFragment(), fragmentTag)
                            .addToBackStack(null)
                            .commit();
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete removes the key and reloads the same way, so the verse's label
                    // disappears.
                    prefsEditor.remove("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + noteVerseNumber);
                    prefsEditor.commit();
                    mBackupManager.dataChanged();
                    noteDialog.cancel();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(fragmentContainer.getId(), new MainSplitFragment(), fragmentTag)
                            .addToBackStack(null)
                            .commit();
                }
            });

            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copy puts the editor text on the clipboard and closes the dialog without
                    // saving it.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(noteEditText.getText().toString());
                    Snackbar.make(getView(), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
                    noteDialog.cancel();
                }
            });
            noteDialog.show();
        }
    };

    private View.OnClickListener websiteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens a fixed web page in whichever app handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.partner-site.example/"));
            startActivity(intent);
        }
    };

    /**
     * Connection for the bind made in onStart and released in onStop.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // The service's binder is a LocalBinder, whose getService returns the service object
            // itself; the audio methods then call it directly.
            AudioPlaybackService.LocalBinder binder = (AudioPlaybackService.LocalBinder) service;
            audioService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the flag; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    /**
     * Builds a new fragment carrying the given text under "TEXT_FRAGMENT". It is an instance
     * method, so a caller needs an existing MainSplitFragment to call it.
     */
    public MainSplitFragment newInstance(String text) {

        MainSplitFragment fragment = new MainSplitFragment();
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
     * Shows and loads the banner, then anchors the arrows, colour bar, audio player and left
     * scroll view above it so the ad does not cover them.
     */
    private void showBannerAd() {

        bannerAd.setVisibility(View.VISIBLE);

        com.google.android.gms.ads.AdRequest adRequest =
                new com.google.android.gms.ads.AdRequest.Builder()
                        .build();
        // Start loading the ad in the background.
        bannerAd.loadAd(adRequest);

        // The ABOVE rules are added to the views' existing parameter objects; the two arrow
        // buttons are also passed back through setLayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previousFab.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsn = (RelativeLayout.LayoutParams) nextFab.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsc = (RelativeLayout.LayoutParams) colorBar.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) audioPlayerLayout.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) scrollViewLeft.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);
        layoutParamsn.addRule(RelativeLayout.ABOVE, R.id.adView);
        layoutParamsc.addRule(RelativeLayout.ABOVE, R.id.adView);
        layoutParams2.addRule(RelativeLayout.ABOVE, R.id.adView);
        layoutParams3.addRule(RelativeLayout.ABOVE, R.id.adView);
        previousFab.setLayoutParams(layoutParams);
        nextFab.setLayoutParams(layoutParamsn);
    }

    /**
     * Same as showBannerAd for the native ad, anchoring the same five views above adView2.
     */
    private void showNativeAd() {

        nativeAd.setVisibility(View.VISIBLE);

        com.google.android.gms.ads.AdRequest adRequest =
                new com.google.android.gms.ads.AdRequest.Builder()
                        .build();
        // Start loading the ad in the background.
        nativeAd.loadAd(adRequest);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previousFab.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsn = (RelativeLayout.LayoutParams) nextFab.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsc = (RelativeLayout.LayoutParams) colorBar.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) audioPlayerLayout.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) scrollViewLeft.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.adView2);
        layoutParamsn.addRule(RelativeLayout.ABOVE, R.id.adView2);
        layoutParamsc.addRule(RelativeLayout.ABOVE, R.id.adView2);
        layoutParams2.addRule(RelativeLayout.ABOVE, R.id.adView2);
        layoutParams3.addRule(RelativeLayout.ABOVE, R.id.adView2);
        previousFab.setLayoutParams(layoutParams);
        nextFab.setLayoutParams(layoutParamsn);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Keeps both columns scrolled together
        if (scrollSyncing) {
            // Cleared before forwarding because scrolling the other view calls this method again;
            // with the flag false that call returns at once instead of copying the scroll back,
            // and the flag is set again afterwards.
            scrollSyncing = false;
            if (scrollView == scrollViewLeft) {
                scrollViewRight.onOverScrolled(x, y, true, true);
            } else if (scrollView == scrollViewRight) {
                scrollViewLeft.onOverScrolled(x, y, true, true);
            }
            scrollSyncing = true;
        }
    }

    /**
     * Reads settings and position, records the position, inflates the layout for the ad and theme
     * choices, wires the buttons and starts the chapter load. The verse rows are added later by
     * LoadChapterTask, so verseViews is still null when this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Initialises the Facebook SDK before the callback manager and share dialog are created;
        // ShareVerseTask and onActivityResult use them.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new com.facebook.share.widget.ShareDialog(this);

        // The container's ID is the target of every fragment replacement this class makes.
        fragmentContainer = container;
        appContext = getActivity();

        mBackupManager = new BackupManager(appContext);

        // Settings, position, highlights ("cores_"), notes ("anotacoes_"), bookmarks ("bookmark_")
        // and both navigation stacks all live in this one preferences file.
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Opens book "01O", chapter 1, verse 1 when no position is stored.
        bookCode = prefs.getString("livro", "01O");
        chapter = prefs.getInt("cap", 1);
        verse = prefs.getInt("ver", 1);
        fontSize = prefs.getFloat("fonte", 18);
        verseSpacing = prefs.getInt("espac", 0);
        Log.v("SettingsActivity", verseSpacing + " ");
        fontType = prefs.getInt("fonte_tipo", 0);
        nightMode = prefs.getInt("modo", 0);
        keepScreenOn = prefs.getInt("power", 0);
        redTitles = prefs.getInt("rtitulos", 0);
        newsVersion = prefs.getInt("news2_607", 0);
        configFirst = prefs.getBoolean("config_first", false);
        versionCode = prefs.getString("versaob", getString(R.string.versaob));
        deepLinkFlag = prefs.getBoolean("deep_link",false);
        fullscreen = prefs.getInt("full",0);
        // The default history is a fixed list of identical entries for book "01O", chapter 1,
        // verse 1; the shift below keeps the list's length unchanged.
        history = prefs.getString("history","[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]");

        // Resolved once; chapter changes go through a new fragment, so it never needs updating in
        // place.
        bookIndex = BookUtils.getBookIndex(bookCode);
        audioRetryCount = 0;
        inviteCount = prefs.getInt("rinvite", 0);
        nivPurchased = prefs.getBoolean("compra_niv", false);
        // Playback speed, sent to the service as the "speed" extra.
        audioSpeed = prefs.getFloat("speed_tipo", 1);

        // Each pref_lang_new entry is a ";"-separated record; the entry whose first field equals
        // versionCode supplies the menu label from its third field. An entry "kjv;x;KJV" matched
        // by "kjv" gives "KJV".
        List<String> list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));

        String[] lines = new String[list.size()];
        list.toArray(lines);
        for(int i = 0; i < lines.length; i++){
            String[] ver = lines[i].split(";");
            if(ver[0].contentEquals(versionCode))
                versionLabel = ver[2];
        }

        // Two preference-backed stacks: "backstackkey_<n>" holds "book;chapter;verse" and
        // "tfragment_<n>" a class name, each with a "_size" counter. Opening this view pushes one
        // entry on each, and the Back key handler in onResume pops them. With both sizes at 3,
        // this writes index 3 of each and sets both sizes to 4.
        int b_key = prefs.getInt("backstackkey_size", 0);
        int t_key = prefs.getInt("tfragment_size", 0);

        String backstackEntry = "" + bookCode + ";" + chapter + ";" + verse;

        prefsEditor.putString("backstackkey_" + b_key, backstackEntry);
        prefsEditor.putInt("backstackkey_size", b_key + 1);
        prefsEditor.putString("tfragment_" + t_key, getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", t_key + 1);

        try {

            // Current time in whole seconds for the new history entry.
            String time = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            JSONArray jsonArray = new JSONArray(history);
            String joinedHistory = jsonArray.join(",");
            String[] historyEntries = joinedHistory.split(",");

            // Walks from the end so each entry is copied before it is overwritten: every entry
            // moves one slot later, the last is dropped and slot 0 gets the current position.
            // ["A","B","C"] becomes ["01O@1@1@t","A","B"].
            for(int i = historyEntries.length - 1; i >= 0; i--) {
                Log.v("History: 1", historyEntries[i]);
                if(i>0)
                    historyEntries[i] = historyEntries[i - 1];
                else
                    historyEntries[i] = "" + bookCode + "@"+ chapter +"@" + verse + "@" + time;
            }

            String newArrayHizstory = Arrays.toString(historyEntries);
            Log.v("History: Volta", newArrayHizstory);
            prefsEditor.putString("history", newArrayHizstory);
        }catch(Exception e){}
        // One commit stores both stacks and, unless parsing failed, the new history; a parse
        // failure leaves "history" as it was.
        prefsEditor.commit();

        for(int i = 0; i < b_key; i++)
            Log.v("Array Capitulos", prefs.getString("backstackkey_" + i,null));

        // Paid flavours count as ad-free unless "compra_noads" says otherwise; other flavours show
        // ads unless it was bought.
        if(BuildConfig.FLAVOR.contentEquals("pt_ra_paid") || BuildConfig.FLAVOR.contentEquals("pt_ra_paid_bemobi"))
            adsRemoved = prefs.getBoolean("compra_noads", true);
        else
            adsRemoved = prefs.getBoolean("compra_noads", false);

        // Per-view reset: the next onPause may save the visible verse, and the resume scroll waits
        // until onResume arms it.
        suppressVerseSave = 0;
        resumeFlag = 0;

        // Sets one flag and clears the other in both cases, so the choice also undoes a state left
        // on the window by an earlier screen.
        if(fullscreen == 1){
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // Reads the last activated Remote Config value; this class does not fetch new values.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig nativeAdsConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        Log.d("RemoteConfigNative", String.valueOf(nativeAdsConfig.getBoolean("native_ads")));
        if(nativeAdsConfig.getBoolean("native_ads")){
            nativeAdsEnabled = true;
        }
        else {
            nativeAdsEnabled = false;
        }

        // With ads removed the no-ads layout is inflated and the ad views are never looked up,
        // which is why onResume, onPause and onDestroy null-check them.
        if(!adsRemoved) {
            rootView = inflater.inflate(R.layout.fragment_mainsplit, fragmentContainer, false);
        }else {
            rootView = inflater.inflate(R.layout.fragment_mainsplit_noads, fragmentContainer, false);
        }

        View mainLayout = rootView.findViewById(R.id.linearLayout);

        getActivity().setTitle("");
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        if(keepScreenOn == 1)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        outerPlaceholder = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        versesLayoutSecond = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
        colorBar = (HorizontalScrollView) rootView.findViewById(R.id.hscrollcores);
        audioPlayerLayout = (RelativeLayout) rootView.findViewById(R.id.playeraudio);
        scrollViewLeft = (ObservableScrollView) rootView.findViewById(R.id.scrollView1);
        scrollViewRight = (ObservableScrollView) rootView.findViewById(R.id.scrollView2);

        scrollViewLeft.setScrollViewListener(this);
        scrollViewRight.setScrollViewListener(this);

        // Night mode darkens the root and gives the colour bar a dark translucent background; the
        // light scheme only sets the root to white.
        if (nightMode == 1) {
            mainLayout.setBackgroundColor(Color.BLACK);
            colorBar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.fundo_audio_trans_dark));
        } else {
            mainLayout.setBackgroundColor(Color.WHITE);
        }

        bookNames = BookUtils.getBookNames(versionCode, appContext);

        // All eight colour buttons share colorClickListener, which compares the tapped view's ID
        // with each button's.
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
        clearColorButton = (Button) rootView.findViewById(R.id.cancelc);
        clearColorButton.setOnClickListener(colorClickListener);

        spacerLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER;

        layoutParams.setMargins(10, 50, 10, 150);
        spacerLayout.setLayoutParams(layoutParams);

        // Next and previous arrows move one chapter; bringToFront keeps each above the scroll
        // views drawn in the same RelativeLayout.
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

        // Leaves split view for the single-column MainFragment; see closeSplitView.
        closeSplitFab = (FloatingActionButton) rootView.findViewById(R.id.closesplit);
        closeSplitFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSplitView();
            }
        });
        closeSplitFab.bringToFront();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // In landscape each column gets half the screen width, in portrait the whole width.
        // Platforms without Display.getSize use getWidth instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
                Point size = new Point();
                display.getSize(size);
                columnWidth = size.x / 2;
            } else{
                columnWidth = display.getWidth()/2; // deprecated
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
                Point size = new Point();
                display.getSize(size);
                columnWidth = size.x;
            } else{
                columnWidth = display.getWidth(); // deprecated
            }
        }

        Log.v("Tempo", "onCreateView 1 Antes AD");
        // Look up the AdView as a resource and load a request.
        if(!adsRemoved) {
            // In landscape the banner is always used; in portrait the native ad is used when
            // Remote Config enables it. Exceptions here are swallowed so the chapter still loads
            // without ads.
            try {
                bannerAd = (AdView) rootView.findViewById(R.id.adView);
                nativeAd = (NativeExpressAdView) rootView.findViewById(R.id.adView2);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hideNativeAd();
                    showBannerAd();
                } else {
                    if (nativeAdsEnabled) {
                        hideBannerAd();
                        showNativeAd();
                    } else {
                        hideNativeAd();
                        showBannerAd();
                    }
                }
            } catch (Exception e) {
            }

            // The AppBuy prompt runs only in this ads branch and not after a deep link.
            if(!deepLinkFlag && !adsRemoved)
                AppBuy.maybeShowRatePrompt(getActivity());
        }

        Log.v("Tempo","onCreateView 1 Fim AD");

        // The AppRater prompt runs for all flavours but one; after a deep link the flag is cleared
        // instead, so the next opening prompts normally.
        if(!deepLinkFlag){
            if(!BuildConfig.FLAVOR.contentEquals("pt_ra_paid_bemobi"))
                AppRater.checkAndPrompt(getActivity());
        }
        else {
            prefsEditor.putBoolean("deep_link", false);
            prefsEditor.commit();
            mBackupManager.dataChanged();
        }

        // Starts the two-step load; LoadChapterTask builds the left column and then starts the
        // right one.
        new LoadChapterTask().execute();

        Log.d("DENSITY", String.valueOf(getResources().getDisplayMetrics().widthPixels));

        return rootView;
    }

    /**
     * Registers for options-menu callbacks once the activity exists; onCreateOptionsMenu reads
     * colorBar, which onCreateView has set by then.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Re-reads the position, binds the audio service and then acts on launch extras: a "classw"
     * route opens another screen, while "livrow", "capw" and "verw" jump to a verse.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.v("V4", "START");

        // Re-read so a position committed after onCreateView is used for the analytics screen name
        // and the extras below.
        bookCode = prefs.getString("livro", "01O");
        chapter = prefs.getInt("cap", 1);
        verse = prefs.getInt("ver", 1);

        // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected fills
        // audioService later and onStop unbinds.
        try {
            Intent intent = new Intent(getActivity(), AudioPlaybackService.class);
            getActivity().bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){}

        // Sends the screen name "/Biblia/<book name>/<chapter>" to Google Analytics.
        Tracker mTracker = ((YourApplication) getActivity().getApplication()).getTracker(YourApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("/Biblia/"+ bookNames[BookUtils.getBookIndex(bookCode)] + "/"+chapter);
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Pega as extras passadas pela Intent pelo Bundle
        Bundle extras = getActivity().getIntent().getExtras();

        // Verifica se ele não é nulo
        if (extras != null) {

            String route = extras.getString("classw");
            if(route != null) {

                // Removed before routing so a later onStart with the same intent does not open the
                // screen again. A route matching none of the branches does nothing.
                getActivity().getIntent().removeExtra("classw");

                if (route.contentEquals("nivlivebuy")) {

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new NivLiveBuyFragment() )
                            .addToBackStack(null)
                            .commit();

                }else if(route.contentEquals("devocional")){

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new DevotionalFragment() )
                            .addToBackStack(null)
                            .commit();
                }else if(route.contentEquals("mapa")){

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new MapFragment() )
                            .addToBackStack(null)
                            .commit();
                }else if(route.contentEquals("plano")){

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new ReadingPlanFragment() )
                            .addToBackStack(null)
                            .commit();
                }else if(route.contentEquals("newplano")){

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new ReflexoesFragment() )
                            .addToBackStack(null)
                            .commit();
                }else if(route.contentEquals("lang")){

                    // This route starts the language picker without asking for a result, unlike
                    // languageClickListener.
                    Intent i = new Intent(getActivity(), LangNewActivity.class);
                    startActivity(i);

                }else if(route.contentEquals("bookmark")){

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new BookmarkFragment() )
                            .addToBackStack(null)
                            .commit();

                }else if(route.contentEquals("busca")){

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new SearchFragment() )
                            .addToBackStack(null)
                            .commit();

                }else if(route.contentEquals("dicionario")){

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new DictionaryFragment() )
                            .addToBackStack(null)
                            .commit();

                }else if(route.contentEquals("hinario")){

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new HymnalTabsFragment() )
                            .addToBackStack(null)
                            .commit();

                }else if(route.contentEquals("notes")){

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new NotesListFragment() )
                            .addToBackStack(null)
                            .commit();

                }else if(route.contentEquals("settings")){

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new ConfigFragment() )
                            .addToBackStack(null)
                            .commit();

                }else if(route.contentEquals("pesquisa")){

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                            .replace(fragmentContainer.getId(), new FormFragment() )
                            .addToBackStack(null)
                            .commit();

                }else if(route.contentEquals("crowdpop")){

                    Intent i = new Intent(getActivity(), PopUPYoutubeActivity.class);
                    startActivity(i);

                }
            }else {

                // Without a route, "livrow" and "capw" only set the fields; the position is stored
                // and the chapter reloaded only when "verw" is present. With "40N", "5" and "3",
                // prefs become book 40N, chapter 5, verse 3 and a new MainSplitFragment opens
                // there.
                String livroW = extras.getString("livrow");
                if(livroW != null) {
                    bookCode = livroW;
                    getActivity().getIntent().removeExtra("livrow");
                }

                String capW = extras.getString("capw");
                if(capW != null) {
                    chapter = Integer.valueOf(capW);
                    getActivity().getIntent().removeExtra("capw");
                }

                String verW = extras.getString("verw");
                if (verW != null) {
                    verse = Integer.valueOf(verW);
                    getActivity().getIntent().removeExtra("verw");

                    prefsEditor.putInt("ver", verse);
                    prefsEditor.putInt("cap", chapter);
                    prefsEditor.putString("livro", bookCode);
                    prefsEditor.commit();
                    mBackupManager.dataChanged();

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(fragmentContainer.getId(), new MainSplitFragment(), fragmentTag)
                            .addToBackStack(null)
                            .commit();
                }
            }
            Log.v("WIDGET - Entrei", bookCode);
        }
    }

    /**
     * Installs the Back key handler, arms the one-time scroll to the saved verse and resumes the
     * ads.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive key events through its
        // OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Acts on key release only, so one Back press runs the handler once.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Log.v("Last Frag :", "Cliquei Back");
                    try {
                        // Pops the "tfragment_" stack. When the popped name is this class, the
                        // position is restored from "backstackkey_" at size minus 2: the last
                        // entry belongs to the view being left, and the one before it is where
                        // Back returns.
                        int t_key = prefs.getInt("tfragment_size", 0);
                        Log.v("Last Frag:", String.valueOf(t_key));
                        if(t_key > 0) {
                            t_key--;
                            prefsEditor.putInt("tfragment_size", t_key);
                            prefsEditor.commit();

                            Log.v("Last Frag:", prefs.getString("tfragment_" + t_key, "Zero"));

                            if(prefs.getString("tfragment_" + t_key, "Zero").contains("MainSplitFragment")) {
                                int b_key = prefs.getInt("backstackkey_size", 0);
                                Log.v("Last Frag: 1", "" + b_key);
                                // With five entries (0 to 4), entry 3 is written to prefs and the
                                // size becomes 3, so when a MainSplitFragment view is created next
                                // its onCreateView pushes at index 3 again. A negative index is
                                // clamped to 0.
                                int b_key2 = b_key - 2;
                                if (b_key2 <= -1)
                                    b_key2 = 0;

                                String hist = prefs.getString("backstackkey_" + b_key2, "falhou");

                                // "falhou" is the default for a missing key; in that case prefs
                                // are left unchanged.
                                if (!hist.contains("falhou") || b_key2 < 0) {
                                    String[] tmp = hist.split(";");
                                    prefsEditor.putInt("ver", Integer.valueOf(tmp[2]));
                                    prefsEditor.putInt("cap", Integer.valueOf(tmp[1]));
                                    prefsEditor.putString("livro", tmp[0]);
                                    prefsEditor.putInt("backstackkey_size", b_key2);
                                    prefsEditor.commit();

                                    Log.v("Last Frag:", hist);
                                    Log.v("Last Frag: 2", "" + b_key2);
                                }
                            }
                        }
                    }catch(Exception e){}
                }
                // Returning false lets the activity handle Back as usual after these prefs are
                // set.
                return false;
            }
        });

        Log.v("V4", "RESUME");

        // Arms the scroll done by the layout listener below, or by LoadChapterTask's listener on a
        // first load.
        resumeFlag = 1;

        if(bannerAd != null) {
            // Resume the AdView.
            bannerAd.resume();
        }

        if(nativeAd != null) {
            // Resume the AdView.
            nativeAd.resume();
        }

        // Only when rows already exist, as when returning to this view; on a first load verseViews
        // is null here and LoadChapterTask registers the same listener after adding the rows.
        if(verseViews != null) {
            outerPlaceholder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Each resume adds another listener, but they all share resumeFlag, so only
                    // the first layout after a resume scrolls and later layouts just keep the flag
                    // at 0.
                    if (resumeFlag == 1) {
                        try {

                            Log.v("Entrei ------------>", "RESUME Tree");
                            verse = prefs.getInt("ver", 1);
                            Log.v("Entrei ------------>", "RESUME " + verse);
                            int viewCoords[] = new int[2];
                            int scrollViewCoords[] = new int[2];
                            if(verse == null)
                                verse = 1;

                            // A saved verse past the last row falls back to verse 1.
                            if(verseViews.length < verse)
                                verse = 1;

                            if(verseViews.length > 0 && verseViews[verse - 1] != null) {
                                if (verseViews.length < verse - 1)
                                    verse = verseViews.length;

                                Log.v("Entrei ------------>", "RESUME VER " + verse);
                                verseViews[verse - 1].getLocationOnScreen(viewCoords);

                                ScrollView sv = (ScrollView) rootView.findViewById(R.id.scrollView1);
                                sv.getLocationOnScreen(scrollViewCoords);

                                Log.d("Entrei ------------>", "" + scrollViewCoords[1] + " " + viewCoords[1]);

                                // The scroll distance is the verse's screen y minus the scroll
                                // view's screen y: with the scroll view at y 200 and the verse at
                                // y 1400, it scrolls to 1200. A verse already at or above the top
                                // causes no scroll.
                                if (viewCoords[1] > scrollViewCoords[1]) {
                                    if (verse == 1)
                                        sv.scrollTo(0, 0);
                                    else
                                        sv.scrollTo(0, viewCoords[1] - scrollViewCoords[1]);
                                }
                            }
                        }catch (Exception e){}
                    }

                    resumeFlag = 0;
                }
            });
        }
    }

    /**
     * Pauses the ads and stores as "ver" the first left row that is at least partly on screen, so
     * the next opening of this chapter starts there.
     */
    @Override
    public void onPause() {

        super.onPause();

        // Pause the AdView.
        if(bannerAd != null)
            bannerAd.pause();

        if(nativeAd != null)
            nativeAd.pause();

        try {
            Rect scrollBounds = new Rect();
            ScrollView sv = (ScrollView) rootView.findViewById(R.id.scrollView1);
            sv.getHitRect(scrollBounds);
            // Skipped before the rows exist and after a chapter change has already stored verse 1.
            if(verseCount != null && suppressVerseSave == 0) {
                for (int i = 0; i < verseCount; i++) {
                    Log.v("Entrei ------------>", "PAUSE 2");
                    // getLocalVisibleRect is true when any part of the row is visible; rows are
                    // tried from the top, so the topmost visible one wins and its ID i is stored
                    // as verse i + 1.
                    if (verseViews[i].getLocalVisibleRect(scrollBounds)) {
                        Log.v("Entrei ------------>", "" + verseViews[i].getId() + " " + scrollBounds.toString());

                        verse = verseViews[i].getId() + 1;
                        prefsEditor.putInt("ver", verse);
                        prefsEditor.commit();

                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unbinds the service bound in onStart; the flag keeps it from unbinding a connection that is
     * not held.
     */
    @Override
    public void onStop() {
        super.onStop();

        Log.v("V4", "STOP");

        if (serviceBound) {
            getActivity().unbindService(audioConnection);
            serviceBound = false;
        }
    }

    /**
     * Builds one of two menus: the verse-action menu while the colour bar is visible, otherwise
     * the main menu with book, chapter and version buttons.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.v("V4", "OnCreateOptionsMenu");

        if(getActivity() != null) {
            if (colorBar.getVisibility() == View.VISIBLE) {
                Log.v("V4", "Vou remover o menu");
                menu.clear();
                inflater.inflate(R.menu.bible_click_verse, menu);

                // Each icon is mutated before tinting so the change stays on this menu's copy; the
                // toolbar's overflow icon is wrapped and tinted white as well.
                if (BookUtils.isNightMode(nightMode)) {
                    for (int i = 0; i < menu.size(); i++) {
                        final Drawable drawable = menu.getItem(i).getIcon();
                        if (drawable != null) {
                            drawable.mutate();
                            drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                        final Drawable overflowIcon = toolbar.getOverflowIcon();
                        if (overflowIcon != null) {
                            final Drawable wrapingDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(overflowIcon);
                            android.support.v4.graphics.drawable.DrawableCompat.setTint(wrapingDrawable.mutate(), android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
                            toolbar.setOverflowIcon(wrapingDrawable);
                        }
                    }
                }
            } else {

                // Main menu: the white variant is inflated in night mode and its icons tinted
                // white as above.
                menu.clear();

                if (BookUtils.isNightMode(nightMode)) {
                    inflater.inflate(R.menu.menu_main_fragment_new_white, menu);
                    for (int i = 0; i < menu.size(); i++) {
                        final Drawable drawable = menu.getItem(i).getIcon();
                        if (drawable != null) {
                            drawable.mutate();
                            drawable.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                    }

                } else {
                    inflater.inflate(R.menu.menu_main_fragment_new, menu);
                }

                // Fetches prefs and the backup manager again and re-reads book and chapter, so the
                // buttons show the stored position even if it changed after onCreateView.
                if (getActivity() != null) {
                    mBackupManager = new BackupManager(getActivity());
                    prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    bookCode = prefs.getString("livro", "01O");
                    chapter = prefs.getInt("cap", 1);
                    bookNames = BookUtils.getBookNames(versionCode, appContext);
                }

                // Each item's action view contains a TextView; the book and chapter buttons open
                // BookPagerFragment and the version button opens the language picker.
                bookMenuItem = menu.findItem(R.id.bible_livros);
                TextView viewBL = (TextView) MenuItemCompat.getActionView(bookMenuItem).findViewById(R.id.bible_mode_livro);
                if (bookCode != null) {
                    bookName = bookNames[BookUtils.getBookIndex(bookCode)];
                    viewBL.setText(bookName);
                }
                viewBL.setOnClickListener(bookClickListener);

                chapterMenuItem = menu.findItem(R.id.bible_cap);
                TextView viewCap = (TextView) MenuItemCompat.getActionView(chapterMenuItem).findViewById(R.id.bible_mode_cap);
                if (chapter != null) {
                    viewCap.setText(String.valueOf(chapter));
                }
                viewCap.setOnClickListener(chapterClickListener);

                langMenuItem = menu.findItem(R.id.bible_lang);
                TextView viewVer = (TextView) MenuItemCompat.getActionView(langMenuItem).findViewById(R.id.bible_mode_cap);
                // Falls back to BookUtils.getVersionLabel when pref_lang_new had no entry for the
                // version.
                if (versionLabel != null) {
                    viewVer.setText(String.valueOf(versionLabel));
                } else {
                    viewVer.setText(BookUtils.getVersionLabel(versionCode));
                }
                viewVer.setOnClickListener(languageClickListener);

                searchActive = false;
                menuPending = false;
            }
        }
    }

    /**
     * Dispatches the verse-action menu; audio starts with multVerse true, and unknown items go to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem selectedItem) {

        switch (selectedItem.getItemId()) {
            case R.id.imageshare:
                shareVerses();
                return true;
            case R.id.imagecopiar:
                copyVerses();
                return true;
            case R.id.imageclear:
                clearSelection();
                return true;
            case R.id.imagebookmark:
                bookmarkVerses();
                return true;
            case R.id.imageanotacoes:
                addNote();
                return true;
            case R.id.imagereport:
                reportCorrection();
                return true;
            case R.id.imageaudio:
                playSelectedAudio(true);
                return true;
            default:
                return super.onOptionsItemSelected(selectedItem);
        }
    }

    /**
     * Stores "split" as false, requests a backup and opens MainFragment in place of this view on
     * the back stack.
     */
    private void closeSplitView() {
        prefsEditor.putBoolean("split", false);
        prefsEditor.commit();
        mBackupManager.dataChanged();
        try {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(fragmentContainer.getId(), new MainFragment(), fragmentTag)
                    .addToBackStack(null)
                    .commit();
        }catch (Exception e){}
    }

    /**
     * Stores the chapter before this one and reloads. From chapter 1 it moves to the previous
     * book's last chapter, from book index 0 chapter 1 it wraps to "66N" chapter 22, otherwise it
     * goes to chapter minus 1. With book index 5 at chapter 1, it stores the code for index 4 and
     * that book's chapter count.
     */
    private void previousChapter(){
        prefsEditor.putInt("ver", 1);
        // Keeps this view's onPause from replacing the new "ver" of 1 with the old chapter's
        // visible verse.
        suppressVerseSave = 1;
        if(previousBookChapterCount != null) {
            if (chapter == 1) {
                if (bookIndex == 0) {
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
            mBackupManager.dataChanged();

            try {
                // Slides in from the right, the opposite direction to nextChapter, and adds the
                // change to the back stack.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                        .replace(fragmentContainer.getId(), new MainSplitFragment(), fragmentTag)
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the chapter after this one and reloads. At a book's last chapter it moves to chapter
     * 1 of the next book, and after the last chapter of book index 65 it wraps to "01O" chapter 1.
     */
    private void nextChapter(){
        suppressVerseSave = 1;
        prefsEditor.putInt("ver", 1);
        if(bookChapterCount != null) {
            // intValue is used because == between two Integer objects compares references, which
            // is false for equal values outside the small cached range.
            if (chapter.intValue() == bookChapterCount.intValue()) {
                if (bookIndex == 65) {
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
            mBackupManager.dataChanged();

            try {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
                        .replace(fragmentContainer.getId(), new MainSplitFragment(), fragmentTag)
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes each result to the Facebook callback manager so a share started from ShareVerseTask
     * completes; exceptions are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Facebook callback
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    /**
     * Returns how many pixels tall the text would be in a verse row, using a throwaway TextView
     * with the same padding, typeface and size. The width spec is AT_MOST the given width so the
     * text wraps as in the column, and the unspecified height lets it report its full wrapped
     * height; longer text wraps to more lines and gives a larger value.
     */
    public int measureTextHeight(Context context, CharSequence text, float textSize, int textColumnWidth, Typeface tf) {

        TextView textView = new TextView(context);
        textView.setPadding(3, 0, 5, verseSpacing);
        textView.setTypeface(tf);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(textColumnWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);

        return textView.getMeasuredHeight();
    }

    /**
     * Opens the note dialog for the selection from the menu. The editor starts with "<Book>
     * <chapter>: " followed by each selected verse number prefixed with '-', and the note is
     * stored under the last selected verse: selecting verses 3 and 5 pre-fills "-3-5" and stores
     * under verse 5.
     */
    private void addNote(){

        noteVerse = "";
        String v_ref = "";

        // The loop overwrites noteVerse on each selected row, so the last selected row wins.
        for(int i=0;i<verseCount;i++){
            if(selectedVerses[i] == 1){
                v_ref = v_ref + "-" + (i+1);
                String[] values = verseViews[i].getText().toString().split("\\.");
                noteVerse = values[0];
            }
        }

        final String n_text = bookNames[BookUtils.getBookIndex(bookCode)] + " " + chapter + ": " + v_ref;
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));

        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btncancel);
        Button btnSave = (Button) dialogLayout.findViewById(R.id.btnsave);
        Button btnDelete = (Button) dialogLayout.findViewById(R.id.btndelete);
        Button btnCopy = (Button) dialogLayout.findViewById(R.id.btncopy);
        noteEditText = (EditText) dialogLayout.findViewById(R.id.txtanotacoes);
        noteEditText.setText(n_text);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setView(dialogLayout);
        noteDialog = builder.create();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteDialog.cancel();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Save also stores that verse as "ver", then starts YourAppMainActivity
                    // instead of replacing this fragment.
                    prefsEditor.putString("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + noteVerse, noteEditText.getText().toString());
                    prefsEditor.putInt("ver", Integer.valueOf(noteVerse));
                }catch (Exception e){
                    e.printStackTrace();
                }
                prefsEditor.commit();
                mBackupManager.dataChanged();
                noteDialog.cancel();

                Intent i = new Intent(getActivity(), YourAppMainActivity.class);
                startActivity(i);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    prefsEditor.remove("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + noteVerse);
                }catch (Exception e){
                    e.printStackTrace();
                }
                prefsEditor.commit();
                mBackupManager.dataChanged();
                noteDialog.cancel();

                Intent i = new Intent(getActivity(), YourAppMainActivity.class);
                startActivity(i);
            }
        });

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(noteEditText.getText().toString());
                Snackbar.make(getView(),getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
                noteDialog.cancel();
            }
        });
        noteDialog.show();

        // The selection is cleared as soon as the dialog opens; the dialog needs only noteVerse
        // and the editor, both already set.
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorBar.startAnimation(slideOut);
        colorBar.setVisibility(View.INVISIBLE);
        clearSelection();
    }

    /**
     * Builds "<Book>: <chapter>. <verse texts> - <app name>" from the selected left rows and hands
     * it to shareText. The selection is not cleared here; shareText clears it after a target is
     * chosen.
     */
    private void shareVerses(){

        String v_text = "";
        boolean foundFirst = false;
        firstSelectedVerse = 0;
        for(int i=0;i<verseCount;i++){
            if(selectedVerses[i] == 1){
                v_text = v_text + " " + verseViews[i].getText().toString();
                // For NIV rows with notes the note text is stripped from everything built so far:
                // first the contents of each "{...}", then the empty braces, then double spaces.
                // "3. Word{ a note } more" becomes "3. Word more".
                if(versionCode.contentEquals("niv") && nivNoteCounts[i] > 0)
                    v_text = v_text.replaceAll("(?<=\\{).*?(?=\\})", "").replaceAll("\\{\\}", "").replaceAll("  "," ");

                if(!foundFirst) {
                    // Remembered for the Facebook link, which names a single verse.
                    firstSelectedVerse = i;
                    foundFirst = true;
                }
            }
        }

        String appName = getString(R.string.app_name);
        // The "kja" version is shared under a fixed app title instead of the app_name string.
        if(versionCode.contentEquals("kja"))
            appName = "B\u00edblia KJA Offline";
        String selectedText = bookNames[BookUtils.getBookIndex(bookCode)] + ": " + chapter + "." + v_text + " - " + appName;

        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorBar.startAnimation(slideOut);
        colorBar.setVisibility(View.INVISIBLE);
        getActivity().invalidateOptionsMenu();

        shareText(selectedText,bookCode,chapter,firstSelectedVerse);
    }

    /**
     * Lists every activity that accepts plain-text ACTION_SEND in a dialog, in the reverse of the
     * order PackageManager returned. A target whose package name contains "facebook" shares
     * through ShareVerseTask as a link with the text as quote, and only when ShareDialog can show
     * link content; any other target receives an explicit intent with the text.
     */
    public void shareText(final String titulo, final String bookcode, final int chapter, final int verse) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities(intent, 0);

        Collections.reverse(resolvedInfoList);
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.share));
        final ShareTargetAdapter adapter = new ShareTargetAdapter(getActivity(), R.layout.list_action, resolvedInfoList.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo result = (ResolveInfo) adapter.getItem(which);

                if(result.activityInfo.packageName.contains("facebook")) {
                    Log.i("Facebook","Entrei no log do Facebook");
                    if(com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)){
                        Log.i("Facebook","Entrei no log do Facebook 2");
                        new ShareVerseTask().execute(titulo);
                    }
                }
                else{
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setClassName(result.activityInfo.packageName, result.activityInfo.name);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, titulo);
                        getActivity().startActivity(shareIntent);
                    }catch (Exception e){}
                }

                // Clears the selection after any choice, including a Facebook target for which no
                // dialog could be shown.
                clearSelection();
            }
        });
        builder.create().show();
    }

    /**
     * Copies the selected left rows in the same format as shareVerses, always with the app_name
     * string, strips NIV notes the same way and confirms with a snackbar.
     */
    @SuppressLint("NewApi")
    private void copyVerses(){

        String v_text = "";

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        for(int i=0;i<verseCount;i++){
            if(selectedVerses[i] == 1){
                v_text = v_text + " " + verseViews[i].getText().toString();
                if(versionCode.contentEquals("niv") && nivNoteCounts[i] > 0)
                    v_text = v_text.replaceAll("(?<=\\{).*?(?=\\})", "").replaceAll("\\{\\}", "").replaceAll("  "," ");
            }
        }

        String appName = getString(R.string.app_name);
        clipboard.setText(bookNames[BookUtils.getBookIndex(bookCode)]+": "+chapter+"."+v_text+" - "+appName);
        Snackbar.make(getView(),getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();

        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorBar.startAnimation(slideOut);
        colorBar.setVisibility(View.INVISIBLE);
        clearSelection();
    }

    /**
     * Sends a user correction for exactly one selected verse. The editor starts with that verse's
     * text without its "N. " prefix; with no verse or several selected, a snackbar is shown
     * instead of the dialog.
     */
    private void reportCorrection(){

        String post = "";
        correctionVerse = "";
        int qtd = 0;
        for(int i = 0; i< verseCount; i++){
            if(selectedVerses[i] == 1){
                post = post + "-" + (i+1);
                String[] values = verseViews[i].getText().toString().split("\\. ");
                // The prefix length is picked from the row index, taking row i to show verse i +
                // 1: rows 0 to 8 drop 3 characters ("9. "), rows 9 to 98 drop 4 ("12. ") and later
                // rows drop 5 ("120. ").
                if(i < 9)
                    post = verseViews[i].getText().toString().substring(3);
                else if(i < 99)
                    post = verseViews[i].getText().toString().substring(4);
                else
                    post = verseViews[i].getText().toString().substring(5);
                // Split on ". " rather than ".", so values[0] is the verse number.
                correctionVerse = values[0];
                // Counts selected rows; the dialog opens only when the count is 1.
                qtd++;
            }
        }

        if(qtd == 1){

            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogLayout = inflater.inflate(R.layout.correcao_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));

            TextView txtVersiculo = (TextView) dialogLayout.findViewById(R.id.versiculo);
            Button btnCancel = (Button) dialogLayout.findViewById(R.id.btncancel);
            Button btnSave = (Button) dialogLayout.findViewById(R.id.btnsave);
            noteEditText = (EditText) dialogLayout.findViewById(R.id.txtanotacoes);
            noteEditText.setText(post);
            txtVersiculo.setText(bookNames[BookUtils.getBookIndex(bookCode)] + ": " + chapter + "." + correctionVerse);

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setView(dialogLayout);
            noteDialog = builder.create();

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteDialog.cancel();
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // First check for internet availability
                    if (isNetworkAvailable()) {

                        String androidVersionName;

                        try {
                            // Installed app version name, or "1" when the package lookup fails.
                            androidVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            androidVersionName = "1";
                        }

                        try {
                            HttpClient client = new DefaultHttpClient();
                            String token = "YOUR_API_TOKEN";
                            // GET query string; the app version and the edited text are
                            // URL-encoded, while version, book, chapter and verse are inserted as
                            // they are.
                            String data = "token=" + token + "&versao=" + versionCode + "&vapp=" +
                                    URLEncoder.encode(androidVersionName) + "&livro=" + bookCode + "&capitulo=" +
                                    chapter + "&versiculo=" + correctionVerse + "&text=" + URLEncoder.encode(noteEditText.getText().toString());

                            String endpoint = "http://www.app-vendor.example/ws/insere_correcao.php";
                            String requestUrl = endpoint + "?" + data;

                            Log.v("URL", endpoint);
                            // Sent off the main thread; the confirmation snackbar below appears
                            // without waiting for the response.
                            new FetchUrlTask().execute(requestUrl);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Snackbar.make(getView(), getString(R.string.correcaosend), Snackbar.LENGTH_LONG).show();
                        noteDialog.dismiss();
                    } else {
                        // Offline: the dialog stays open so the text can be sent once connected.
                        Snackbar.make(getView(), getString(R.string.correcaocone), Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            noteDialog.show();
        }else{
            Snackbar.make(getView(),getString(R.string.correcaomais), Snackbar.LENGTH_LONG).show();
        }

        // Runs whatever the selection count, so the bar hides and the selection clears as the
        // dialog or snackbar appears.
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorBar.startAnimation(slideOut);
        colorBar.setVisibility(View.INVISIBLE);
        clearSelection();
    }

    /**
     * Stores each selected verse under "bookmark_<bookIndex>_<chapter>_<verse>" with the value
     * "<Book> <chapter>: <row text>", then offers Undo in a snackbar.
     */
    private void bookmarkVerses() {

        // Records which rows were bookmarked so Undo removes exactly those; it is final because
        // the snackbar's listener captures it.
        final int[] versesBookmarkedFlag = new int[selectedVerses.length];

        for (int i = 0; i < verseCount; i++) {

            versesBookmarkedFlag[i] = 0;
            if (selectedVerses[i] == 1) {
                String text = verseViews[i].getText().toString();
                String[] values = text.split("\\.");
                final String bkName = bookNames[BookUtils.getBookIndex(bookCode)] + " " + chapter + ": " + text;
                prefsEditor.putString("bookmark_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + values[0], bkName);
                prefsEditor.commit();
                mBackupManager.dataChanged();
                versesBookmarkedFlag[i] = 1;
            }
        }

        Snackbar.make(rootView, getString(R.string.bookmarkm), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Log.v("Entrei no click Snack", "1");
                        for (int i = 0; i < verseCount; i++) {
                            if (versesBookmarkedFlag[i] == 1) {
                                // Undo rebuilds each key from the row's current text, whose
                                // leading verse number is unchanged by deselection, so it deletes
                                // the same keys written above.
                                String text = verseViews[i].getText().toString();
                                String[] values = text.split("\\.");

                                prefsEditor.remove("bookmark_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + values[0]);
                                prefsEditor.commit();
                                mBackupManager.dataChanged();
                                versesBookmarkedFlag[i] = 0;
                            }
                        }
                    }
                }).show();

        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
        colorBar.startAnimation(slideOut);
        colorBar.setVisibility(View.INVISIBLE);
        clearSelection();
    }

    /**
     * Deselects every selected row, restoring its stored colour on both columns (or no background)
     * and, for NIV, its collapsed note text. Then hides the colour bar, brings back the arrows
     * when the audio player is not showing, and rebuilds the menu.
     */
    private void clearSelection() {

        try {
            // Before the first load verseCount is null and the loop throws; the catch then goes
            // straight to the bar and arrow handling below.
            for (int i = 0; i < verseCount; i++) {
                if (selectedVerses[i] == 1) {
                    Log.v("Split", "Entrei 1 : " + i);
                    // The key uses i + 1 as the verse number, as verseClickListener does.
                    colorName = prefs.getString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "");

                    if (versionCode.contentEquals("niv") && nivNoteCounts[i] > 0){
                        verseViews[i].setText(Html.fromHtml(nivPlainTexts[i]));
                    }

                    if (colorName.contentEquals("amarelo")) {
                        verseViews[i].setBackgroundColor(colorYellow);
                        verseViewsCopy[i].setBackgroundColor(colorYellow);
                    } else if (colorName.contentEquals("azul")) {
                        verseViews[i].setBackgroundColor(colorBlue);
                        verseViewsCopy[i].setBackgroundColor(colorBlue);
                    } else if (colorName.contentEquals("verde")) {
                        verseViews[i].setBackgroundColor(colorGreen);
                        verseViewsCopy[i].setBackgroundColor(colorGreen);
                    } else if (colorName.contentEquals("laranja")) {
                        verseViews[i].setBackgroundColor(colorOrange);
                        verseViewsCopy[i].setBackgroundColor(colorOrange);
                    } else if (colorName.contentEquals("rosa")) {
                        verseViews[i].setBackgroundColor(colorPink);
                        verseViewsCopy[i].setBackgroundColor(colorPink);
                    } else if (colorName.contentEquals("roxo")) {
                        verseViews[i].setBackgroundColor(colorPurple);
                        verseViewsCopy[i].setBackgroundColor(colorPurple);
                    } else if (colorName.contentEquals("vermelho")) {
                        verseViews[i].setBackgroundColor(colorRed);
                        verseViewsCopy[i].setBackgroundColor(colorRed);
                    } else {
                        verseViews[i].setBackgroundDrawable(null);
                        verseViewsCopy[i].setBackgroundDrawable(null);
                    }
                    selectedVerses[i] = 0;

                }
            }
        }catch (Exception e){}

        try {

            if (colorBar.getVisibility() == View.VISIBLE) {
                Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
                colorBar.startAnimation(slideOut);

                colorBar.setVisibility(View.INVISIBLE);
            }

            // The arrows return only when neither the colour bar nor the audio player is visible,
            // so while audio plays and highlightVerseAt calls this method they stay hidden.
            if (colorBar.getVisibility() == View.INVISIBLE && ((ViewGroup) getActivity().findViewById(R.id.playeraudio)).getVisibility() == View.INVISIBLE) {

                if(previousFab.getVisibility() == View.INVISIBLE) {
                    Animation grow_fade = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                    previousFab.startAnimation(grow_fade);
                    previousFab.setVisibility(View.VISIBLE);
                    previousFab.setClickable(true);
                }

                if (nextFab.getVisibility() == View.INVISIBLE) {
                    Animation grow_fade = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                    nextFab.startAnimation(grow_fade);
                    nextFab.setVisibility(View.VISIBLE);
                    nextFab.setClickable(true);
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (closeSplitFab.getVisibility() == View.INVISIBLE) {
                        Animation grow_fade = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                        closeSplitFab.startAnimation(grow_fade);
                        closeSplitFab.setVisibility(View.VISIBLE);
                        closeSplitFab.setClickable(true);
                    }
                }
            }

            // Rebuilds the menu, which with the bar hidden is the main menu again.
            getActivity().invalidateOptionsMenu();

        }catch (Exception e){}

    }

    /**
     * Starts audio for the current chapter: asks for storage permission first on Android 6 and
     * later, blocks unpurchased NIV chapters outside books "01O" and "40N", plays the MP3 if it is
     * already stored and downloads it otherwise. The bar is hidden and the selection cleared in
     * every case.
     */
    private void playSelectedAudio(boolean multVerse) {

        String v_text = "";
        // multVerse gathers the text of every row, selected or not, and passes it to
        // downloadAudioFile.
        if (multVerse) {
            try {
                for (int i = 0; i < verseCount; i++) {
                    v_text = v_text + " " + verseViews[i].getText().toString();
                }
            } catch (Exception e) {
            }
        }

        // Check if the read storage permission has been granted
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for the permission; onRequestPermissionsResult calls this method again with
            // true once it is granted.
            requestStoragePermission();
        } else {
            // Storage permission has already been granted.
            Log.i("Split", "STORAGE permission has already been granted. Displaying Storage preview.");
            Log.i("Split",versionCode+ " " + bookCode + " " + nivPurchased);
            // NIV audio plays for books "01O" and "40N" or after purchase; otherwise Remote Config
            // "campanhacrowd" chooses between a video popup and a dialog leading to
            // NivLiveBuyFragment.
            if(versionCode.contentEquals("niv") && !bookCode.contentEquals("01O") && !bookCode.contentEquals("40N") && !nivPurchased){

                Log.i("Split", "Vou ver se tem que comprar o audio antes de usar");
                com.google.firebase.remoteconfig.FirebaseRemoteConfig nivRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
                Log.d("RemoteConfig", String.valueOf(nivRemoteConfig.getBoolean("campanhacrowd")));
                if (nivRemoteConfig.getBoolean("campanhacrowd")){

                    Intent i = new Intent(getActivity(), PopUPYoutubeActivity.class);
                    startActivity(i);

                }else {

                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.nivbuydialogtext))
                            .setTitle(getString(R.string.nivbuydialogtitle))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.nivbuydialogviewprice),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            getActivity().getSupportFragmentManager()
                                                    .beginTransaction()
                                                    .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                                                    .replace(fragmentContainer.getId(), new NivLiveBuyFragment() )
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
            }
            else {
                Log.i("Split", "Audio comprado");
                File root = Environment.getExternalStorageDirectory();
                // Audio path: <external storage>/<package>/<version>/mp3/<book>_<chapter>.mp3, so
                // version "niv", book "01O", chapter 3 is ".../niv/mp3/01O_3.mp3".
                // DownloadAudioTask writes to the same path.
                File file = new File(root, "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapter + ".mp3");
                if (file.exists()) {
                    playLocalAudio();
                } else {
                    downloadAudioFile(versionCode, v_text);
                }
            }
        }

        if (colorBar.getVisibility() == View.VISIBLE) {
            Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_left);
            colorBar.startAnimation(slideOut);

            colorBar.setVisibility(View.INVISIBLE);
        }
        clearSelection();
    }

    /**
     * Requests the Storage permission.
     * If the permission has been denied previously, a SnackBar will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private void requestStoragePermission() {
        Log.i("Split", "STORAGE permission has NOT been granted. Requesting permission.");

        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            Log.i("Split", "Displaying Storage permission rationale to provide additional context.");

            Snackbar.make(getView(), R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Request code 0 is the value onRequestPermissionsResult checks
                                // for this request.
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            }catch (Exception e){}
                        }
                    })
                    .show();

        } else {

            // Storage permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        Log.i("Split", "Entrei no onRequestPermissionsResult. " + requestCode);
        // Code 0 is the storage request from requestStoragePermission; any other code goes to the
        // superclass.
        if (requestCode == 0) {
            // Request for storage permission.
            Log.i("Split", "Received response for Storage permission request.");

            // Counts as granted only when exactly one result came back and it is a grant; the
            // audio request is then replayed.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted.
                Log.i("Split", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(getView(), R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show();
                playSelectedAudio(true);
            } else {
                Log.i("Split", "Storage permission was NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts the service on the stored chapter file, reads the verse times from the file's album
     * tag and waits for playback before showing the player. When the file is missing, as after a
     * short or failed download, an error dialog is shown instead; any exception ends the method
     * silently.
     */
    private void playLocalAudio() {

        try {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root, "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapter + ".mp3");
            if (file.exists()) {

                Intent i = new Intent(appContext, AudioPlaybackService.class);
                // The service gets the path relative to external storage, the title "<Book> -
                // <chapter>", the book code and chapter under the literal keys "01O" and "1", and
                // the playback speed.
                i.putExtra("audio_url", "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + chapter + ".mp3");
                i.putExtra("title_url", bookNames[BookUtils.getBookIndex(bookCode)] + " - " + chapter);
                i.putExtra("01O", bookCode);
                i.putExtra("1", chapter);
                i.putExtra("speed", audioSpeed);

                i.setAction("action_play");
                getActivity().startService(i);

                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

                Uri uri = Uri.fromFile(file);

                metaRetriever.setDataSource(getActivity(), uri);
                // The album tag holds the verse start times of the chapter
                String marker = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

                // The tag is read right after starting the service; waitForAudioService then polls
                // until playback has begun.
                waitForAudioService(marker);

            }else {
                Log.v("AN", "Entrei no else");

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(appContext);
                builder.setMessage(getString(R.string.audio_error))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        }catch (Exception e){}
    }

    /**
     * Slides the player in, hides the arrows and wires the player's buttons to the service. All of
     * them read audioMarkers, which is set here before the progress loop starts.
     */
    private void showAudioPlayer(String marker) {

        try {

            Animation slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_in_left);

            final ViewGroup linLayout = (ViewGroup) getActivity().findViewById(R.id.playeraudio);
            linLayout.startAnimation(slide_in_left);
            linLayout.setVisibility(View.VISIBLE);

            if (nextFab.getVisibility() == View.VISIBLE)
                nextFab.setVisibility(View.INVISIBLE);
            if (previousFab.getVisibility() == View.VISIBLE)
                previousFab.setVisibility(View.INVISIBLE);
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (closeSplitFab.getVisibility() == View.VISIBLE)
                    closeSplitFab.setVisibility(View.INVISIBLE);
            }

            closePlayerButton = (ImageButton) getActivity().findViewById(R.id.buttonAFechar);
            closePlayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close stops playback and hides the player before calling clearSelection, so
                    // clearSelection sees the player hidden and brings the arrows back; they are
                    // also made visible directly afterwards.
                    audioService.stopPlayback();
                    try {
                        Animation slide_out_right = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slide_out_right);

                        final ViewGroup linLayout = (ViewGroup) getActivity().findViewById(R.id.playeraudio);
                        linLayout.startAnimation(slide_out_right);
                        linLayout.setVisibility(View.INVISIBLE);

                        clearSelection();

                        nextFab.setVisibility(View.VISIBLE);
                        previousFab.setVisibility(View.VISIBLE);
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                            closeSplitFab.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                    }
                }
            });

            audioSeekBar = (SeekBar) getActivity().findViewById(R.id.SeekBarAudio);
            // Maximum and progress use the service's position values, which updateAudioProgress
            // treats as milliseconds.
            audioSeekBar.setMax(audioService.getDuration());
            // Each touch seeks to the bar's progress, and only while playing; returning false lets
            // the SeekBar handle the touch itself.
            audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    seekToSeekBar(v);
                    return false;
                }
            });

            // Without an album tag, the single entry "naotem" turns off verse highlighting, and
            // seeking by verse finds no usable marker.
            if (marker != null)
                audioMarkers = marker.split(",");
            else {
                audioMarkers = new String[1];
                audioMarkers[0] = "naotem";
            }
            // Starts the half-second loop; an IllegalStateException from the service is ignored so
            // the player still appears.
            try {
                updateAudioProgress(audioMarkers);
            }catch (IllegalStateException e){

            }

            playStopButton = (ImageButton) getActivity().findViewById(R.id.ButtonPlayStop);
            // Shows pause because playback is already running when the player appears.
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
        }catch (NullPointerException e){
            Log.v("score error", e.toString());
        }
    }

    /**
     * Polls once a second until the service reports playing, then shows the player; after more
     * than 10 retries it shows the player anyway. Starting with the counter at 0, the player
     * appears on the 12th call, 11 seconds after the first.
     */
    public void waitForAudioService(final String marker) {

        Log.v("Media", "Inicei o Progresas: " + audioService.isPlaying());
        if(audioService.isPlaying() || audioRetryCount > 10) {
            audioRetryCount =0;
            showAudioPlayer(marker);
        }
        else {
            Runnable waitRunnable = new Runnable() {
                @Override
                public void run() {
                    waitForAudioService(marker);
                }
            };
            audioRetryCount++;
            playbackHandler.postDelayed(waitRunnable, 1000);
        }
    }

    /**
     * One tick of the progress loop: moves the seek bar, greys the current verse and schedules the
     * next tick 500 ms later while playing. Within 0.3 s of the end it stops playback, stores the
     * next chapter as nextChapter does and opens it with the "audiodownload" argument, so
     * LoadChapterTask starts that chapter's audio.
     */
    public void updateAudioProgress(final String[] markers){

        try {
            int currentPosition = audioService.getPosition();
            // Updating progress bar
            audioSeekBar.setProgress(currentPosition);

            Log.v("Media", "Inicei o Progresas: " + audioService.isPlaying());
            Log.v("Media", "Inicei o Progresas: " + currentPosition * 0.001);
            Log.v("Media", "Inicei o Progresas: " + (audioService.getDuration() * 0.001 - 0.3));

            // Compared in seconds. For a 180000 ms track the limit is 179.7 s, so a position of
            // 179800 ms ends the chapter.
            if (currentPosition * 0.001 < audioService.getDuration() * 0.001 - 0.3) {
                if (audioService.isPlaying()) {
                    Runnable mUpdateTimeTask = new Runnable() {
                        @Override
                        public void run() {
                            updateAudioProgress(markers);
                        }
                    };
                    // The reference comparison works because "naotem" is a literal and literals
                    // are interned, so it is the same object showAudioPlayer stored; entries split
                    // from a real tag are different objects.
                    if (markers.length >= 1 && markers[0] != "naotem")
                        highlightVerseAt(markers,currentPosition);
                    playbackHandler.postDelayed(mUpdateTimeTask, 500);
                } else {
                    // Paused by the button or stopped between ticks: no next tick is scheduled, so
                    // the loop ends here and the highlight is cleared.
                    audioService.pause();
                    clearSelection();
                }
            } else {

                // Skipped when the fragment is detached, so no transaction is attempted without an
                // activity.
                if(getActivity() != null) {
                    audioService.pause();
                    audioService.stopPlayback();
                    clearSelection();
                    // Same steps and wrap-around as nextChapter, including doing nothing while
                    // bookChapterCount is null.
                    suppressVerseSave = 1;
                    prefsEditor.putInt("ver", 1);
                    if (bookChapterCount != null) {
                        if (chapter.intValue() == bookChapterCount.intValue()) {
                            if (bookIndex == 65) {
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
                        mBackupManager.dataChanged();
                        Bundle args = new Bundle();
                        args.putBoolean("audiodownload", true);
                        MainSplitFragment nFragment = new MainSplitFragment();
                        nFragment.setArguments(args);

                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.anim_slide_in_left, 0)
                                .replace(fragmentContainer.getId(), nFragment, fragmentTag)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Returns whether a row overlaps the part of the scroll content now on screen. The row's hit
     * rectangle is in its parent's coordinates, and the window is the scroll offset extended by
     * the scroll view's width and height.
     */
    private boolean isViewVisible(View view, ScrollView scrollView) {

        Rect viewRect = new Rect();
        view.getHitRect(viewRect);
        Rect scrollRect = new Rect(scrollView.getScrollX(), scrollView.getScrollY(),
                scrollView.getScrollX() + scrollView.getWidth(), scrollView.getScrollY() + scrollView.getHeight());

        Boolean visible = false;
        Log.v("Media", viewRect + " --- " + scrollRect);

        if(Rect.intersects(scrollRect, viewRect))
            visible = true;

        return visible;
    }

    /**
     * Greys the row whose index is that of the first marker greater than the current time. With
     * markers "0,4.2,9.8,15.1" at 6000 ms, the first marker above 6.0 is 9.8 at index 2, so row 2
     * is greyed. When no marker is greater, nothing changes.
     */
    private void highlightVerseAt(final String[] markers, int position) {

        try {
            double currentAudio = position * 0.001;
            final ScrollView sv = (ScrollView) rootView.findViewById(R.id.scrollView1);
            for (int i = 0; i < markers.length; i++) {

                if (currentAudio < Double.valueOf(markers[i])) {
                    Log.v("Media", "Vou highlight versiculo: " + i);

                    // Looks two rows ahead: when row i + 2 is off screen the column scrolls so row
                    // i is at the top, keeping the highlight in view before it reaches the bottom.
                    // The last two markers skip this check.
                    if (i < markers.length - 2) {

                        if (isViewVisible(verseViews[i + 2], sv))
                            Log.v("Media", "Estou visivel");
                        else {
                            sv.smoothScrollTo(0, verseViews[i].getTop());
                        }
                    }

                    // Clears the previous highlight first; with the player visible, clearSelection
                    // leaves the arrows hidden.
                    clearSelection();
                    selectedVerses[i] = 1;
                    // Only the left column is greyed.
                    verseViews[i].setBackgroundColor(Color.LTGRAY);

                    break;
                }
            }
        }catch (Exception e){

        }

    }

    /**
     * Play/pause button. Pausing shows the play icon and lets the running loop end itself at its
     * next tick; playing shows the pause icon and starts a new loop.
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
            }catch (IllegalStateException e){
                audioService.pause();
            }
        }
    }

    /**
     * Finds the first marker above the current time at index i and seeks two markers back. At 11 s
     * with markers "0,4.2,9.8,15.1", i is 3 and playback jumps to 4.2 s (4200 ms). Index 1 seeks
     * to 0 and index 0 does nothing; with "naotem" parsing throws and nothing happens.
     */
    private void seekBackVerse(String[] markers){

        double currentPosition = audioService.getPosition();

        try {
            double currentAudio = currentPosition * 0.001;

            for (int i = 0; i < markers.length; i++) {
                if (currentAudio < Double.valueOf(markers[i])) {

                    if (i >= 1) {
                        if (i == 1) {

                            audioService.seek(0);
                            break;
                        }

                        i = i - 2;

                        Double mseconds = Double.parseDouble(markers[i]) * 1000;
                        audioService.seek(mseconds.intValue());
                    }
                    break;
                }
            }
        }catch (Exception e) {
        }
    }

    /**
     * Seeks to the first marker above the current time, unless that marker is the last one. At 6 s
     * with markers "0,4.2,9.8,15.1" it jumps to 9.8 s; "naotem" entries are skipped.
     */
    private void seekForwardVerse(String[] markers){
        double currentAudio = 0.001 * audioService.getPosition();

        try {
            for (int i = 0; i < markers.length; i++) {
                if (!markers[i].contentEquals("naotem")) {
                    if (currentAudio < Double.valueOf(markers[i])) {

                        if (i < markers.length - 1) {

                            Double mseconds = Double.parseDouble(markers[i]) * 1000;
                            audioService.seek(mseconds.intValue());
                        }
                        break;
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Seeks to the bar's current progress, and only while the service is playing.
     */
    private void seekToSeekBar(View v) {

        if (audioService.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            audioService.seek(sb.getProgress());
        }

    }

    /**
     * Builds the chapter URL and starts DownloadAudioTask, or shows a message that cannot be
     * dismissed by touching outside when offline. For version "niv", book "01O", chapter 3 the URL
     * is the host followed by "niv/16/01O_3.mp3".
     */
    private void downloadAudioFile(String versionCode, String v_text) {

        // First check for internet availability
        if (isNetworkAvailable()) {

            com.google.firebase.remoteconfig.FirebaseRemoteConfig audioRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            // Remote Config "hostaudio" replaces the host whenever it is non-empty.
            if(!audioRemoteConfig.getString("hostaudio").isEmpty())
                audioHost = audioRemoteConfig.getString("hostaudio");

            String audio_url = audioHost +
                    versionCode + "/16/" + bookCode +
                    "_" + chapter + ".mp3";

            new DownloadAudioTask().execute(audio_url);

        } else {

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(appContext);
            builder.setMessage(getString(R.string.isdownload))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }

    }

    /**
     * True when there is an active network that is connected or connecting; false when there is no
     * active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Releases the ad views and closes both database helpers; each may be null when ads are off or
     * a load never created it.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null)
            bannerAd.destroy();

        if (nativeAd != null)
            nativeAd.destroy();

        if (bibleDb != null)
            bibleDb.close();

        if (bibleDbAlt != null)
            bibleDbAlt.close();

        Log.v("Destroy", "Entrei e Destroy o app");
        super.onDestroy();
    }

    /**
     * Builds the Facebook link content in the background and shows the share dialog on the main
     * thread, with a progress dialog that cannot be cancelled in between.
     */
    class ShareVerseTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        private com.facebook.share.model.ShareLinkContent content;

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
            // One-based verse number of the first selected row; the link path is
            // <version>/<book>/<chapter>/<verse> and the quote is the shared text.
            int verseNumber = firstSelectedVerse + 1;
            content = new com.facebook.share.model.ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("http://share-site.example/app/" + versionCode + "/" + bookCode + "/" + chapter + "/" + verseNumber))
                    .setQuote(params[0])
                    .build();

            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            finishShare(result);
        }

        protected void finishShare(String result) {

            super.onPostExecute(result);
            // The share dialog is UI, so it is shown here on the main thread.
            shareDialog.show(content);
            progressDialog.dismiss();
        }

    }

    /**
     * Sends one GET in the background and passes the response body to onFetched on the main
     * thread.
     */
    class FetchUrlTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchUrl(params);
        }

        @Override
        protected void onPostExecute(String content) {
            onFetched(content);
        }

        /**
         * Returns the response body, or null when the status is not 200 or the request fails; a
         * non-200 response's stream is closed before the IOException that the catch absorbs.
         */
        protected String fetchUrl(String... urls) {

            HttpClient client = new DefaultHttpClient();
            String body = null;

            try {

                HttpResponse response = client.execute(new HttpGet(urls[0]));
                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() != 200) {
                    response.getEntity().getContent().close();
                    throw new IOException(status.getReasonPhrase());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                response.getEntity().writeTo(out);
                out.close();
                // Decoded with the platform's default charset.
                body = out.toString();
            } catch (ClientProtocolException e) {

            } catch (IOException e) {
            }

            return body;
        }

        protected void onFetched(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Async Task to download file from URL
     */
    class DownloadAudioTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        /**
         * Set when the server reports fewer than 1000 bytes; no file is written in that case.
         */
        private boolean smallFile = false;
        private int lastPercent = 0;

        /**
         * Shows a horizontal progress dialog that keeps the screen on while it is open.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);

            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            progressDialog.setMessage(getString(R.string.download));
            lastPercent = 0;
            if (progressDialog != null) {
                progressDialog.show();
            }
            // Cancelling only closes the dialog: this listener does nothing and the task keeps
            // running, so onPostExecute still plays the file.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
        }

        /**
         * Downloads the MP3 to the path playLocalAudio reads. The first connection supplies the
         * length, and a second stream from openStream carries the data.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            File audioFile = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                // Lengths under 1000, including -1 for an unknown length, count as no audio and
                // nothing is written.
                if (lenghtOfFile >= 1000) {

                    Log.v("ANDRO_ASYNC", "Entrei no if " + lenghtOfFile);
                    // input stream to read file
                    InputStream input = new BufferedInputStream(url.openStream());

                    // Creates the version's mp3 directory tree first; mkdirs returns false without
                    // error when it already exists.
                    new File(Environment.getExternalStorageDirectory().getPath() + "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/").mkdirs();

                    // Output stream to write file
                    audioFile = new File(Environment
                            .getExternalStorageDirectory().getPath() + "/"
                            + getActivity().getPackageName() + "/" + versionCode + "/mp3/" +  bookCode + "_" + chapter + ".mp3");
                    OutputStream output = new FileOutputStream(audioFile);

                    byte data[] = new byte[1024];

                    long total = 0;

                    // Reads in 1 KB chunks and publishes an integer percent: after 1024000 of
                    // 2048000 bytes it publishes "50".
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                    // A connection that ends before the reported length is a failed download.
                    if (total < lenghtOfFile) throw new IOException("Download ended at " + total + " of " + lenghtOfFile + " bytes");
                } else {
                    smallFile = true;
                }

            } catch (Exception e) {
                // A partial file would be played as if complete and never downloaded again.
                if (audioFile != null) audioFile.delete();
            }

            // The result is always null; onPostExecute ignores it and playLocalAudio checks the
            // file instead.
            return null;
        }

        /**
         * Updating progress bar
         * */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage

            Log.d("ANDRO_ASYNC", progress[0]);
            // A progress string that fails to parse leaves the bar where it was.
            try {
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            }catch (Exception e){
            }
        }

        /**
         * Closes the dialog and tries to play; playLocalAudio shows its error dialog when no file
         * was saved.
         */
        @Override
        protected void onPostExecute(final String file_url) {

            try {
                progressDialog.dismiss();
            }catch (Exception e){
            }

            playLocalAudio();
        }

        /**
         * Only closes the dialog; nothing is played.
         */
        @Override
        protected void onCancelled(String path) {
            Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + path);
            try {
                progressDialog.dismiss();
            }catch (Exception e){
            }
        }

    }

    /**
     * Builds the right column from bibleDbAlt for the same book and chapter, after LoadChapterTask
     * has built the left column.
     */
    class LoadChapterLegacyTask extends AsyncTask<Void,String,String>{

        // This column's own per-row arrays and count. They hide the fragment's fields of the same
        // names, which hold the left column's rows and the shared selection and stay as
        // LoadChapterTask built them.
        Integer verseCount;
        int[] selectedVerses;
        TextView[] noteIndicatorViews, extraViewsA, extraViewsB;
        String[] nivHighlightTexts, nivPlainTexts;
        Integer[] nivNoteCounts;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * Opens the second database and queries the chapter's verses and the chapter counts. A
         * failure in the queries is swallowed, leaving verseCursorFallback as it was, and
         * onPostExecute then stops in its own catch.
         */
        @Override
        protected String doInBackground(Void... params) {

            try {

                Log.v("Tempo", "onCreateView 1 Antes DB");
                bibleDbAlt = new SecondDatabaseHelper(appContext);

                try {
                    bibleDbAlt.ensureDatabase();
                } catch (IOException ioe) {
                    throw new Error("Unable to create database");
                }

                try {
                    bibleDbAlt.openDatabase();
                } catch (SQLException sqle) {
                    throw sqle;
                }

                try {

                    SQLiteDatabase db = bibleDbAlt.getWritableDatabase();

                    // verses of the chapter
                    verseCursorFallback = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? and capitulo = ?", new String[]{bookCode, String.valueOf(chapter)}, null, null, null);

                    // get chapter count
                    Cursor previousBookCursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = '" + BookUtils.getBookCode(bookIndex - 1) + "' group by capitulo", null, null, null, null);
                    // These counts go to the fragment's fields, which this task does not shadow,
                    // so once it finishes the chapter arrows and the end-of-track step use the
                    // second database's counts.
                    previousBookChapterCount = previousBookCursor.getCount();

                    Cursor bookCursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by capitulo", new String[]{bookCode}, null, null, null);
                    bookChapterCount = bookCursor.getCount();

                    previousBookCursor.close();
                    bookCursor.close();

                } catch (Exception e) {
                }

                // Writes the fragment's verse field: a verse outside this column's count becomes
                // 1.
                if(verse < 1 || verse > verseCursorFallback.getCount())
                    verse = 1;

                // Sizes this column's per-row arrays by the second database's count.
                // verseViewsCopy also has a slot for each left row, since the row loops run to
                // the left column's count.
                verseViewsCopy = new TextView[Math.max(verseCursorFallback.getCount(), verseViews.length)];

                noteIndicatorViews = new TextView[verseCursorFallback.getCount()];
                extraViewsA = new TextView[verseCursorFallback.getCount()];
                extraViewsB = new TextView[verseCursorFallback.getCount()];

                nivHighlightTexts = new String[verseCursorFallback.getCount()];
                nivPlainTexts = new String[verseCursorFallback.getCount()];
                nivNoteCounts = new Integer[verseCursorFallback.getCount()];

                selectedVerses = new int[verseCursorFallback.getCount()];

                // extraLines is the fragment's field, so this replaces the list LoadChapterTask
                // read.
                if (versionCode.contentEquals("portuguese") || versionCode.contentEquals("kja") || versionCode.contentEquals("ptrecebida")
                        || versionCode.contentEquals("ptantiga") || versionCode.contains("sqlite"))
                    extraLines = CompatV3Reader.readMatchingLines(appContext, "" + bookCode + "@" + chapter +"@");

                if (versionCode.contentEquals("niv"))
                    extraLines = CompatV4Reader.readMatchingLines(appContext, "" + bookCode + "@" + chapter +"@");

                if (versionCode.contentEquals("nvipt")) {

                    Log.v("Split", "ZAPA: " + versionCode);
                    extraLines = CompatV5Reader.readMatchingLines(appContext, "" + bookCode + "@" + chapter +"@");
                }

                if (versionCode.contentEquals("nvies")) {

                    Log.v("Split", "ZAPA: " + versionCode);
                    extraLines = CompatV6Reader.readMatchingLines(appContext, "" + bookCode + "@" + chapter +"@");
                }

            } catch (Exception e) {
            }

            return "Done!";
        }

        /**
         * Adds the right column's rows and note labels to versesLayoutSecond, colours them by
         * verse number and matches row heights with the left column.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                // Sets this task's own count; the fragment's verseCount, which bounds the
                // selection loops, stays the left column's.
                verseCount = verseCursorFallback.getCount();

                if (versionCode.contentEquals("niv")) {

                    for (int i = 0; i < verseCursorFallback.getCount(); i++) {
                        verseCursorFallback.moveToPosition(i);
                        String n_counter = verseCursorFallback.getString(3);
                        // Counts "<n>" markers: split with limit -1 keeps trailing empty pieces,
                        // so "a<n>x</n>b<n>y</n>" gives three pieces and a count of 2.
                        n_counter = n_counter.split("<n>", -1).length-1 + "";
                        nivNoteCounts[i] = Integer.valueOf(n_counter);
                    }
                }

                // An empty chapter shows one message row, using biblent for book indexes up to 38
                // and biblevt after; the row has no click listener.
                if (verseCursorFallback.getCount() == 0) {

                    String emptyMsg;
                    if (BookUtils.getBookIndex(bookCode) <= 38)
                        emptyMsg = getString(R.string.biblent);
                    else
                        emptyMsg = getString(R.string.biblevt);

                    verseViewsCopy = new TextView[Math.max(1, verseViews.length)];
                    verseViewsCopy[0] = new TextView(appContext);
                    verseViewsCopy[0].setText(Html.fromHtml(emptyMsg));
                    verseViewsCopy[0].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    verseViewsCopy[0].setTextSize(fontSize);
                    verseViewsCopy[0].setTypeface(typefaces[fontType]);
                    if (nightMode == 1)
                        verseViewsCopy[0].setTextColor(Color.WHITE);
                    else
                        verseViewsCopy[0].setTextColor(Color.BLACK);

                    verseViewsCopy[0].isFocusable();

                    if (0 == verseCursorFallback.getCount() - 1)
                        verseViewsCopy[0].setPadding(3, 0, 5, verseSpacing);
                    else
                        verseViewsCopy[0].setPadding(3, 0, 5, verseSpacing);

                    // set views ID
                    verseViewsCopy[0].setId(0);

                    versesLayoutSecond.addView(verseViewsCopy[0]);

                }

                for (int i = 0; i < verseCursorFallback.getCount(); i++) {

                    verseCursorFallback.moveToPosition(i);

                    verseViewsCopy[i] = new TextView(appContext);

                    if (versionCode.contentEquals("niv")) {
                        if(nivNoteCounts[i] > 0) {
                            Log.v("BANCO: 1", "" + nivNoteCounts[i]);
                            // Text is built the same way as the left column's in LoadChapterTask.
                            verseViewsCopy[i].setText(Html.fromHtml("<b>" + verseCursorFallback.getString(2) + ".</b> " + verseCursorFallback.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")));
                            nivHighlightTexts[i] = "<b>" + verseCursorFallback.getString(2) + ".</b> " + verseCursorFallback.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("<n>", "<b>{ ").replaceAll("</n>", " }</b>");
                            nivPlainTexts[i] = "<b>" + verseCursorFallback.getString(2) + ".</b> " + verseCursorFallback.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");
                        }else
                            verseViewsCopy[i].setText(Html.fromHtml("<b>" + verseCursorFallback.getString(2) + ".</b> " + verseCursorFallback.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
                    } else
                        verseViewsCopy[i].setText(Html.fromHtml("<b>" + verseCursorFallback.getString(2) + ".</b> " + verseCursorFallback.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));

                    verseViewsCopy[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        verseViewsCopy[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }
                    verseViewsCopy[i].setTextSize(fontSize);
                    verseViewsCopy[i].setTypeface(typefaces[fontType]);
                    if (nightMode == 1)
                        verseViewsCopy[i].setTextColor(Color.WHITE);
                    else
                        verseViewsCopy[i].setTextColor(Color.BLACK);

                    verseViewsCopy[i].isFocusable();

                    // Uses the left column's click listener, so a tap here selects and colours the
                    // matching left row as well.
                    verseViewsCopy[i].setOnClickListener(verseClickListener);

                    if (i == verseCursorFallback.getCount() - 1)
                        verseViewsCopy[i].setPadding(3, 0, 5, verseSpacing);
                    else
                        verseViewsCopy[i].setPadding(3, 0, 5, verseSpacing);

                    // set views ID
                    verseViewsCopy[i].setId(i);

                    // The key uses this database's verse number, so a verse gets the same colour
                    // in both columns wherever its row falls.
                    colorName = prefs.getString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursorFallback.getString(2), "");

                    if (colorName.contentEquals("amarelo"))
                        verseViewsCopy[i].setBackgroundColor(colorYellow);
                    if (colorName.contentEquals("azul"))
                        verseViewsCopy[i].setBackgroundColor(colorBlue);
                    if (colorName.contentEquals("verde"))
                        verseViewsCopy[i].setBackgroundColor(colorGreen);
                    if (colorName.contentEquals("vermelho"))
                        verseViewsCopy[i].setBackgroundColor(colorRed);
                    if (colorName.contentEquals("laranja"))
                        verseViewsCopy[i].setBackgroundColor(colorOrange);
                    if (colorName.contentEquals("rosa"))
                        verseViewsCopy[i].setBackgroundColor(colorPink);
                    if (colorName.contentEquals("roxo"))
                        verseViewsCopy[i].setBackgroundColor(colorPurple);

                    versesLayoutSecond.addView(verseViewsCopy[i]);

                    // Added note indicator
                    noteText = prefs.getString("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursorFallback.getString(2), "");
                    noteVerseNumber = verseCursorFallback.getString(2);
                    // Same label test as the left column: the reference comparison with the
                    // default literal shows a label when a note key exists.
                    if (noteText != "") {

                        // Labels take row index i as ID, which noteClickListener turns into verse
                        // i + 1.
                        noteIndicatorViews[i] = new TextView(appContext);
                        noteIndicatorViews[i].setText(getString(R.string.anotacoes_texto));
                        noteIndicatorViews[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        noteIndicatorViews[i].setTextSize(fontSize);
                        noteIndicatorViews[i].setTextColor(getResources().getColor(R.color.material_bible_offline_amber));
                        noteIndicatorViews[i].setOnClickListener(noteClickListener);
                        // set views ID
                        noteIndicatorViews[i].setId(i);

                        versesLayoutSecond.addView(noteIndicatorViews[i]);

                    }

                    // END Note indicator

                    if (i == verseCursorFallback.getCount() - 1) {
                        // Same fixed 750-pixel height for the last row as in the left column.
                        ViewGroup.LayoutParams params = verseViewsCopy[i].getLayoutParams();
                        params.height = verseViewsCopy[i].getHeight() + 750;
                        verseViewsCopy[i].setLayoutParams(params);
                    }

                    // Give both columns the same row height, where the left column has this row
                    if (i >= verseViews.length)
                        continue;
                    // Measured at columnWidth with the rows' own size, typeface and padding.
                    int desiredHeight = measureTextHeight(getActivity(), verseViewsCopy[i].getText(), fontSize, columnWidth, typefaces[fontType]);
                    Log.v("Split", (i + 1) + " - Radi: " + verseViews[i].getHeight() + " - Radi2: " + desiredHeight);

                    // Rows are matched to the taller of the two sides. The right-hand text is
                    // measured off screen at columnWidth. If it is at least as tall as the left
                    // row, the left view is stretched to that height; otherwise the right view
                    // takes the left view's current height. This reads verseViews[i], so it
                    // depends on LoadChapterTask having built the left column before starting this
                    // task.
                    if (desiredHeight >= verseViews[i].getHeight()) {
                        ViewGroup.LayoutParams params = verseViews[i].getLayoutParams();
                        params.height = desiredHeight;
                        verseViews[i].setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = verseViewsCopy[i].getLayoutParams();
                        params.height = verseViews[i].getHeight();
                        verseViewsCopy[i].setLayoutParams(params);
                    }
                }

                // Left rows past this column's count get a view here that is not shown, so the row
                // loops, which run to the left column's count, colour and restore them as the others.
                for (int i = 0; i < verseViewsCopy.length; i++)
                    if (verseViewsCopy[i] == null) verseViewsCopy[i] = new TextView(appContext);

                Log.v("Tempo", "onCreateView 1 FIM VERSE");

                if (chapter == null)
                    chapter = 1;

                // Closed here rather than in doInBackground because the rows are read from it on
                // the main thread.
                verseCursorFallback.close();

            } catch (Exception e) {
            }
        }
    }

    /**
     * First load step: reads the left column from bibleDb in the background, then on the main
     * thread adds its rows, registers the scroll-to-verse listener and starts
     * LoadChapterLegacyTask.
     */
    class LoadChapterTask extends AsyncTask<Void,String,String>{

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The spinner stays visible until onPostExecute has built the rows.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {

            try {

                Log.v("Tempo", "onCreateView 1 Antes DB");
                bibleDb = new KjvDatabaseHelper(appContext);

                try {
                    bibleDb.ensureDatabase();
                } catch (IOException ioe) {
                    // An IOException from ensureDatabase becomes an Error, which is not an
                    // Exception and so passes the outer catch below.
                    throw new Error("Unable to create database");
                }

                try {
                    bibleDb.openDatabase();
                } catch (SQLException sqle) {
                    throw sqle;
                }

                // Read again so the rows, readers and text handling use the version stored at load
                // time.
                versionCode = prefs.getString("versaob", getString(R.string.versaob));
                Log.v("Split", "lingua: " + versionCode);

                try {

                    SQLiteDatabase db = bibleDb.getWritableDatabase();

                    // verses of the chapter
                    verseCursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? and capitulo = ?", new String[]{bookCode, String.valueOf(chapter)}, null, null, null);

                    // get chapter count
                    Cursor previousBookCursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = '" + BookUtils.getBookCode(bookIndex - 1) + "' group by capitulo", null, null, null, null);
                    previousBookChapterCount = previousBookCursor.getCount();

                    Cursor bookCursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? group by capitulo", new String[]{bookCode}, null, null, null);
                    bookChapterCount = bookCursor.getCount();

                    previousBookCursor.close();
                    bookCursor.close();

                } catch (SQLException sqle) {
                    // A failed query refreshes the database and rethrows; the outer catch absorbs
                    // the exception, so onPostExecute finds no cursor for this chapter and stops
                    // inside its own catch.
                    try {
                        bibleDb.refreshDatabase();
                    } catch (IOException ioe) {
                        throw new Error("Unable to create database");
                    }
                    throw sqle;
                }

                // A verse outside 1 to the chapter's count becomes 1.
                if(verse < 1 || verse > verseCursor.getCount())
                    verse = 1;

                // Left-column arrays sized to the chapter's verse count; selection, NIV text and
                // note-label slots all use the same index.
                verseViews = new TextView[verseCursor.getCount()];

                noteIndicatorViews = new TextView[verseCursor.getCount()];
                extraViewsA = new TextView[verseCursor.getCount()];
                extraViewsB = new TextView[verseCursor.getCount()];

                nivHighlightTexts = new String[verseCursor.getCount()];
                nivPlainTexts = new String[verseCursor.getCount()];
                nivNoteCounts = new Integer[verseCursor.getCount()];

                selectedVerses = new int[verseCursor.getCount()];

                // Each version family uses its own reader, matched on the prefix
                // "<book>@<chapter>@". For other versions extraLines stays unset.
                if (versionCode.contentEquals("portuguese") || versionCode.contentEquals("kja") || versionCode.contentEquals("ptrecebida")
                        || versionCode.contentEquals("ptantiga") || versionCode.contains("sqlite"))
                    extraLines = CompatV3Reader.readMatchingLines(appContext, "" + bookCode + "@" + chapter +"@");

                if (versionCode.contentEquals("niv"))
                    extraLines = CompatV4Reader.readMatchingLines(appContext, "" + bookCode + "@" + chapter +"@");

                if (versionCode.contentEquals("nvipt")) {

                    Log.v("Split", "ZAPA: " + versionCode);
                    extraLines = CompatV5Reader.readMatchingLines(appContext, "" + bookCode + "@" + chapter +"@");
                }

                if (versionCode.contentEquals("nvies")) {

                    Log.v("Split", "ZAPA: " + versionCode);
                    extraLines = CompatV6Reader.readMatchingLines(appContext, "" + bookCode + "@" + chapter +"@");
                }

            } catch (Exception e) {
            }

            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                // The fragment's verseCount, the bound of every selection loop.
                verseCount = verseCursor.getCount();

                if (versionCode.contentEquals("niv")) {

                    for (int i = 0; i < verseCursor.getCount(); i++) {
                        verseCursor.moveToPosition(i);
                        Log.v("BANCO: ", verseCursor.getString(3));
                        String n_counter = verseCursor.getString(3);
                        n_counter = n_counter.split("<n>", -1).length-1 + "";
                        nivNoteCounts[i] = Integer.valueOf(n_counter);
                    }
                }

                // An empty chapter shows one message row with ID 0, using biblent for book indexes
                // up to 38 and biblevt after. It has no click listener and verseCount is 0, so
                // nothing can be selected.
                if (verseCursor.getCount() == 0) {

                    String emptyMsg;
                    if (BookUtils.getBookIndex(bookCode) <= 38)
                        emptyMsg = getString(R.string.biblent);
                    else
                        emptyMsg = getString(R.string.biblevt);

                    verseViews = new TextView[1];
                    verseViews[0] = new TextView(appContext);
                    verseViews[0].setText(Html.fromHtml(emptyMsg));
                    verseViews[0].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    verseViews[0].setTextSize(fontSize);
                    verseViews[0].setTypeface(typefaces[fontType]);
                    if (nightMode == 1)
                        verseViews[0].setTextColor(Color.WHITE);
                    else
                        verseViews[0].setTextColor(Color.BLACK);

                    verseViews[0].isFocusable();

                    if (0 == verseCursor.getCount() - 1)
                        verseViews[0].setPadding(3, 0, 5, verseSpacing);
                    else
                        verseViews[0].setPadding(3, 0, 5, verseSpacing);

                    // set views ID
                    verseViews[0].setId(0);

                    outerPlaceholder.addView(verseViews[0]);

                }

                for (int i = 0; i < verseCursor.getCount(); i++) {

                    verseCursor.moveToPosition(i);

                    verseViews[i] = new TextView(appContext);

                    if (versionCode.contentEquals("niv")) {
                        if(nivNoteCounts[i] > 0) {
                            Log.v("BANCO: 1", "" + nivNoteCounts[i]);
                            // Row text is "<b>N.</b> " plus the verse, with U+FFFD replaced by
                            // U+00E0 and "{~}" removed. For NIV rows with notes, "a<n>note</n>b"
                            // shows as a bold "{}" in place of the note, and the selected form
                            // shows a bold "{ note }"; other rows drop note contents, leaving
                            // empty tags that Html.fromHtml ignores.
                            verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")));
                            nivHighlightTexts[i] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("<n>", "<b>{ ").replaceAll("</n>", " }</b>");
                            nivPlainTexts[i] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");
                        }else
                            verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
                    } else
                        verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));

                    verseViews[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        verseViews[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }
                    verseViews[i].setTextSize(fontSize);
                    verseViews[i].setTypeface(typefaces[fontType]);
                    if (nightMode == 1)
                        verseViews[i].setTextColor(Color.WHITE);
                    else
                        verseViews[i].setTextColor(Color.BLACK);

                    verseViews[i].isFocusable();

                    verseViews[i].setOnClickListener(verseClickListener);

                    if (i == verseCursor.getCount() - 1)
                        verseViews[i].setPadding(3, 0, 5, verseSpacing);
                    else
                        verseViews[i].setPadding(3, 0, 5, verseSpacing);

                    // set views ID
                    verseViews[i].setId(i);

                    // The key uses the verse number from the database row; colorClickListener
                    // writes the same keys from the row text's leading number.
                    colorName = prefs.getString("cores_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor.getString(2), "");

                    if (colorName.contentEquals("amarelo"))
                        verseViews[i].setBackgroundColor(colorYellow);
                    if (colorName.contentEquals("azul"))
                        verseViews[i].setBackgroundColor(colorBlue);
                    if (colorName.contentEquals("verde"))
                        verseViews[i].setBackgroundColor(colorGreen);
                    if (colorName.contentEquals("vermelho"))
                        verseViews[i].setBackgroundColor(colorRed);
                    if (colorName.contentEquals("laranja"))
                        verseViews[i].setBackgroundColor(colorOrange);
                    if (colorName.contentEquals("rosa"))
                        verseViews[i].setBackgroundColor(colorPink);
                    if (colorName.contentEquals("roxo"))
                        verseViews[i].setBackgroundColor(colorPurple);

                    outerPlaceholder.addView(verseViews[i]);

                    // Added note indicator
                    noteText = prefs.getString("anotacoes_" + BookUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor.getString(2), "");
                    noteVerseNumber = verseCursor.getString(2);
                    // getString returns the default literal itself when the key is missing, so
                    // this reference comparison with "" adds a label only when a note key exists.
                    if (noteText != "") {

                        noteIndicatorViews[i] = new TextView(appContext);
                        noteIndicatorViews[i].setText(getString(R.string.anotacoes_texto));
                        noteIndicatorViews[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        noteIndicatorViews[i].setTextSize(fontSize);
                        noteIndicatorViews[i].setTextColor(getResources().getColor(R.color.material_bible_offline_amber));
                        noteIndicatorViews[i].setOnClickListener(noteClickListener);
                        // set views ID
                        noteIndicatorViews[i].setId(i);

                        outerPlaceholder.addView(noteIndicatorViews[i]);

                    }

                    // END Note indicator

                    if (i == verseCursor.getCount() - 1) {
                        // The new view has not been laid out yet, so getHeight() is 0 and the last
                        // row gets a fixed height of 750 pixels, leaving room below the final
                        // verse.
                        ViewGroup.LayoutParams params = verseViews[i].getLayoutParams();
                        params.height = verseViews[i].getHeight() + 750;
                        verseViews[i].setLayoutParams(params);
                    }
                }

                Log.v("Tempo", "onCreateView 1 FIM VERSE");

                if (chapter == null)
                    chapter = 1;

                verseCursor.close();

                // On a first load onResume ran before the rows existed and left resumeFlag at 1,
                // so the first layout after these rows are added scrolls to the saved verse and
                // clears the flag.
                outerPlaceholder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        if (resumeFlag == 1) {
                            Log.v("Entrei ------------>", "RESUME Tree");
                            verse = prefs.getInt("ver", 1);
                            Log.v("Entrei ------------>", "RESUME " + verse);
                            int viewCoords[] = new int[2];
                            int scrollViewCoords[] = new int[2];
                            if (verse == null)
                                verse = 1;

                            if(verseViews.length < verse)
                                verse = 1;

                            if (verseViews.length > 0 && verseViews[verse - 1] != null) {
                                if (verseViews.length < verse - 1)
                                    verse = verseViews.length;

                                Log.v("Entrei ------------>", "RESUME VER " + verse);
                                verseViews[verse - 1].getLocationOnScreen(viewCoords);

                                ScrollView sv = (ScrollView) rootView.findViewById(R.id.scrollView1);
                                sv.getLocationOnScreen(scrollViewCoords);

                                Log.d("Entrei ------------>", "" + scrollViewCoords[1] + " " + viewCoords[1]);

                                if (viewCoords[1] > scrollViewCoords[1]) {
                                    if (verse == 1)
                                        sv.scrollTo(0, 0);
                                    else
                                        sv.scrollTo(0, viewCoords[1] - scrollViewCoords[1]);
                                }
                            }
                        }

                        resumeFlag = 0;
                    }
                });

                // Set when the previous chapter's audio ended; this chapter's audio then starts at
                // once through the multVerse false path.
                Bundle extras = getArguments();
                if (extras != null && extras.getBoolean("audiodownload", false))
                    playSelectedAudio(false);

                // Started only now because the right column reads verseViews to size its arrays
                // and to match row heights.
                new LoadChapterLegacyTask().execute();

                // Inside the try, so the spinner is hidden only when every step above completes.
                progressBar.setVisibility(View.GONE);

            } catch (Exception e) {
            }
        }
    }
}
