// Stand-in for Firebase Auth FirebaseAuth: local sign-in, the current user kept in SharedPreferences "firebase_auth".
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {

    private static final String PREFS_NAME = "firebase_auth";
    private static final String KEY_UID = "uid";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_NAME = "displayName";

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Null when signed out. */
    public FirebaseUser getCurrentUser() {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            return null;
        }
        return new FirebaseUser(uid, prefs.getString(KEY_EMAIL, null), prefs.getString(KEY_NAME, null));
    }

    public void signOut() {
        prefs().edit().clear().commit();
    }

    /**
     * Signs in locally: any non-empty email and password are accepted (no key, no server) and the
     * same email always gets the same uid. The task fails when either is empty.
     */
    public Task<FirebaseUser> signInWithEmailAndPassword(String email, String password) {
        Task<FirebaseUser> task = new Task<FirebaseUser>();
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            task.setException(new IllegalArgumentException("Given String is empty or null"));
            return task;
        }
        String normalized = email.trim().toLowerCase(Locale.ROOT);
        String uid = UUID.nameUUIDFromBytes(normalized.getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        // Any stored display name is removed, so getDisplayName reads null after every sign-in,
        // while the library returns the account's profile name.
        prefs().edit()
                .putString(KEY_UID, uid)
                .putString(KEY_EMAIL, email.trim())
                .remove(KEY_NAME)
                .commit();
        task.setResult(getCurrentUser());
        return task;
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
