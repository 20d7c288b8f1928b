/*
 * Plain holder for a username, email, language and token id, with public mutable fields plus an
 * empty and an all-fields constructor.
 */
package com.pelnevio.bibleoffline_pt_ra.android.model;

public class UserInfo {
    public String username;
    public String email;
    public String language;
    public String tokenid;

    public UserInfo() {
    }

    public UserInfo(String username, String email, String language, String tokenid) {
        this.username = username;
        this.email = email;
        this.language = language;
        this.tokenid = tokenid;
    }

}
