/*
 * Lets the signed-in Firebase user back up the "Options" preferences to Firebase Storage and
 * restore them from it. onCreate resolves the user's backup file and fetches its metadata into the
 * metadata field, which both buttons read. Restore is offered only when metadata exists, and
 * backup asks before overwriting when it does. uploadBackup turns every preference into a JSON
 * object of strings and uploads it. restoreBackup downloads that JSON, writes a chosen subset of
 * keys back with known integer keys converted, and then notifies BackupManager.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class BackupActivity extends AppCompatActivity {
    private String logTag = "Firebase"; // Log tag for firebase related log messages
    private FirebaseAuth firebaseAuth;
    private TextView titleView;
    private TextView emailView;
    private TextView nameView;
    private ProgressBar progressBar;
    private StorageReference backupRef;
    private StorageReference storageRoot;
    private Button backupButton;
    private Button restoreButton;
    private TextView lastBackupView;
    private LinearLayout profileLayout;
    private ProgressDialog restoreDialog;
    private ProgressDialog saveDialog;
    /**
     * Null until the metadata fetch or an upload succeeds, and reset to null when the fetch fails.
     * While it is null, the restore button does nothing and backup uploads without asking.
     */
    private StorageMetadata metadata;
    /**
     * Last uploaded payload: the UTF-8 bytes of the JSON built in uploadBackup.
     */
    byte[] backupBytes;
    private Context context;
    /**
     * Same "Options" file that RemoveAdsFragment writes to; onCreate, restoreBackup and
     * uploadBackup each reload it.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefs_edit;
    private BackupManager bmanager;
    /**
     * Theme mode read from the "modo" preference; values of 1 and above select a theme through
     * BookUtils.
     */
    Integer mode;
    private OnClickListener restoreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap with no known backup is ignored; otherwise the restore runs only after the
            // user confirms.
            if (metadata != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreBackup();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setMessage(R.string.profile_dialog_restore_msg).setTitle(R.string.profile_dialog_restore_title);
                builder.create().show();
            }
        }
    };
    private OnClickListener backupClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no known backup, the upload starts straight away; an existing backup is
            // overwritten only after confirmation.
            if (metadata == null) {
                uploadBackup();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadBackup();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setMessage(R.string.profile_dialog_backup_msg).setTitle(R.string.profile_dialog_backup_title);
                builder.create().show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        bmanager = new BackupManager(context);
        prefs = context.getSharedPreferences(
                "Options", Context.MODE_PRIVATE);
        prefs_edit = prefs.edit();

        // Traz as cores do sistema
        mode = prefs.getInt("modo", 0);
        // The theme has to be applied before setContentView because it affects how the layout is
        // inflated; mode 0 keeps the default theme.
        if (mode >= 1) {
            setTheme(BookUtils.getThemeResId(mode, true));
        }

        setContentView(R.layout.activity_profile);

        // Wrapped because getSupportActionBar returns null when the theme has no action bar.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }

        titleView = (TextView) findViewById(R.id.profile_title);
        emailView = (TextView) findViewById(R.id.profile_email);
        nameView = (TextView) findViewById(R.id.profile_name);
        lastBackupView = (TextView) findViewById(R.id.profile_last_backup);

        titleView.setText(R.string.profile_title_logged_in);

        backupButton = (Button) findViewById(R.id.backup_button);
        restoreButton = (Button) findViewById(R.id.restore_button);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        profileLayout = (LinearLayout) findViewById(R.id.profile_layout);
        profileLayout.setVisibility(View.VISIBLE);

        backupButton.setOnClickListener(backupClickListener);
        restoreButton.setOnClickListener(restoreClickListener);

        firebaseAuth = FirebaseAuth.getInstance();
        UserInfo user = FirebaseAuth.getInstance()
                .getCurrentUser();
        storageRoot = FirebaseStorage.getInstance().getReference();
        // Without a signed-in user, backupRef and metadata both stay null. Restore taps then do
        // nothing, and a backup attempt fails inside uploadBackup's try block and shows the error
        // Snackbar.
        if (user != null) {
            showUserProfile(user);
            // Each user has a single file at MySharedPreferences/<uid>/MySharedPreferences.txt, so
            // every new backup replaces the previous one.
            backupRef = storageRoot.child("MySharedPreferences").child(user.getUid())
                    .child("MySharedPreferences.txt");
            Log.v(logTag, "StoregeMetadata: " + backupRef.toString());

            // The result arrives asynchronously, so until one of the listeners runs, metadata is
            // null and the buttons behave as if no backup exists.
            backupRef.getMetadata()
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<StorageMetadata>() {
                        @Override
                        public void onSuccess(StorageMetadata storageMetadata) {
                            metadata = storageMetadata;
                            Log.v(logTag, "Metadata: " + metadata.toString());
                            Log.v(logTag, "Metadata: " + metadata.getUpdatedTimeMillis());
                            progressBar.setVisibility(View.GONE);
                            // getUpdatedTimeMillis is in epoch milliseconds and is shown through
                            // Date's default text form.
                            Date dataNova = new Date(metadata.getUpdatedTimeMillis());
                            lastBackupView.setText(getString(R.string.profile_last_backup) + "\n" + dataNova);
                            profileLayout.setVisibility(View.VISIBLE);
                        }
                    })
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // No backup could be read
                            metadata = null;
                            Log.v(logTag, "Metadata E: " + exception.toString());
                            progressBar.setVisibility(View.GONE);
                            lastBackupView.setText(getString(R.string.profile_last_backup) + "\n" + getString(R.string.profile_last_backup_no));
                            profileLayout.setVisibility(View.VISIBLE);
                        }
                    });

        }

        findViewById(R.id.logout_button)
                .setOnClickListener(new OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(View view) {
                        // Signs out before navigating, so the current user is already cleared when
                        // the login screen opens.
                        firebaseAuth.signOut();
                        // On HONEYCOMB and later, the login screen replaces the whole task so Back
                        // cannot return here; older versions just close this screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            Intent intent = new Intent(BackupActivity.this,
                                    LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            finish();
                        }
                    }
                });

    }

    /**
     * restore
     */
    private void restoreBackup() {
        // The dialog shows at once, but no progress is reported during the download; its bar only
        // jumps to 100 just before it is dismissed.
        restoreDialog = new ProgressDialog(BackupActivity.this);
        restoreDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        restoreDialog.setCancelable(true);
        restoreDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        restoreDialog.setMessage(getString(R.string.mprofile_dialog_restore_msg));
        if (restoreDialog != null) restoreDialog.show();
        // Cancelling only closes the dialog: the download keeps running, and its callbacks still
        // call dismiss and show a Snackbar.
        restoreDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        context = getApplicationContext();

        bmanager = new BackupManager(context);

        prefs = context.getSharedPreferences(
                "Options", Context.MODE_PRIVATE);
        // A fresh editor for each restore; if parsing stops midway, the puts already made are
        // never committed by this method.
        prefs_edit = prefs.edit();

        // Caps the download at 5 * 1024 * 1024 = 5,242,880 bytes; a larger file makes getBytes
        // fail, and the failure listener shows the error.
        final long maxDownloadSize = 5 * 1024 * 1024;
        backupRef.getBytes(maxDownloadSize)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        try {
                            String json = new String(bytes, "UTF-8");
                            try {
                                // Parse errors land in the Throwable catch below. So does an empty
                                // object "{}", whose names() is null, which makes the loop's first
                                // length() call throw.
                                JSONObject obj = new JSONObject(json);
                                for (int i = 0; i < obj.names().length(); i++) {
                                    Log.v("score", "key = " + obj.names().getString(i) + " value = " + obj.get(obj.names().getString(i)));
                                    String keyb = obj.names().getString(i);
                                    String valueb = obj.get(obj.names().getString(i)).toString();

                                    // Keys are matched by substring, so indexed keys such as
                                    // bookmark_12 or anotacoes_3 are caught; these values are
                                    // written back as strings.
                                    if (keyb.contains("cores_") || keyb.contains("anotacoes_") || keyb.contains("bookmark_") || keyb.contains("plano_livro") || keyb.contains("i_plano_r_sel") || keyb.contains("plano_duracao"))
                                        prefs_edit.putString(keyb, valueb);
                                    // uploadBackup stored every value as text, so these plan date
                                    // and chapter keys are parsed back to int. A non-numeric value
                                    // throws and ends the restore with the error message. Keys in
                                    // neither list, such as modo or compra_noads, are skipped.
                                    if (keyb.contains("plano_inicial_dia") || keyb.contains("plano_inicial_mes") || keyb.contains("plano_inicial_ano") || keyb.contains("plano_final_dia") || keyb.contains("plano_final_mes") || keyb.contains("plano_final_ano") || keyb.contains("plano_cap") || keyb.contains("plano_month"))
                                        prefs_edit.putInt(keyb, Integer.valueOf(valueb));

                                }
                                // Commits first and then calls dataChanged, so the backup service
                                // sees the restored values.
                                prefs_edit.commit();
                                bmanager.dataChanged();
                                restoreDialog.setProgress(100);

                                Log.d("score", obj.keys().toString());

                                restoreDialog.dismiss();
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.mprofile_dialog_restore_sucfull), Snackbar.LENGTH_LONG)
                                        .show();

                            } catch (Throwable e) {
                                Log.e("score", "Could not parse malformed JSON: \"" + json
                                        + "\"");
                                restoreDialog.dismiss();
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.mprofile_dialog_restore_error), Snackbar.LENGTH_LONG)
                                        .show();


                            }
                        } catch (UnsupportedEncodingException e) {
                            Log.v("score", "Erro the encoding");
                            restoreDialog.dismiss();
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.mprofile_dialog_restore_error), Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Handle any errors
                        restoreDialog.dismiss();
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.mprofile_dialog_restore_error), Snackbar.LENGTH_LONG)
                                .show();
                    }
                });
    }

    /**
     * Backup
     */
    private void uploadBackup() {
        saveDialog = new ProgressDialog(BackupActivity.this);
        saveDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        saveDialog.setCancelable(true);
        saveDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        saveDialog.setMessage(getString(R.string.mprofile_dialog_save_msg));
        if (saveDialog != null) saveDialog.show();

        // As with restore, cancelling only hides the dialog; the upload continues, and its
        // listeners still dismiss it.
        saveDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        context = getApplicationContext();

        bmanager = new BackupManager(context);
        prefs = context.getSharedPreferences(
                "Options", Context.MODE_PRIVATE);

        try {
            // getAll returns every entry in the file, including ones restoreBackup never writes
            // back, such as modo.
            Map<String, ?> keys = prefs.getAll();
            //Export in JSON

            JSONObject obj = new JSONObject();
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                Object value = entry.getValue();
                if (value != null) {
                    Log.d("score1", entry.getKey() + " " + value.toString());
                    // Every value, whatever its preference type, is stored through toString, so
                    // ints, booleans and string sets all become JSON strings; restoreBackup relies
                    // on this when it parses ints back.
                    obj.put(entry.getKey(), value.toString());

                }
            }
            // Encoding as UTF-8 matches the UTF-8 decoding in restoreBackup.
            backupBytes = obj.toString().getBytes("UTF-8");
            // Failures before the upload starts, such as a null backupRef, are caught below;
            // failures during the upload go to the failure listener.
            backupRef.putBytes(backupBytes)
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            Log.v(logTag, "Nao fez upload: " + exception.getStackTrace());
                            Log.v(logTag, "Nao fez upload: " + exception.getCause());
                            saveDialog.dismiss();
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.profile_last_backup_error), Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    })
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            saveDialog.dismiss();
                            // Restore reads metadata, so the new backup can be restored from this screen.
                            metadata = taskSnapshot.getMetadata();

                            // Setting metadata also makes the next backup tap ask before
                            // overwriting; the label shows the upload's own update time.
                            Date dataNova = new Date(taskSnapshot.getMetadata()
                                    .getUpdatedTimeMillis());
                            lastBackupView.setText(getString(R.string.profile_last_backup) + "\n" + dataNova);
                        }
                    })
                    .addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Multiplies before dividing so that whole percentages survive integer
                            // division: 512 of 2048 bytes gives 51200 / 2048 = 25.
                            Integer percent = (int) (taskSnapshot.getBytesTransferred() * 100 / taskSnapshot.getTotalByteCount());
                            saveDialog.setProgress(percent);
                        }
                    });

        } catch (Exception e) {
            // Any exception while building or starting the upload ends here, so the dialog closes
            // and the same message as a failed upload is shown.
            if (saveDialog != null) saveDialog.dismiss();
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.profile_last_backup_error), Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // Shows the user profile
    private void showUserProfile(UserInfo user) {
        if (user != null) {
            emailView.setText(user.getEmail());
            String displayName = user.getDisplayName();

            // The name view keeps its layout text when the account has no display name.
            if (displayName != null) nameView.setText(displayName);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Case order does not affect matching, so default still handles only ids other than
            // home.
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // MainActivity will appear, and all the others above it will
                // be removed from the activity stack
                Intent intent = new Intent(this, YourAppMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
    }

}
