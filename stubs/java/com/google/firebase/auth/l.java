// Stand-in for Firebase Auth UserInfo as the code sees the signed-in user (obfuscated as com.google.firebase.auth.l).
package com.google.firebase.auth;

public interface l {
    /** getUid. */
    String g();

    /** getEmail. */
    String e();

    /** getDisplayName; may be null. */
    String c();
}
