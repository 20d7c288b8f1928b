// Stand-in for FirebaseStorage (obfuscated as com.google.firebase.c.c): objects are local files under <filesDir>/firebase-storage.
package com.google.firebase.c;

import android.app.ActivityThread;
import android.content.Context;

import java.io.File;

public class c {

    private static final c INSTANCE = new c();

    /** getInstance. */
    public static c a() {
        return INSTANCE;
    }

    /** getReference: the root. */
    public h e() {
        return new h("");
    }

    /** The local folder that holds the stored objects of the running app. */
    static File rootDir() {
        Context context = ActivityThread.currentApplication();
        return new File(context.getFilesDir(), "firebase-storage");
    }
}
