// Stand-in for Firebase Realtime Database FirebaseDatabase: values kept locally in the app's SharedPreferences.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root. */
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
