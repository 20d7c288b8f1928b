// Stand-in for Firebase Realtime Database DatabaseReference: setValue stores path -> value in SharedPreferences "firebase_database".
package com.google.firebase.database;

import android.app.ActivityThread;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class DatabaseReference {

    /** Name of the SharedPreferences file that holds the values, keyed by path (e.g. users/<uid>/tokenid). */
    public static final String PREFS_NAME = "firebase_database";

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** Null removes the value. */
    public Task<Void> setValue(Object value) {
        Task<Void> task = new Task<Void>();
        try {
            Context context = ActivityThread.currentApplication();
            if (value == null) {
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(path).commit();
            } else {
                // Every value is stored as its String.valueOf text, so maps and objects are
                // flattened, while the library writes their fields as child nodes.
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putString(path, String.valueOf(value)).commit();
            }
            task.setResult(null);
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    @Override
    public String toString() {
        return "local-db:/" + path;
    }
}
