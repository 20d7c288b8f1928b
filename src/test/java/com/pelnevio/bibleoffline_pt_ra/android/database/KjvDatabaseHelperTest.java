/*
 * Checks that the helper's first-use path leaves a readable Bible. ensureDatabase is called before
 * openDatabase, and the writable database is then queried directly on the "bible" table. Two known
 * passages are checked by row count, verse number and opening words. The same calls must also
 * record "kjv_apocrypha" as the "versaob" option.
 */
package com.pelnevio.bibleoffline_pt_ra.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KjvDatabaseHelperTest {

    @Test
    public void ensureDatabaseCopiesTheBundledBible() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KjvDatabaseHelper helper = new KjvDatabaseHelper(context);
        helper.ensureDatabase();
        helper.openDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Column order matters: the getters below read by index, with 2 as the verse number and 3
        // as the text.
        String[] columns = {"livro", "capitulo", "versiculo", "texto"};

        Cursor genesis = db.query("bible", columns, "livro = ? and capitulo = ?", new String[]{"01O", "1"}, null, null, null);
        // Genesis chapter 1 has 31 verses, so one row per verse gives exactly 31; a duplicated or
        // partial copy would change the count.
        assertEquals(31, genesis.getCount());
        genesis.moveToFirst();
        assertTrue(genesis.getString(3).startsWith("In the beginning God created the heaven and the earth"));
        genesis.close();

        Cursor john = db.query("bible", columns, "livro = ? and capitulo = ?", new String[]{"43N", "3"}, null, null, null);
        // Cursor positions start at 0, so position 15 is the sixteenth row. With rows in verse
        // order that is verse 16, checked in column 2.
        john.moveToPosition(15);
        assertEquals(16, john.getInt(2));
        assertTrue(john.getString(3).startsWith("For God so loved the world"));
        john.close();
        // A null default means a missing value fails this assertion instead of matching by
        // accident.
        assertEquals("kjv_apocrypha", context.getSharedPreferences("Options", 0).getString("versaob", null));
        helper.close();
    }
}
