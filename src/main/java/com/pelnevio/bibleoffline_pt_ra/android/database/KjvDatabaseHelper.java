/*
 * Installs and reinstalls a SQLite database unpacked from a gzip asset, and records the text
 * version in the "Options" preferences. ensureDatabase copies only when the file does not open,
 * and does so under a class-wide lock. refreshDatabase copies unconditionally over any existing
 * file. Both close the helper first, so no handle stays on the file being replaced. Afterwards
 * openDatabase gives a read-only handle and openReadWrite a writable one, both stored in the field
 * that close() releases.
 */
package com.pelnevio.bibleoffline_pt_ra.android.database;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class KjvDatabaseHelper extends SQLiteOpenHelper {

    private static String databaseName= "kjv_apocrypha.jpg";
    private static String assetName = "kjv_apocrypha.jpg";
    private final Context context;
    private String databasePath;

    private SQLiteDatabase database;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private BackupManager backupManager;

    public KjvDatabaseHelper(Context ctx) {
        super(ctx, databaseName, null, 1);
        context = ctx;

        // Pasta databases do app, ao lado da pasta files.
        databasePath = ctx.getFilesDir().getPath();
        // Drops the last part of the files path, so /data/user/0/app/files becomes
        // /data/user/0/app/databases/.
        databasePath = databasePath.substring(0, databasePath.lastIndexOf("/")) + "/databases/";

        Log.v("BD: context() MAIN", databasePath + databaseName);

        backupManager = new BackupManager(this.context);

        preferences = this.context.getSharedPreferences("Options",
                Context.MODE_PRIVATE);
        // The editor is created once and reused by every copyDatabase call.
        preferencesEditor = preferences.edit();
    }

    // Copia o banco dos assets se ele ainda não existir.

    public void ensureDatabase() throws IOException {
        // One check-and-copy at a time: a screen opened while MainFragment's task copies waits for the copy.
        synchronized (KjvDatabaseHelper.class) {

        if (!databaseExists())    // Se não tiver o banco, copie
        {
            // Lets the helper create the file and the databases folder before copyDatabase writes
            // into it.
            getReadableDatabase();
            close(); // no handle on the empty file may stay open while the copy replaces it

            try {
                Log.v("Banco de Dados: teste()", databasePath + databaseName);
                copyDatabase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
        }
    }

    /**
     * Does not take the class lock that ensureDatabase holds, so it must not run while
     * ensureDatabase is copying.
     */
    public void refreshDatabase() throws IOException {
        getReadableDatabase();
        close(); // the helper's and openDatabase's handles must not stay open on the replaced file

        try {
            copyDatabase();
        } catch (IOException e) {
            throw new Error("Error copying database");
        }
    }

    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;

        try {
            String checkPath = databasePath + databaseName;
            checkDB = SQLiteDatabase.openDatabase(checkPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }

        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * Copia o banco de assets para o local de armazenamento interno.
     */
    private void copyDatabase() throws IOException {

        String assetFile;

        // assetName and databaseName hold the same text, so either branch reads the same asset and
        // stores "kjv_apocrypha" under "versaob". The language test only chooses which field
        // supplies the name.
        if (!Locale.getDefault().getLanguage().toString().contentEquals("pt")) {

            assetFile = assetName;
            preferencesEditor.putString("versaob","kjv_apocrypha");
            // commit writes the preference synchronously before the copy starts, so the value is
            // stored even if the copy then fails.
            preferencesEditor.commit();
        } else {
            assetFile = KjvDatabaseHelper.databaseName;
            preferencesEditor.putString("versaob","kjv_apocrypha");
            preferencesEditor.commit();
        }

        GZIPInputStream zippedInput = new GZIPInputStream(context.getAssets().open(assetFile));

        Log.v("Banco de Dados: copy", databasePath + databaseName);

        String outFileName = databasePath + databaseName;
        OutputStream output = null;
        try {
            output = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = zippedInput.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            output.flush();
        } finally {
            if (output != null) output.close();
            zippedInput.close();
        }
    }


    public void openDatabase() {
        String path = databasePath + databaseName;
        try {
            // On failure, database keeps its previous value, which is null if nothing was opened
            // yet, and close() then skips it.
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e)
        {
        }
    }

    public void openReadWrite() {
        // Unlike openDatabase, a failure to open here reaches the caller as an SQLiteException.
        database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {

        // Closes this class's own handle before SQLiteOpenHelper closes the one from
        // getReadableDatabase.
        if (database != null)
            database.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
