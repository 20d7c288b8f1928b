/*
 * Reuses the LoginActivity screen with two overrides: the prompt text comes from login_lang_msg,
 * and a completed sign-in hands RESULT_OK back to the caller and closes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import com.pelnevio.bibleoffline_en_kjv.R;

/**
 * Sign-in asked for before an NIV version ("nvipt"/"nvies") is downloaded. It finishes with
 * RESULT_OK once signed in; the version list is shown again and the next tap lets the download
 * through.
 */
public class LoginLangActivity extends LoginActivity {

    @Override
    protected int messageId() {
        return R.string.login_lang_msg;
    }

    @Override
    protected void onSignedIn() {
        setResult(RESULT_OK);
        finish();
    }
}
