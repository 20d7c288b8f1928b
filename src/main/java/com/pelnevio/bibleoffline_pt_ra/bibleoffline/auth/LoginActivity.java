/*
 * Email and password sign-in through FirebaseAuth, placed in front of BackupActivity. onCreate
 * first looks for a current user and, if it finds one, calls onSignedIn and returns before any
 * layout exists; otherwise it shows the form and wires the button to signIn. signIn refuses blank
 * fields with a Snackbar, then signs in asynchronously: success calls onSignedIn, and failure
 * shows an error Snackbar and keeps the form. messageId and onSignedIn are the protected hooks a
 * subclass can override to reuse the form with another message and destination.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Sign-in gate of the backup: a signed-in user goes straight on to BackupActivity.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText emailView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This early path never calls setContentView or setResult, so emailView and passwordView
        // stay null on it.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            onSignedIn();
            return;
        }
        setContentView(R.layout.activity_login);
        setResult(RESULT_CANCELED);

        try {
            // getSupportActionBar returns null when the theme has no action bar. The exception is
            // then caught and the screen shows no Up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }

        ((TextView) findViewById(R.id.login_message)).setText(messageId());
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
        // Only the email is trimmed; spaces in the password are kept as typed.
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.login_empty), Snackbar.LENGTH_LONG).show();
            return;
        }
        // Task listeners added without an executor run on the main thread, so they can show the
        // Snackbar and start the activity directly.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Object>() {
                    @Override
                    public void onSuccess(Object authResult) {
                        onSignedIn();
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.login_error), Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    /** The message above the form. */
    protected int messageId() {
        return R.string.login_backup_msg;
    }

    /** Where a signed-in user goes: on to the backup screen. */
    protected void onSignedIn() {
        startActivity(new Intent(this, BackupActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // The logout cleared the task, so Up starts the main screen again
                Intent intent = new Intent(this, YourAppMainActivity.class);
                // With CLEAR_TOP, if YourAppMainActivity is already in the task, the activities
                // above it are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
        }
    }
}
