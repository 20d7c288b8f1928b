package com.pelnevio.bibleoffline_pt_ra.bibleoffline.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileExploreActivityTest {

    /** Job 52: tab 1's import opens FileExploreActivity; a Bible of 7000 rows becomes the current version; a short one or one without the table shows the error. */
    @Test
    public void importThroughFileExploreActivity() throws Exception {
        File good = bibleFile("good.db", 7000);
        File small = bibleFile("small.db", 6999);
        File other = bibleFile("other.db", 0);
        Activity lang = LangNewActivityTest.openVersions();
        ((android.widget.Toolbar) lang.findViewById(R.id.toolbar)).getMenu().findItem(R.id.import_menu).getActionView()
                .findViewById(R.id.import_mode).performClick();
        Activity explore = LangNewActivityTest.start(LangNewActivityTest.waitForStart());
        assertEquals(FileExploreActivity.class, explore.getClass());
        ListView list = (ListView) explore.findViewById(R.id.list);

        for (File wrong : new File[] {small, other}) {
            pick(explore, list, wrong);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(explore.getString(R.string.import_erro)));
        }
        pick(explore, list, good);
        assertEquals("sqlite_good.db", LangNewActivityTest.prefs().getString("versaob", null));
        assertTrue(new File(LangNewActivityTest.versionsDir(), "sqlite_good.db.jpg").exists());
        Activity main = LangNewActivityTest.start(new Intent(explore, YourAppMainActivity.class));
        assertTrue(LangNewActivityTest.shows(main, "Imported beginning"));
    }

    /** A SQLite file at the top of external storage (AppHost mounts it); its Bible table (none when rows is 0) starts with Genesis 1:1. */
    public static File bibleFile(String name, int rows) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (rows > 0) {
            db.execSQL("CREATE TABLE Bible (Book INTEGER, Chapter INTEGER, Verse INTEGER, Scripture TEXT)");
            db.beginTransaction();
            for (int i = 0; i < rows; i++) {
                db.execSQL("INSERT INTO Bible VALUES (?, ?, ?, ?)", new Object[] {1 + i / 200, 1 + i / 20 % 10, 1 + i % 20,
                        i == 0 ? "Imported beginning." : "Imported verse " + i});
            }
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
        assertTrue(shadowOf(confirm).getMessage().toString().contains(file.getName()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300; i++) {
            LangNewActivityTest.settle(activity);
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            if (("sqlite_" + file.getName()).equals(LangNewActivityTest.prefs().getString("versaob", null))
                    || shown != confirm && shown.isShowing() && shadowOf(shown).getTitle().toString().contains("[" + file.getName() + "]")) break;
        }
    }
}
