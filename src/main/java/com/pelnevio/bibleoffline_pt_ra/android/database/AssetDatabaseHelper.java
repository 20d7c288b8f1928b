/*
 * Installs a read-only SQLite database that ships as a gzip-compressed asset. ensureDatabase tests
 * whether the file opens. If it does not, ensureDatabase lets SQLiteOpenHelper create the file,
 * closes it, and overwrites it with the decompressed asset. openDatabase then holds a read-only
 * handle, which close() releases together with the helper's own. The schema comes entirely from
 * the asset, so onCreate and onUpgrade do nothing.
 */
package com.pelnevio.bibleoffline_pt_ra.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class AssetDatabaseHelper extends SQLiteOpenHelper {

    private static String databaseName= "libplayservices.jpg";

    private final Context context;
    private String databasePath;

    private SQLiteDatabase database;

    public AssetDatabaseHelper(Context ctx) {
        super(ctx, databaseName, null, 1);

        context = ctx;

        // Pasta databases do app, ao lado da pasta files.
        databasePath = ctx.getFilesDir().getPath();
        // Keeps the parent of the files folder and appends the databases folder. For example,
        // /data/user/0/app/files becomes /data/user/0/app/databases/.
        databasePath = databasePath.substring(0, databasePath.lastIndexOf("/")) + "/databases/";

        Log.v("BD: context() MAIN", databasePath + databaseName);

    }

    // Copia o banco dos assets se ele ainda não existir.

    public void ensureDatabase() throws IOException {

        if (!databaseExists())    // Se não tiver o banco, copie
        {
            // Creating the database through the helper also creates the databases folder, which
            // FileOutputStream in copyDatabase needs to exist.
            getReadableDatabase();
            close(); // no handle on the empty file may stay open while the copy replaces it

            try {
                Log.v("Banco de Dados: teste()", databasePath + databaseName);
                copyDatabase();
            } catch (IOException e) {
                // Callers see an Error, not the declared IOException, when the copy fails.
                throw new Error("Error copying database");
            }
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
        // Any SQLiteException, such as a missing or unreadable file, counts as absent.
        return checkDB != null ? true : false;
    }

    /**
     * Copia o banco de assets para o local de armazenamento interno.
     */
    private void copyDatabase() throws IOException {
        GZIPInputStream zippedInput = new GZIPInputStream(context.getAssets().open(databaseName));

        Log.v("Banco de Dados: copy", databasePath + databaseName);

        String outFileName = databasePath + databaseName;
        OutputStream output = null;
        try {
            output = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop; data moves in chunks
            // of at most 1024 bytes.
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
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e)
        {
        }
    }

    @Override
    public synchronized void close() {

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
