// Stand-in for FirebaseStorage: objects are local files under <filesDir>/firebase-storage.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The local folder that holds the stored objects of the running app. */
    static File rootDir() {
        Context context = ActivityThread.currentApplication();
        return new File(context.getFilesDir(), "firebase-storage");
    }
}
