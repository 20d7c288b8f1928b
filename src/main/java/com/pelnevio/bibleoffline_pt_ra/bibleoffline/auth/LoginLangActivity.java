package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.e;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Sign-in asked for before an NIV version ("nvipt"/"nvies") is downloaded. It finishes with
 * RESULT_OK once signed in; the version list is shown again and the next tap lets the download
 * through.
 */
public class LoginLangActivity extends e {
    private EditText emailView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.a().b() != null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        setResult(RESULT_CANCELED);

        ((TextView) findViewById(R.id.login_message)).setText(R.string.login_lang_msg);
        emailView = (EditText) findViewById(R.id.login_email);
        passwordView = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Snackbar.a(findViewById(android.R.id.content), getString(R.string.login_empty), Snackbar.LENGTH_LONG).b();
            return;
        }
        FirebaseAuth.a().signInWithEmailAndPassword(email, password)
                .a(new com.google.android.gms.c.c<Object>() {
                    @Override
                    public void a(Object authResult) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .a(new com.google.android.gms.c.b_2() {
                    @Override
                    public void a(Exception exception) {
                        Snackbar.a(findViewById(android.R.id.content), getString(R.string.login_error), Snackbar.LENGTH_LONG).b();
                    }
                });
    }
}
