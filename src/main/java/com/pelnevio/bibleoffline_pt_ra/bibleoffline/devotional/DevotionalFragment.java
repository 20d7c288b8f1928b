/*
 * Shows a daily verse screen: the current day of the year picks an entry from a reference list in
 * resources, and that entry's book|chapter|verse parts are looked up in the bible table and shown
 * in a text view. The menu arrows move the day back or forward, reload the verse and relabel the
 * date. Buttons copy the verse or share it through a chooser built from text-sharing apps or a
 * Facebook link dialog, and tapping the verse stores its location in preferences and opens the
 * main reading screen. The ad-free flag, version and display mode are read from the "Options"
 * preferences when the view is created. The book, chapter, verse and verseText fields that
 * loadVerse sets are what the click handlers later use.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.database.KjvDatabaseHelper;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareTargetAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DevotionalFragment extends Fragment {
    /**
     * Day being shown, starting at today's day of year; only the back arrow wraps it (to 365), so
     * forward steps can pass the list length and rely on loadVerse to wrap the index.
     */
    Integer dayOfYear;
    String[] verseRefs, bookNames;
    MenuItem dateMenuItem;
    TextView dateView, verseDayView;
    KjvDatabaseHelper database;
    View view;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Display mode read from "modo"; BookUtils.isDarkMode uses it to decide whether menu icons are
     * tinted white.
     */
    Integer mode;
    private ViewGroup container;
    private Menu menu;
    /**
     * Set from the last row read by loadVerse; the copy, share and verse-tap handlers read them,
     * so they stay null until a verse has loaded.
     */
    String verseText, verse, book, chapter, version;
    private AdView adView;
    /**
     * Ad-free purchase flag; when true adView is never assigned, so every use of adView is guarded
     * by this flag or by a null check.
     */
    Boolean noAds;
    private Context context;
    private BackupManager backupManager;
    private SharedPreferences preferences;
    private View.OnClickListener verseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Integer.valueOf throws if verse or chapter is null or not numeric, and the empty
            // catch then makes the tap do nothing.
            try {
                // Stores the shown location as ver, cap and livro, then notifies BackupManager
                // that the preferences changed.
                prefsEditor.putInt("ver", Integer.valueOf(verse));
                prefsEditor.putInt("cap", Integer.valueOf(chapter));
                prefsEditor.putString("livro", book);
                prefsEditor.commit();
                backupManager.dataChanged();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                // Replaces whatever occupies the container passed to onCreateView, and adds this
                // screen to the back stack so Back returns here.
                manager.beginTransaction().replace(container.getId(), new com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment()).addToBackStack(null).commit();
            } catch (Exception e){
            }
        }
    };
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    @SuppressLint("NewApi")
    private View.OnClickListener copyClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(getActivity().CLIPBOARD_SERVICE);

            String appName = getString(R.string.app_name);

            // The copied text is the verse line with " - " and the app name appended, confirmed by
            // a long Snackbar.
            String text = verseText + " - " + appName;
            clipboard.setText(text);
            Snackbar.make(getView(), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        String title = "";
        @Override
        public void onClick(View v) {
            title = "";
            String appName = getString(R.string.app_name);
            if (version.contentEquals("kja")) {
                appName = "Bíblia KJA Offline";
            }
            title = verseText + " - " + appName;
            if (!noAds) {
                // Hides the banner while the share chooser is open; the chooser's item handler
                // makes it visible again.
                adView.setVisibility(View.INVISIBLE);
            }
            shareVerse(title);
            title = null;
        }
    };

    /**
     * Builds a separate fragment carrying the given string as its argument under
     * DEVOCIONAL_FRAGMENT; the instance it is called on is left unchanged.
     */
    public DevotionalFragment newInstance(String devocional) {
        DevotionalFragment mFragment = new DevotionalFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("DEVOCIONAL_FRAGMENT", devocional);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The retained instance keeps this object across configuration changes, but onCreateView
        // still runs again and resets the day to today.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK is initialised before the CallbackManager and ShareDialog that depend on it are
        // created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        context = getActivity().getApplicationContext();
        backupManager = new BackupManager(context);

        preferences = getActivity().getSharedPreferences("Options",Context.MODE_PRIVATE);;
        prefsEditor = preferences.edit();
        prefsEditor.commit();
        // Preferences are read before inflation because noAds chooses which layout is inflated
        // below.
        noAds = preferences.getBoolean("compra_noads", false);
        version = preferences.getString("versaob", getString(R.string.versaob));
        mode = preferences.getInt("modo", 0);
        this.container = container;

        // Record this screen in the fragment history kept in the preferences
        Integer fragmentSize = preferences.getInt("tfragment_size", 0);
        // Appends at index fragmentSize and then grows the size. With size 3, this writes tfragment_3 and
        // stores 4. Every view creation adds one entry.
        prefsEditor.putString("tfragment_" + fragmentSize, this.getClass().getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", fragmentSize+1);
        prefsEditor.commit();

        if (!noAds) {
            view = inflater.inflate(R.layout.devocional, container, false);
        } else {
            view = inflater.inflate(R.layout.devocional_noads, container, false);
        }

        verseRefs = getActivity().getResources().getStringArray(R.array.verseswidget);
        verseDayView = (TextView) view.findViewById(R.id.verseday);
        verseDayView.setOnClickListener(verseClickListener);

        // Pattern D gives the day within the year, 1 to 366, which loadVerse uses as a 1-based
        // index into the verse list.
        SimpleDateFormat toDate = new SimpleDateFormat("D");
        String strDate = toDate.format(new Date());
        dayOfYear = Integer.valueOf(strDate);
        // Must run after verseDayView is found, because loadVerse writes the verse into it.
        loadVerse(dayOfYear);

        ((ImageButton) view.findViewById(R.id.imagecopiar)).setOnClickListener(copyClickListener);
        ((ImageButton) view.findViewById(R.id.imageshare)).setOnClickListener(shareClickListener);
        if (!noAds) {
            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        getActivity().setTitle(getString(R.string.devotionals));
        return view;
    }

    /**
     * Opens the bundled database, maps the day to an entry of verseswidget, queries the bible row
     * for that book, chapter and verse, and shows the cleaned text. Any exception in the query or
     * while reading the row is swallowed, and the view keeps its earlier text.
     */
    public void loadVerse(Integer day) {
        database = new KjvDatabaseHelper(context);
        bookNames = BookUtils.getBookNames(version, context);

        try {
            database.ensureDatabase();
        } catch (IOException ioe) {
            // The IOException becomes an Error, which the catch (Exception) blocks elsewhere in
            // this class do not intercept.
            throw new Error("Unable to create database");
        }

        try {
            database.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        String[] verseswidget = context.getResources().getStringArray(R.array.verseswidget);
        // Days past the end of the list start again from its beginning
        if (day>verseswidget.length) {
            // With 365 entries, day 366 becomes 365 % 365 + 1 = 1, and day 400 becomes 399 % 365 +
            // 1 = 35.
            day = (day - 1) % verseswidget.length + 1;
        }
        String widgetVerse = verseswidget[day - 1];

        // Each entry has the form book|chapter|verse, and the three parts fill the where clause in
        // that order.
        String[] sep = widgetVerse.split("\\|");
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            Cursor c;
            c = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = '" + sep[0] + "' and capitulo = '" + sep[1] + "' and versiculo = '" + sep[2] + "'", null, null, null, null);
            // Only the first matching row is used.
            c.moveToPosition(0);

            book = c.getString(0);
            // The book code from the row is turned into a position in the version's list of book
            // names for display.
            String bookName = bookNames[BookUtils.getBookIndex(c.getString(0))];
            chapter = c.getString(1);
            verse = c.getString(2);
            // Before HTML parsing, the replacement character becomes à, {~} markers are removed
            // and the content between <n> and </n> is emptied. Appending an empty string turns the
            // parsed Spanned into a String.
            String text = Html.fromHtml(c.getString(3).replace("\ufffd", "à").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")) + "";
            // Produces lines shaped like "Name - 3.16: text", with chapter and verse joined by a
            // dot.
            verseText = bookName + " - " + chapter + "." + verse + ": " + text;

            verseDayView.setText(verseText);

            c.close();
            // The cursor and helper are closed only when every step succeeds; onStop and onDestroy
            // close the last helper as well.
            database.close();
        } catch (Exception ex) {
        }
    }

    public void shareVerse(String shareText) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // Lists every activity that accepts plain-text sends. The list is reversed before display,
        // so the chooser shows apps in the opposite of the package manager's order.
        final List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);
        Collections.reverse(matches);
        Log.v("Share", matches.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.share));

        final ShareTargetAdapter adapter = new ShareTargetAdapter(getActivity(), R.layout.list_action, matches.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                ResolveInfo choice = (ResolveInfo) adapter.getItem(index);
                Log.v("Share", choice.activityInfo.packageName);

                // A package name containing facebook gets a link share through the SDK dialog,
                // with the verse as its quote, instead of a text intent. If the dialog cannot show
                // link content, nothing is sent.
                if (choice.activityInfo.packageName.contains("facebook")) {
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        String pathapp = "app";
                        if ("en_kjv".equals("pt_kja")) {
                            pathapp = "appkja";
                        }
                        // The link path carries the version, book, chapter and verse of the last
                        // loaded verse.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse("http://verses.example/" + pathapp + "/" + version + "/" + book + "/" + chapter + "/" + verse))
                                .setQuote(verseText)
                                .build();
                        shareDialog.show(content);
                    }
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Targets the chosen activity explicitly, so no second system chooser appears.
                    shareIntent.setClassName(choice.activityInfo.packageName, choice.activityInfo.name);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                    getActivity().startActivity(shareIntent);
                }
                // Restores the banner that the share button hid.
                if (!noAds) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.devocional_menu, menu);

        // The date item uses a custom action view whose text view holds today's day and month.
        dateMenuItem = menu.findItem(R.id.devocional_data);
        SimpleDateFormat toDate = new SimpleDateFormat("dd/MM");
        String strDate = toDate.format(new Date());
        dateView = (TextView) MenuItemCompat.getActionView(dateMenuItem).findViewById(R.id.devotional_data);
        dateView.setText(strDate);

        if (BookUtils.isDarkMode(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable tmp = menu.getItem(i).getIcon();
                if (tmp != null) {
                    // mutate keeps the white tint on this icon instead of spreading it to other
                    // users of the same drawable.
                    tmp.mutate();
                    tmp.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            // The label is this fixed first day plus dayOfYear - 1 days, so day 32 falls 31 days
            // later, on the first day of the second month.
            cal.setTime(formatter.parse(String.valueOf("2013-01-01")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        switch (item.getItemId()) {
            case R.id.devocional_voltar:

                // Stepping back from day 1 wraps to 365, never to 366.
                dayOfYear = dayOfYear - 1;
                if (dayOfYear <= 0)
                    dayOfYear = 365;

                loadVerse(dayOfYear);

                cal.add(Calendar.DATE, dayOfYear - 1);
                SimpleDateFormat toDate = new SimpleDateFormat("dd/MM");
                String strDate = toDate.format(cal.getTime());
                dateView.setText(strDate);

                return true;

            case R.id.devocional_avancar:

                // There is no upper bound here: loadVerse wraps the list index, while the date
                // label keeps counting into the following year.
                dayOfYear = dayOfYear + 1;
                loadVerse(dayOfYear);

                cal.add(Calendar.DATE, dayOfYear - 1);
                toDate = new SimpleDateFormat("dd/MM");
                strDate = toDate.format(cal.getTime());
                dateView.setText(strDate);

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
        // Releases the helper created by the last load when the screen stops.
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onDestroy() {
        if (database != null) {
            database.close();
        }
        super.onDestroy();
        // adView exists only when the ad layout was inflated, hence the null checks here and in
        // onResume and onPause.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards activity results to the Facebook callback manager so the share dialog
            // receives its outcome; any exception from it is ignored.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }
}
