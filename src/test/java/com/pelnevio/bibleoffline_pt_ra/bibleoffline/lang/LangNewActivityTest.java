/*
 * Tests the versions screen, LangNewActivity, and holds static helpers that the other test classes
 * import. serve puts files into SERVED and starts one local HttpServer, pointing the hostversion
 * system property at its /versions/ path. versionFile builds the gzipped SQLite files the server
 * hands out. HOLD can stall every answer, so a test can act while a download is still running.
 * waitForStart polls for the next activity start, and start builds that activity and settles it.
 * The @After method stops the server and clears hostversion, which the next serve call sets again.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LangNewActivityTest {

    /** Files the test's own server hands out, by path. */
    static final Map<String, byte[]> SERVED = new HashMap<String, byte[]>();
    private static HttpServer server;
    /** While set, the server holds its answers back until the test counts it down. */
    static volatile java.util.concurrent.CountDownLatch HOLD;

    @After
    public void stopServer() {
        // server is null when the test never called serve; nulling it lets the next serve create a
        // fresh server on a new port.
        if (server != null) server.stop(0);
        server = null;
        // Without this, a later test would send its version downloads to the stopped server's
        // port.
        System.clearProperty("hostversion");
    }

    /** The versions screen with its three tabs, from classw=lang, the toolbar's version label and settings. */
    @Test
    public void versionsScreenOpensFromExtraLabelAndSettings() throws Exception {
        Activity lang = AppHost.launch("classw=lang", false);
        assertEquals(LangNewActivity.class, lang.getClass());
        ViewPager pager = (ViewPager) lang.findViewById(R.id.container);
        // The pager has three tabs. Tab 1 holds switch1, and moving to it stores 1 as tabselect in
        // "Options".
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(shows(lang, "American Standard Version"));
        pager.setCurrentItem(1);
        settle(lang);
        assertNotNull(lang.findViewById(R.id.switch1));
        assertEquals(1, lang.getSharedPreferences("Options", 0).getInt("tabselect", 0));

        Activity main = AppHost.launch("", false);
        android.widget.Toolbar toolbar = (android.widget.Toolbar) main.findViewById(R.id.toolbar);
        TextView label = (TextView) toolbar.getMenu().findItem(R.id.bible_lang).getActionView().findViewById(R.id.bible_mode_cap);
        assertEquals("KJV", label.getText().toString());
        // The toolbar's version label shows the current version's short name and opens
        // LangNewActivity when tapped.
        label.performClick();
        assertEquals(LangNewActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.nav_preferences);
        Activity settings = start(shadowOf(app()).getNextStartedActivity());
        // The settings activity hosts platform PreferenceFragments, and the first of them holds
        // the NEW_versoes entry.
        android.preference.PreferenceFragment general = (android.preference.PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        android.preference.Preference versions = general.findPreference("NEW_versoes");
        // The preference's listener is called directly. It starts YourAppMainActivity, which in
        // turn starts LangNewActivity, so the two starts are checked one after the other.
        versions.getOnPreferenceClickListener().onPreferenceClick(versions);
        Activity mainAgain = start(shadowOf(app()).getNextStartedActivity());
        assertEquals(YourAppMainActivity.class, mainAgain.getClass());
        assertEquals(LangNewActivity.class.getName(), waitForStart().getComponent().getClassName());
    }

    /** After the storage grant the tap is replayed, the version downloaded from hostversion is installed and read; the bundled one is installed back. */
    @Test
    public void downloadInstallReadAndSwitchBack() throws Exception {
        serve("/versions/asv.jpg", versionFile("ASV text of Genesis one one."));
        Activity lang = AppHost.launch("classw=lang", false);
        settle(lang);
        // Without storage access the tap first asks for permission; grantRequestedStorage grants
        // it and replays the result, and only then does the download run.
        row(lang, "American Standard Version").performClick();
        LanguageFragmentTest.grantRequestedStorage(lang);
        Intent next = waitForStart();
        assertEquals(YourAppMainActivity.class.getName(), next.getComponent().getClassName());
        // The downloaded file is kept under versionsDir with its served name, and versaob names
        // the installed version.
        assertTrue(new File(versionsDir(), "asv.jpg").exists());
        assertEquals("asv", prefs().getString("versaob", null));
        Activity main = start(next);
        assertTrue(shows(main, "ASV text of Genesis one one."));

        lang = start(new Intent(app(), LangNewActivity.class));
        // The bundled version needs no download, so the main activity starts at once and versaob
        // goes back to kjv_apocrypha.
        row(lang, "King James Version").performClick();
        assertEquals(YourAppMainActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals("kjv_apocrypha", prefs().getString("versaob", null));
        assertTrue(shows(start(new Intent(app(), YourAppMainActivity.class)), "In the beginning God created"));
    }

    /** No network, a tap while a download runs, a corrupt file; NVI asks for sign-in first. */
    @Test
    public void downloadChecksAndSignInFirst() throws Exception {
        Activity lang = openVersions();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the tap only shows isdownload. The saved NetworkInfo is put back
        // before the downloads below.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(lang, "American Standard Version").performClick();
        assertTrue(shows(lang, app().getString(R.string.isdownload)));
        shadowOf(cm).setActiveNetworkInfo(network);

        // The Weymouth body is plain text rather than gzip, so installing it must fail.
        serve("/versions/weymouth_nt.jpg", "not a gzip'd database".getBytes("UTF-8"));
        // The latch holds back the ASV answer, so that download is still running when Weymouth is
        // tapped; that tap must then show nivaudioclick.
        HOLD = new java.util.concurrent.CountDownLatch(1);
        serve("/versions/asv.jpg", versionFile("ASV"));
        row(lang, "American Standard Version").performClick();
        row(lang, "Weymouth New Testament").performClick();
        assertTrue(shows(lang, app().getString(R.string.nivaudioclick)));
        // Releasing the latch lets the ASV download finish and start the main activity. HOLD is
        // cleared afterwards so later requests are answered at once.
        HOLD.countDown();
        waitForStart();
        HOLD = null;

        lang = start(new Intent(app(), LangNewActivity.class));
        row(lang, "Weymouth New Testament").performClick();
        // Up to 50 settles wait for errodown. After that, the broken file must be gone and versaob
        // must still be "asv" from the download above.
        for (int i = 0; i < 50 && !shows(lang, app().getString(R.string.errodown)); i++) settle(lang);
        assertTrue(shows(lang, app().getString(R.string.errodown)));
        assertFalse(new File(versionsDir(), "weymouth_nt.jpg").exists());
        assertEquals("asv", prefs().getString("versaob", null));

        serve("/versions/nvipt.jpg", versionFile("NVI"));
        row(lang, "Nova Vers").performClick();
        // NVI first starts LoginLangActivity. Filling in the email and password and pressing login
        // must finish that activity, and the second tap then installs nvipt.
        Intent login = waitForStart();
        assertEquals(com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.LoginLangActivity.class.getName(), login.getComponent().getClassName());
        Activity signIn = start(login);
        ((TextView) signIn.findViewById(R.id.login_email)).setText("reader@example.org");
        ((TextView) signIn.findViewById(R.id.login_password)).setText("secret");
        signIn.findViewById(R.id.login_button).performClick();
        settle(signIn);
        assertTrue(signIn.isFinishing());
        row(lang, "Nova Vers").performClick();
        waitForStart();
        assertEquals("nvipt", prefs().getString("versaob", null));
    }

    /** A long press deletes a downloaded version after confirmation; the bundled one is refused. */
    @Test
    public void longPressDeletesDownloadedVersionOnly() throws Exception {
        versionsDir().mkdirs();
        Files.write(new File(versionsDir(), "asv.jpg").toPath(), versionFile("ASV"));
        Activity lang = openVersions();
        // The bundled KJV cannot be erased: a long press on it only shows version_erase_no.
        row(lang, "King James Version").performLongClick();
        assertTrue(shows(lang, app().getString(R.string.version_erase_no)));
        row(lang, "American Standard Version").performLongClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("American Standard Version"));
        // Confirming deletes asv.jpg and restarts LangNewActivity, so the list is built again.
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle(lang);
        assertFalse(new File(versionsDir(), "asv.jpg").exists());
        assertEquals(LangNewActivity.class.getName(), waitForStart().getComponent().getClassName());
    }

    /** The search filters the list on name, label and language; closing it restores the list. */
    @Test
    public void searchFiltersAndClosingRestores() throws Exception {
        Activity lang = openVersions();
        android.view.MenuItem search = ((android.widget.Toolbar) lang.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The query "WNT" must match Weymouth New Testament but not the American Standard Version;
        // collapsing the action view must show both again.
        search.expandActionView();
        ((android.widget.SearchView) search.getActionView()).setQuery("WNT", false);
        settle(lang);
        assertTrue(shows(lang, "Weymouth New Testament"));
        assertFalse(shows(lang, "American Standard Version"));
        search.collapseActionView();
        settle(lang);
        assertTrue(shows(lang, "American Standard Version"));
        assertTrue(shows(lang, "Weymouth New Testament"));
    }

    /** The menu's erase-all deletes every downloaded and imported version (a file with a short name in the folder too). */
    @Test
    public void eraseAllDeletesEveryVersionFile() throws Exception {
        versionsDir().mkdirs();
        Files.write(new File(versionsDir(), "asv.jpg").toPath(), versionFile("ASV"));
        // An empty nt.jpg and an imported sqlite_mine.db.jpg sit beside the downloaded file, and
        // the imported one is listed as "Sqlite: mine.db". Erase-all must leave the folder with
        // zero files.
        Files.write(new File(versionsDir(), "nt.jpg").toPath(), new byte[0]);
        Files.write(new File(versionsDir(), "sqlite_mine.db.jpg").toPath(), versionFile("Mine"));
        Activity lang = openVersions();
        assertTrue(shows(lang, "Sqlite: mine.db"));
        shadowOf(lang).clickMenuItem(R.id.erasehistory);
        settle(lang);
        assertEquals(0, versionsDir().listFiles().length);
        assertFalse(shows(lang, "Sqlite: mine.db"));
    }

    // ---- helpers ----

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * These are the "Options" preferences where the app keeps versaob, split and tabselect.
     */
    public static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences("Options", Context.MODE_PRIVATE);
    }

    public static File versionsDir() {
        // Downloaded and imported version files live in the package-name folder on external
        // storage, under versions.
        return new File(Environment.getExternalStorageDirectory(), app().getPackageName() + "/versions");
    }

    /** The app's start with classw=lang, storage readable. */
    public static Activity openVersions() throws Exception {
        // Granting read access before the launch means that version taps do not stop for a
        // permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity lang = AppHost.launch("classw=lang", false);
        settle(lang);
        return lang;
    }

    public static Activity start(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so any started activity can be
        // built. setup takes it to the resumed state, and settle lets its first loading finish.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle(activity);
        return activity;
    }

    /** Lets background work finish and lays the window out, as a frame would. */
    public static void settle(Activity activity) throws Exception {
        // Three passes are used because work finished in one pass can post more work. Each pass
        // runs background work, advances the main looper by 20 ms and lays the window out at 1080
        // by 1920, so that list rows exist for findText.
        for (int i = 0; i < 3; i++) {
            AppHost.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
    }

    public static Intent waitForStart() throws Exception {
        // Up to 100 settles. Each getNextStartedActivity call takes the oldest start request, so
        // any given start is seen only once.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) return next;
            AppHost.settle();
        }
        throw new AssertionError("no activity started");
    }

    /** The list row (a child of a RecyclerView's column) that shows the text. */
    public static View row(Activity activity, String text) {
        View view = AppHost.findText(activity.getWindow().getDecorView(), text, true);
        assertNotNull(text, view);
        // The loop climbs until the view's parent is a direct child of a RecyclerView; a text view
        // that already sits there is returned unchanged.
        while (!(view.getParent().getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static boolean shows(Activity activity, String text) {
        return AppHost.findText(activity.getWindow().getDecorView(), text, true) != null;
    }

    /** Starts the test's server on this machine and points remote config hostversion at it. */
    public static void serve(String path, byte[] body) throws Exception {
        // SERVED is static and never cleared, so paths from earlier serve calls stay registered,
        // and serving the same path again replaces its bytes.
        SERVED.put(path, body);
        // Only the first call creates the server; later calls just add paths, which the running
        // handler looks up on every request.
        if (server == null) {
            // Port 0 lets the system choose a free port, which is read back to build hostversion.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] bytes = SERVED.get(exchange.getRequestURI().getPath());
                // HOLD is read once per request into a local, so a request that saw the latch
                // keeps waiting on it even if the test sets HOLD to null in the meantime.
                java.util.concurrent.CountDownLatch hold = HOLD;
                try {
                    // The wait lasts at most 10 seconds, so a latch that is never counted down
                    // only delays the answer instead of hanging it.
                    if (hold != null) hold.await(10, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (bytes == null) {
                    // A path missing from SERVED gets a 404 with no body (length -1).
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, bytes.length);
                    exchange.getResponseBody().write(bytes);
                }
                exchange.close();
            });
            server.start();
            // hostversion ends in /versions/, so the paths passed to serve begin with /versions/
            // followed by the file name.
            System.setProperty("hostversion", "http://127.0.0.1:" + server.getAddress().getPort() + "/versions/");
        }
    }

    /** A version file in the bundled format: gzip of a SQLite db whose bible table holds Genesis 1:1. */
    public static byte[] versionFile(String genesis11) throws Exception {
        File db = File.createTempFile("version", ".db");
        // createTempFile leaves an empty file behind; deleting it lets openOrCreateDatabase create
        // a new database in its place.
        db.delete();
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        // This is the bible table the app reads. The single row has livro '01O', chapter 1 and
        // verse 1, with the given text.
        sql.execSQL("CREATE TABLE bible (capitulo INTEGER NOT NULL, _id INTEGER PRIMARY KEY, livro TEXT NOT NULL, texto TEXT NOT NULL, versiculo INTEGER NOT NULL)");
        sql.execSQL("INSERT INTO bible VALUES (1, 1, '01O', ?, 1)", new Object[] {genesis11});
        // Sets the database's user_version to 1.
        sql.setVersion(1);
        sql.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole database file is gzipped into memory. Closing the stream writes the gzip
        // trailer before toByteArray reads the bytes.
        try (OutputStream out = new GZIPOutputStream(bytes)) {
            out.write(Files.readAllBytes(db.toPath()));
        }
        return bytes.toByteArray();
    }
}
