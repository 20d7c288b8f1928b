/*
 * Tests the older language list, LanguageFragment, which openLanguages reaches from settings, and
 * importing a Bible file through FileExplorerFragment. Downloads use LangNewActivityTest's server
 * and helpers, and the @After method stops that server and clears hostversion. A tap without
 * storage access ends in a permission request, which grantRequestedStorage answers with a granted
 * result. tapAndGrant denies access first so that every tap goes through that path, then waits for
 * a new errodown dialog. startedMain drains the queue of started activities and reports whether
 * the main screen was among them.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.app;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.prefs;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.row;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.settle;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.shows;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.versionsDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExplorerFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LanguageFragmentTest {

    @After
    public void stopServer() {
        // server is a static field, so calling stopServer through a fresh instance stops the
        // server that serve started.
        new LangNewActivityTest().stopServer();
    }

    /** Settings' language button opens the legacy list; after the storage grant a tap downloads with a progress dialog and installs. */
    @Test
    public void legacyListDownloadsAndInstalls() throws Exception {
        LangNewActivityTest.serve("/versions/asv.jpg", LangNewActivityTest.versionFile("ASV legacy"));
        Activity main = openLanguages();
        row(main, "American Standard Version").performClick();
        grantRequestedStorage(main);
        // While the download runs, the latest shown dialog is the progress dialog, and it carries
        // msgdown.
        assertTrue(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains(app().getString(R.string.msgdown)));
        Intent next = LangNewActivityTest.waitForStart();
        assertEquals(YourAppMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("asv", prefs().getString("versaob", null));
        assertTrue(shows(LangNewActivityTest.start(next), "ASV legacy"));
    }

    /** A version file that fails to install is deleted and the bundled database is installed, and named, instead. */
    @Test
    public void failedInstallFallsBackToBundledDatabase() throws Exception {
        versionsDir().mkdirs();
        // A local weymouth_nt.jpg that cannot be installed: tapping tries it, and the test then
        // expects the file deleted, versaob set to kjv_apocrypha and that version's text shown.
        Files.write(new File(versionsDir(), "weymouth_nt.jpg").toPath(), "broken".getBytes("UTF-8"));
        Activity main = openLanguages();
        row(main, "Weymouth New Testament").performClick();
        grantRequestedStorage(main);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(app().getString(R.string.errodown)));
        assertFalse(new File(versionsDir(), "weymouth_nt.jpg").exists());
        assertEquals("kjv_apocrypha", prefs().getString("versaob", null));
        assertTrue(shows(LangNewActivityTest.start(LangNewActivityTest.waitForStart()), "In the beginning God created"));
    }

    /** A download the server lacks, and installs that fail with the asset too (no databases folder), show errodown and install nothing; a short file name in the folder is passed over. */
    @Test
    public void failedDownloadOrInstallShowsTheErrorOnly() throws Exception {
        LangNewActivityTest.serve("/versions/weymouth_nt.jpg", "broken".getBytes("UTF-8"));
        versionsDir().mkdirs();
        // An empty file with a name too short to be a version, which the list must pass over.
        Files.write(new File(versionsDir(), "nt.jpg").toPath(), new byte[0]);
        Activity main = openLanguages();
        // The version stored before the failing taps; it must not change.
        String version = prefs().getString("versaob", null);
        // The ASV tap must end in errodown with no start of the main screen.
        tapAndGrant(main, "American Standard Version");
        assertFalse(startedMain());
        assertEquals(version, prefs().getString("versaob", null));

        // The parent of any database path is the app's databases folder. Removing it along with
        // its files makes installing the bundled database fail too.
        File databases = app().getDatabasePath("x").getParentFile();
        for (File file : databases.listFiles()) file.delete();
        databases.delete();
        // A broken local asv.jpg now fails as well, and with no fallback left it must be deleted.
        Files.write(new File(versionsDir(), "asv.jpg").toPath(), "broken".getBytes("UTF-8"));
        tapAndGrant(main, "American Standard Version");
        assertFalse(new File(versionsDir(), "asv.jpg").exists());
        // Weymouth downloads as "broken", fails the same way and is deleted.
        tapAndGrant(main, "Weymouth New Testament");
        assertFalse(new File(versionsDir(), "weymouth_nt.jpg").exists());
        assertFalse(startedMain());
    }

    private static boolean startedMain() {
        // Every pending start is drained, so each call also empties the queue for the next check;
        // a start with no component is skipped.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(YourAppMainActivity.class.getName())) return true;
        }
        return false;
    }

    /** Taps the row without storage access, grants it and waits for a new dialog that says errodown. */
    private static void tapAndGrant(Activity main, String version) throws Exception {
        // Denying first makes the tap ask for permission even when an earlier step granted it.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Dialogs shown before the tap are skipped, so an old errodown cannot satisfy the wait.
        int before = ShadowDialog.getShownDialogs().size();
        row(main, version).performClick();
        grantRequestedStorage(main);
        // Up to 50 settles; if no errodown dialog appears, the helper fails the test.
        for (int i = 0; i < 50; i++) {
            java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
            for (android.app.Dialog dialog : shown.subList(before, shown.size())) {
                // ProgressDialog is also an AlertDialog, so it is ruled out explicitly;
                // String.valueOf copes with a null message.
                if (dialog instanceof android.app.AlertDialog && !(dialog instanceof ProgressDialog)
                        && String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage()).contains(app().getString(R.string.errodown))) return;
            }
            settle(main);
        }
        throw new AssertionError("no errodown");
    }

    /** The import button opens FileExplorerFragment; a Bible of 7000 rows becomes the current version and MF opens; a short one shows the error. */
    @Test
    public void importThroughFileExplorerFragment() throws Exception {
        // good.db holds 7000 rows and small.db holds 10; the short one must be refused with
        // import_erro.
        File good = com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExploreActivityTest.bibleFile("good.db", 7000);
        File small = com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExploreActivityTest.bibleFile("small.db", 10);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = openLanguages();
        ((android.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.import_menu).getActionView()
                .findViewById(R.id.import_mode).performClick();
        // The import button sits in an action view of the toolbar menu; after a settle,
        // FileExplorerFragment must fill main_container.
        settle(main);
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FileExplorerFragment);

        com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExploreActivityTest.pick(main, (ListView) main.findViewById(android.R.id.list), small);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(app().getString(R.string.import_erro)));

        com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExploreActivityTest.pick(main, (ListView) main.findViewById(android.R.id.list), good);
        // An import is stored as versaob "sqlite_" plus the file name, and is copied to
        // versionsDir with .jpg added.
        assertEquals("sqlite_good.db", prefs().getString("versaob", null));
        assertTrue(new File(versionsDir(), "sqlite_good.db.jpg").exists());
        // Waits up to 50 settles for MainFragment to show the imported text.
        for (int i = 0; i < 50 && !shows(main, "Imported beginning"); i++) settle(main);
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment);
        assertTrue(shows(main, "Imported beginning"));
    }

    private static Activity openLanguages() throws Exception {
        // classw=settings opens ConfigFragment, whose button2 switches main_container to
        // LanguageFragment.
        Activity main = AppHost.launch("classw=settings", false);
        settle(main);
        main.findViewById(R.id.button2).performClick();
        settle(main);
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LanguageFragment);
        return main;
    }

    /** The host's part of a fragment's permission request: the user grants it and the result comes back. */
    static void grantRequestedStorage(Activity activity) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric records the permission request as an activity started for a result, and
        // receiveResult sends the answer back to it.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The extras hold the permission names and their results; 0 is
        // PackageManager.PERMISSION_GRANTED.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        settle(activity);
    }
}
