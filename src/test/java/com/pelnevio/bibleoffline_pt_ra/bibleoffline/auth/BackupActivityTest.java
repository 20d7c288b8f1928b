/*
 * Exercises the backup screen end to end: the main screen's menu leads to LoginActivity, a
 * signed-in user reaches BackupActivity, and backup and restore move the "Options" preferences to
 * and from a JSON file under the app's files directory, in
 * firebase-storage/MySharedPreferences/<uid>/. The stored() helper reads that file directly, so a
 * test can check what was uploaded or plant a broken one. Firebase Auth's current user, which
 * sign-in sets and log out clears, decides both the file path and whether LoginActivity passes
 * straight through.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    /** The menu's backup asks for a sign-in, uploads every preference as JSON, shows the time and asks before overwriting. */
    @Test
    public void backupUploadsThePreferences() throws Exception {
        // Written before sign-in, so the upload includes them.
        prefs().edit().putString("cores_0_1_1", "azul").putFloat("fonte", 20f).commit();
        Activity backup = signIn();
        // The signed-in email and the no-backup-yet text are shown before any upload.
        assertTrue(AppHost.shows(backup.findViewById(android.R.id.content), "reader@example.org"));
        assertTrue(AppHost.shows(backup.findViewById(android.R.id.content), backup.getString(R.string.profile_last_backup_no)));
        backup.findViewById(R.id.backup_button).performClick();
        AppHost.settle();
        // Every preference is stored as a JSON string, so the float 20f comes back as "20.0".
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(stored().toPath()), "UTF-8"));
        assertEquals("azul", stored.getString("cores_0_1_1"));
        assertEquals("20.0", stored.getString("fonte"));
        // The no-backup-yet text is gone once the upload has finished.
        assertFalse(AppHost.shows(backup.findViewById(android.R.id.content), backup.getString(R.string.profile_last_backup_no)));

        // Reopened with a backup in place, the same button asks in a dialog before overwriting
        // instead of uploading.
        backup = reopen();
        backup.findViewById(R.id.backup_button).performClick();
        assertEquals(backup.getString(R.string.profile_dialog_backup_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Restore writes back only highlights, notes, bookmarks and plan keys, and tells the backup service. */
    @Test
    public void restoreWritesBackOnlyUserData() throws Exception {
        // Keys starting with cores_, anotacoes_, bookmark_ and plano_ are user data; "fonte" is a
        // setting, and a restore must not bring it back.
        prefs().edit().putString("cores_0_1_1", "azul").putString("anotacoes_0_1_2", "note").putString("bookmark_0_1_3", "Genesis 1: 3.")
                .putString("plano_livro", "40N").putInt("plano_cap", 3).putFloat("fonte", 20f).commit();
        Activity backup = signIn();
        // With no backup stored yet, restore opens no dialog, so the latest dialog stays the same
        // object.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        backup.findViewById(R.id.restore_button).performClick();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        backup.findViewById(R.id.backup_button).performClick();
        AppHost.settle();
        // Clears everything and sets fonte to 30, so the restore's effect can be seen: the user
        // keys should return and fonte should stay 30.
        prefs().edit().clear().putFloat("fonte", 30f).commit();
        // Counted now, so the restore's own call to the backup service can be detected.
        int changes = shadowOf(new BackupManager(backup)).getDataChangedCount();

        backup = reopen();
        backup.findViewById(R.id.restore_button).performClick();
        // Confirms the restore in its dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("azul", prefs().getString("cores_0_1_1", null));
        assertEquals("note", prefs().getString("anotacoes_0_1_2", null));
        assertEquals("Genesis 1: 3.", prefs().getString("bookmark_0_1_3", null));
        assertEquals("40N", prefs().getString("plano_livro", null));
        assertEquals(3, prefs().getInt("plano_cap", 0));
        // A delta of 0 makes the float comparison exact.
        assertEquals(30f, prefs().getFloat("fonte", 0f), 0f);
        assertTrue(shadowOf(new BackupManager(backup)).getDataChangedCount() > changes);
        assertTrue(AppHost.shows(backup.findViewById(android.R.id.content), backup.getString(R.string.mprofile_dialog_restore_sucfull)));
    }

    /** A backup that is not JSON shows the restore error and changes nothing. */
    @Test
    public void badBackupShowsTheError() throws Exception {
        signIn();
        // Creates the per-user directory, since this test uploads no backup.
        stored().getParentFile().mkdirs();
        // Overwrites the backup with text that is not JSON.
        Files.write(stored().toPath(), "not json".getBytes("UTF-8"));
        Activity backup = reopen();
        backup.findViewById(R.id.restore_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(AppHost.shows(backup.findViewById(android.R.id.content), backup.getString(R.string.mprofile_dialog_restore_error)));
    }

    /** Log out signs the user out and starts the sign-in screen in a new task. */
    @Test
    public void logoutReturnsToSignIn() throws Exception {
        Activity backup = signIn();
        backup.findViewById(R.id.logout_button).performClick();
        // Sign-out takes effect at once: the current user is null right after the click.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = shadowOf(backup).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly NEW_TASK together with CLEAR_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // The sign-in screen built from that intent has its login button, so it did not pass
        // straight on.
        assertTrue(Robolectric.buildActivity(LoginActivity.class, next).setup().get().findViewById(R.id.login_button) != null);
    }

    /** From the main screen's menu through the sign-in (an empty form is refused first) to the backup screen. */
    private static Activity signIn() throws Exception {
        Activity main = AppHost.launch("", false);
        shadowOf(main).clickMenuItem(R.id.nav_backup);
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // A click with empty fields shows the empty-form message instead of signing in.
        assertTrue(AppHost.shows(login.findViewById(android.R.id.content), login.getString(R.string.login_empty)));
        ((EditText) login.findViewById(R.id.login_email)).setText("reader@example.org");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // Settles so the sign-in call completes and LoginActivity can start the next screen.
        AppHost.settle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    /** Opens the backup screen again, as the menu does once signed in (LoginActivity passes straight on). */
    private static Activity reopen() throws Exception {
        // Built with no intent; with a user signed in it starts BackupActivity at once.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return start(shadowOf(login).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws Exception {
        // Settles after setup, so the screen's background loads, such as the last backup time,
        // finish before any assertion.
        Activity backup = Robolectric.buildActivity(BackupActivity.class, intent).setup().get();
        AppHost.settle();
        return backup;
    }

    private static File stored() {
        // The path depends on the signed-in user's uid; with no user signed in, getUid is called
        // on null and throws.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "firebase-storage/MySharedPreferences/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/MySharedPreferences.txt");
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
    }
}
