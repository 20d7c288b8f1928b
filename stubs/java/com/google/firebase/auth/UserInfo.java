// Stand-in for Firebase Auth UserInfo as the code sees the signed-in user.
package com.google.firebase.auth;

/**
 * Lacks the library's getProviderId, getPhotoUrl and getPhoneNumber.
 */
public interface UserInfo {
    String getUid();

    String getEmail();

    /** May be null. */
    String getDisplayName();
}
