// Stand-in for Firebase Auth FirebaseUser: a local user with a uid derived from the email.
package com.google.firebase.auth;

/**
 * A concrete class here, while the library's FirebaseUser is abstract, with many more members such
 * as getIdToken.
 */
public class FirebaseUser implements UserInfo {

    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + uid + ", email=" + email + "}";
    }
}
