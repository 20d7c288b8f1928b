// Stand-in for Firebase Realtime Database FirebaseDatabase: values kept locally in the app's SharedPreferences.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** getInstance. */
    public static FirebaseDatabase a() {
        return INSTANCE;
    }

    /** getReference: the root. */
    public DatabaseReference b() {
        return new DatabaseReference("");
    }
}
