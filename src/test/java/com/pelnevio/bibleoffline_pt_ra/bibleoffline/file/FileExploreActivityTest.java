/*
 * Tests importing a Bible from external storage through both file pickers: FileExploreActivity,
 * started from the versions screen's import button, and FileExplorerFragment, shown inside the
 * main activity from Settings. bibleFile and friends write test files at the top of external
 * storage, and pick() taps one, confirms the dialog that names it, and polls until either
 * "versaob" switches to sqlite_<name> or an error dialog titled with "[name]" appears. After
 * failures, assertKept checks that the text file is unchanged and that the built-in Bible still
 * opens.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileExploreActivityTest {

    /** Tab 1's import opens FileExploreActivity; a Bible of 7000 rows becomes the current version; a short one, one without the table,
     *  one with a row that is not numbered or a file that is not a database shows the error and leaves the Bible and the file as they were. */
    @Test
    public void importThroughFileExploreActivity() throws Exception {
        // 7000 rows are accepted, 6999 are rejected as too short, and rows = 0 gives a database
        // with no Bible table at all.
        File good = bibleFile("good.db", 7000);
        File small = bibleFile("small.db", 6999);
        File other = bibleFile("other.db", 0);
        File broken = brokenBibleFile("broken.db");
        File text = textFile("notes.txt");
        Activity lang = LangNewActivityTest.openVersions();
        ((android.widget.Toolbar) lang.findViewById(R.id.toolbar)).getMenu().findItem(R.id.import_menu).getActionView()
                .findViewById(R.id.import_mode).performClick();
        Activity explore = LangNewActivityTest.start(LangNewActivityTest.waitForStart());
        assertEquals(FileExploreActivity.class, explore.getClass());
        ListView list = (ListView) explore.findViewById(R.id.list);

        // Each bad file must end in a dialog whose message contains import_erro; the same explorer
        // stays open for the next pick.
        for (File wrong : new File[] {small, other, broken, text}) {
            pick(explore, list, wrong);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(explore.getString(R.string.import_erro)));
        }
        // Checked after all four failures, so no failed import has touched the text file or the
        // current Bible.
        assertKept(text);
        pick(explore, list, good);
        // A successful import names the version "sqlite_" plus the file name and stores the copy
        // as that name plus ".jpg" in the versions folder.
        assertEquals("sqlite_good.db", LangNewActivityTest.prefs().getString("versaob", null));
        assertTrue(new File(LangNewActivityTest.versionsDir(), "sqlite_good.db.jpg").exists());
        Activity main = LangNewActivityTest.start(new Intent(explore, YourAppMainActivity.class));
        // A fresh main activity shows the first imported row, which proves the reader now reads
        // the imported database.
        assertTrue(LangNewActivityTest.shows(main, "Imported beginning"));
    }

    /** LanguageFragment's import: a row that is not numbered or a file that is not a database shows the error and keeps the Bible and the file;
     *  a good Bible imported next becomes the current version. */
    @Test
    public void failedImportThroughFileExplorerFragment() throws Exception {
        File broken = brokenBibleFile("broken.db");
        File text = textFile("notes.txt");
        File good = bibleFile("good.db", 7000);
        Activity main = openFileExplorerFragment();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (File wrong : new File[] {broken, text}) {
            pick(main, list, wrong);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(main.getString(R.string.import_erro)));
        }
        assertKept(text);
        pick(main, list, good);
        assertEquals("sqlite_good.db", LangNewActivityTest.prefs().getString("versaob", null));
    }

    /** Storage that can't be listed opens both explorers with an empty list. */
    @Test
    public void unlistableStorageShowsNoFiles() throws Exception {
        Activity lang = LangNewActivityTest.openVersions();
        // Points external storage at a folder that does not exist, so listing it yields nothing in
        // either explorer.
        ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "missing").toPath());
        ((android.widget.Toolbar) lang.findViewById(R.id.toolbar)).getMenu().findItem(R.id.import_menu).getActionView()
                .findViewById(R.id.import_mode).performClick();
        Activity explore = LangNewActivityTest.start(LangNewActivityTest.waitForStart());
        assertEquals(0, ((ListView) explore.findViewById(R.id.list)).getCount());
        assertEquals(0, ((ListView) openFileExplorerFragment().findViewById(android.R.id.list)).getCount());
    }

    /** The app's start into Settings, its languages button, then the import button, which shows FileExplorerFragment. */
    private static Activity openFileExplorerFragment() throws Exception {
        // The fragment path is given read permission on storage before it is opened.
        shadowOf(LangNewActivityTest.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = AppHost.launch("classw=settings", false);
        LangNewActivityTest.settle(main);
        main.findViewById(R.id.button2).performClick();
        LangNewActivityTest.settle(main);
        ((android.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.import_menu).getActionView()
                .findViewById(R.id.import_mode).performClick();
        LangNewActivityTest.settle(main);
        // The import button must have replaced main_container's fragment with
        // FileExplorerFragment; the caller then uses its list.
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FileExplorerFragment);
        return main;
    }

    /** The text file is as written and the app still reads its own Bible. */
    private static void assertKept(File text) throws Exception {
        // The file's bytes are compared as UTF-8 with what textFile wrote.
        assertTrue(text.getName() + " changed", "My notes".equals(new String(Files.readAllBytes(text.toPath()), "UTF-8")));
        Activity main = LangNewActivityTest.start(new Intent(LangNewActivityTest.app(), YourAppMainActivity.class));
        assertTrue(LangNewActivityTest.shows(main, "In the beginning God created"));
    }

    /** A Bible of 7000 rows whose last row's chapter is a word. */
    private static File brokenBibleFile(String name) {
        File file = bibleFile(name, 7000);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Rows are inserted in order starting from rowid 1, so rowid 7000 is the last row, and
        // only its chapter stops being a number.
        db.execSQL("UPDATE Bible SET Chapter = 'one' WHERE rowid = 7000");
        db.close();
        return file;
    }

    /** A plain text file at the top of external storage. */
    private static File textFile(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), "My notes".getBytes("UTF-8"));
        return file;
    }

    /** A SQLite file at the top of external storage (AppHost mounts it); its Bible table (none when rows is 0) starts with Genesis 1:1. */
    public static File bibleFile(String name, int rows) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // When rows is 0, the database gets only a Verses table, which serves as the case of a
        // database without a Bible table.
        if (rows > 0) {
            db.execSQL("CREATE TABLE Bible (Book INTEGER, Chapter INTEGER, Verse INTEGER, Scripture TEXT)");
            db.beginTransaction();
            for (int i = 0; i < rows; i++) {
                // Row i becomes book 1 + i / 200, chapter 1 + (i / 20) % 10 and verse 1 + i % 20.
                // Row 0 is 1:1:1 and row 6999 is book 35, chapter 10, verse 20.
                db.execSQL("INSERT INTO Bible VALUES (?, ?, ?, ?)", new Object[] {1 + i / 200, 1 + i / 20 % 10, 1 + i % 20,
                        i == 0 ? "Imported beginning." : "Imported verse " + i});
            }
            // All rows go in one transaction, marked successful before endTransaction so they are
            // committed.
            db.setTransactionSuccessful();
            db.endTransaction();
        } else {
            db.execSQL("CREATE TABLE Verses (Scripture TEXT)");
        }
        db.close();
        return file;
    }

    /** Taps the file in the explorer's list, confirms, and waits for the import to end: the version switched or its error dialog. */
    public static void pick(Activity activity, ListView list, File file) throws Exception {
        int position = 0;
        while (!list.getAdapter().getItem(position).equals(file.getName())) position++;
        list.performItemClick(null, position, position);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message must name the file, which shows the tap reached the right row.
        assertTrue(shadowOf(confirm).getMessage().toString().contains(file.getName()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Up to 300 settle rounds. The loop stops on success, or on a newer, showing dialog whose
        // title contains "[name]"; the caller's assertions report a timeout.
        for (int i = 0; i < 300; i++) {
            LangNewActivityTest.settle(activity);
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            if (("sqlite_" + file.getName()).equals(LangNewActivityTest.prefs().getString("versaob", null))
                    || shown != confirm && shown.isShowing() && shadowOf(shown).getTitle().toString().contains("[" + file.getName() + "]")) break;
        }
    }
}
