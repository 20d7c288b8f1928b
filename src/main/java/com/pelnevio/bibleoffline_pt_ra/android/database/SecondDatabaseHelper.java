/*
 * Makes sure an app-private SQLite file exists and can open it read-only. The file is created
 * empty through SQLiteOpenHelper rather than copied from an asset. Since onCreate does nothing, a
 * newly created file gets no tables from this class.
 */
package com.pelnevio.bibleoffline_pt_ra.android.database;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

public class SecondDatabaseHelper extends SQLiteOpenHelper {

    private static String databaseName= "second.split";
    private static String assetName = "second.split";
    private final Context context;
    private String databasePath;

    private SQLiteDatabase database;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private BackupManager backupManager;

    public SecondDatabaseHelper(Context ctx) {
        super(ctx, databaseName, null, 1);
        context = ctx;

        // Pasta databases do app, ao lado da pasta files.
        databasePath = ctx.getFilesDir().getPath();
        // For example, /data/user/0/app/files becomes /data/user/0/app/databases/.
        databasePath = databasePath.substring(0, databasePath.lastIndexOf("/")) + "/databases/";

        Log.v("BD: context() MAIN", databasePath + databaseName);

        backupManager = new BackupManager(this.context);

        preferences = this.context.getSharedPreferences("Options",
                Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

    }

    // Cria o banco se ele ainda não existir.

    public void ensureDatabase() throws IOException {

        if (!databaseExists())    // Se não tiver o banco, crie
        {
            // Creates the file and the databases folder; the helper keeps this handle open until
            // close() is called.
            getReadableDatabase();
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
        // Returns false both for a missing file and for any file SQLite refuses to open read-only.
        return checkDB != null ? true : false;
    }


    public void openDatabase() {
        String path = databasePath + databaseName;
        try {
            // On failure, database keeps its previous value, which is null if it was never opened.
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e)
        {
        }
    }


    @Override
    public synchronized void close() {

        // Releases this class's own handle first, then the helper's handle from ensureDatabase.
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
