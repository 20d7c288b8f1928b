// Stand-in for Firebase Auth FirebaseUser: a local user with a uid derived from the email.
package com.google.firebase.auth;

public class FirebaseUser implements l {

    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    @Override
    public String g() {
        return uid;
    }

    @Override
    public String e() {
        return email;
    }

    @Override
    public String c() {
        return displayName;
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + uid + ", email=" + email + "}";
    }
}
