/*
 * Robolectric tests that launch the main screen through AppHost.launch, select verses by clicking
 * their TextViews and fire toolbar menu items through the shadow activity. Each test then checks
 * the "Options" preferences, the latest dialog, snackbar text found by prefix in the decor view,
 * or the intents the activity started. The field main always holds the current activity and is
 * reassigned when a test relaunches or follows a started activity. Work that finishes
 * asynchronously is awaited by calling AppHost.settle in bounded loops. reportTextError swaps
 * DefaultRequestDirector.execute for RecordingRequestDirector, so request URIs are recorded and
 * nothing goes over the network.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Acting on selected verses of the main screen, and what the chapter's end offers. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentVerseActionsTest {

    /**
     * start, AppHost.launch and follow all reassign this, so any view lookup must come after the
     * latest reassignment.
     */
    private Activity main;

    /** The own chooser lists the send targets (last first); a plain app gets the text, Facebook a link with the text. */
    @Test
    public void shareSendsVersesToTheChosenTarget() throws Exception {
        // Both fake targets are registered for this exact intent (ACTION_SEND, text/plain), so the
        // app's query for text senders resolves to them; the chooser lists the last registered
        // first, which puts Mail at position 0.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, target("com.facebook.katana", "Facebook"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, target("org.example.mail", "Mail"));
        // Passing 1 stores news2_608 before launch, so the split-screen announcement that
        // splitAnnouncementOnce expects on a first view is not the latest dialog here.
        start(1);
        // Verses 1 and 3 are selected with 2 skipped, so the expected text joins only the selected
        // verses, each with its own number, after the book and chapter.
        tapVerse(1);
        tapVerse(3);
        menu(R.id.imageshare);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mail", ((TextView) chooser.getListView().getAdapter().getView(0, null, null).findViewById(R.id.text1)).getText().toString());
        // Position 0 is Mail, so this click must start an activity in that package, carrying the
        // verses as EXTRA_TEXT.
        shadowOf(chooser).clickOnItem(0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("org.example.mail", sent.getComponent().getPackageName());
        assertEquals("Genesis: 1. 1. In the beginning God created the heaven and the earth. 3. And God said, Let there be light: and there was light. - Bible Offline KJV",
                sent.getStringExtra(Intent.EXTRA_TEXT));

        // The quote below starts at verse 2, which shows the earlier share left no verses 1 and 3
        // selected.
        tapVerse(2);
        menu(R.id.imageshare);
        // The static field is cleared so the checks below see only a dialog opened by this click.
        com.facebook.share.widget.ShareDialog.lastShown = null;
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Sleeping without settling lets background work run while the main looper stays paused,
        // so a dialog posted to the main thread cannot have appeared yet.
        Thread.sleep(500);
        assertNull(com.facebook.share.widget.ShareDialog.lastShown);   // the dialog is UI: shown from the main thread, once the task is done
        // Each settle runs pending main-thread work; capping it at 20 rounds means a dialog that
        // never appears fails the checks below instead of hanging the test.
        for (int i = 0; i < 20 && com.facebook.share.widget.ShareDialog.lastShown == null; i++) AppHost.settle();
        ShareLinkContent link = (ShareLinkContent) com.facebook.share.widget.ShareDialog.lastShown;
        // The link path carries the version code, the book code, the chapter and the selected
        // verse 2.
        assertEquals("http://reader-app.example/app/kjv_apocrypha/01O/1/2", link.getContentUrl().toString());
        assertTrue(link.getQuote().startsWith("Genesis: 1. 2. And the earth was without form"));
        // Only the Facebook dialog is used for this target; no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Each selected verse is bookmarked; the snackbar's Undo removes them again. */
    @Test
    public void bookmarkWithUndo() throws Exception {
        start(1);
        tapVerse(2);
        tapVerse(5);
        // Keys have the form bookmark_0_<chapter>_<verse>; the value holds book, chapter, verse
        // number and text.
        menu(R.id.imagebookmark);
        assertEquals("Genesis 1: 5. And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day.",
                prefs().getString("bookmark_0_1_5", null));
        assertTrue(prefs().contains("bookmark_0_1_2"));
        // A single Undo click removes both keys, so undo covers the whole batch that was
        // bookmarked together.
        find(main.getWindow().getDecorView(), "Undo").performClick();
        assertFalse(prefs().contains("bookmark_0_1_2"));
        assertFalse(prefs().contains("bookmark_0_1_5"));
    }

    /** A note saved through the dialog lands on the last selected verse, shows a marker, which edits and deletes it. */
    @Test
    public void noteAddEditDelete() throws Exception {
        start(1);
        tapVerse(2);
        tapVerse(4);
        menu(R.id.imageanotacoes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.txtanotacoes);
        // The prefilled text names book and chapter plus the selection as "-2-4" for verses 2 and
        // 4.
        assertEquals("Genesis 1: -2-4", text.getText().toString());
        text.setText("Light and darkness");
        dialog.findViewById(R.id.btnsave).performClick();
        // Only the last selected verse, 4, receives the note.
        assertEquals("Light and darkness", prefs().getString("anotacoes_0_1_4", null));
        // After saving, the app records ver = 4 and starts another activity, which follow builds
        // so the test continues there.
        assertEquals(4, prefs().getInt("ver", 0));
        follow();

        // The "Note" marker opens the same dialog, prefilled with the stored text.
        find(main.getWindow().getDecorView(), "Note").performClick();
        dialog = ShadowDialog.getLatestDialog();
        text = dialog.findViewById(R.id.txtanotacoes);
        assertEquals("Light and darkness", text.getText().toString());
        // Saving empty text keeps the key with an empty value; only the delete button followed by
        // confirmation removes it.
        text.setText("");
        dialog.findViewById(R.id.btnsave).performClick();
        AppHost.settle();
        assertEquals("", prefs().getString("anotacoes_0_1_4", null));

        find(main.getWindow().getDecorView(), "Note").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btndelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(prefs().contains("anotacoes_0_1_4"));
        // Once the note is gone, its marker is gone too.
        assertNull(find(main.getWindow().getDecorView(), "Note"));
    }

    /** One verse's correction is sent to the address the code builds; several verses or no network get their snackbars. */
    @Test
    @Config(instrumentedPackages = "org.apache.http.impl.client", shadows = RecordingRequestDirector.class)
    public void reportTextError() throws Exception {
        start(1);
        tapVerse(1);
        tapVerse(2);
        // With two verses selected, no dialog opens; the snackbar asks for a single verse.
        menu(R.id.imagereport);
        assertNotNull(find(main.getWindow().getDecorView(), "Select a single verse to report a correction."));

        tapVerse(3);
        menu(R.id.imagereport);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows verse 3 alone, taken from the new selection.
        assertEquals("Genesis: 1.3", ((TextView) dialog.findViewById(R.id.versiculo)).getText().toString());
        EditText text = dialog.findViewById(R.id.txtanotacoes);
        assertEquals("And God said, Let there be light: and there was light.", text.getText().toString());
        // The comma and '&' in the edited text appear form-encoded as %2C and %26, and the spaces
        // as '+', in the expected URI.
        text.setText("And God said, Let there be light & there was light.");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline attempt.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network counts as offline: the snackbar shows and the dialog stays open,
        // so the typed text is kept.
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.btnsave).performClick();
        assertNotNull(find(main.getWindow().getDecorView(), "No internet connection. The correction was not sent."));
        assertTrue(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The dialog closes and the thank-you snackbar shows at once, while the request itself
        // runs in the background; the loop below waits for it.
        dialog.findViewById(R.id.btnsave).performClick();
        assertNotNull(find(main.getWindow().getDecorView(), "Thank you! Your correction was sent."));
        assertFalse(dialog.isShowing());
        for (int i = 0; i < 20 && RecordingRequestDirector.sent.isEmpty(); i++) AppHost.settle();
        // vapp comes from the package's versionName, read at run time so the expected URI does not
        // hard-code it.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("http://www.scripture-site.example/ws/insere_correcao.php?token=YOUR_SERVICE_TOKEN&versao=kjv_apocrypha&vapp="
                + version + "&livro=01O&capitulo=1&versiculo=3&text=And+God+said%2C+Let+there+be+light+%26+there+was+light.",
                RecordingRequestDirector.sent.get(0));
    }

    /** Stands in for the network under Apache HttpClient: records each request's address and answers 200 without connecting. */
    @Implements(DefaultRequestDirector.class)
    public static class RecordingRequestDirector {
        /**
         * CopyOnWriteArrayList because execute runs on the app's background thread while the test
         * reads the list on the main thread.
         */
        static final List<String> sent = new CopyOnWriteArrayList<>();

        @Implementation
        protected HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws Exception {
            // Only the request line's URI (path and query) is recorded; no connection is made, and
            // every request is answered 200 with body "ok".
            sent.add(request.getRequestLine().getUri());
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
            response.setEntity(new StringEntity("ok"));
            return response;
        }
    }

    /** The invite button at the chapter's end invites to this chapter; pref rinvite hides it. */
    @Test
    public void inviteThroughFacebook() throws Exception {
        start(1);
        // The button at the chapter's end is labelled with the current book and chapter.
        find(main.getWindow().getDecorView(), "Invite friends to read Genesis 1").performClick();
        // The static lastShown holds the content of the last invite dialog shown.
        assertEquals("http://scripture-site.example/aa/genesis/1", com.facebook.share.widget.AppInviteDialog.lastShown.getApplinkUrl());
        assertEquals("http://scripture-site.example/logoappinvite_en.png", com.facebook.share.widget.AppInviteDialog.lastShown.getPreviewImageUrl());

        prefs().edit().putInt("rinvite", 1).commit();
        // fabava moves to the next chapter (splitAnnouncementOnce shows cap becoming 2); ten
        // settle rounds let that chapter render.
        main.findViewById(R.id.fabava).performClick();
        for (int i = 0; i < 10; i++) AppHost.settle();
        // With rinvite set, the button for Genesis 2 is still laid out but INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, find(main.getWindow().getDecorView(), "Invite friends to read Genesis 2").getVisibility());
    }

    /** Tapping the translation's copyright footer opens its site. */
    @Test
    public void footerOpensTheSourceSite() throws Exception {
        start(1);
        // a downloaded version with a footer (the database stays the installed one)
        prefs().edit().putString("versaob", "kja").commit();
        main = AppHost.launch("", false);
        View footer = find(main.getWindow().getDecorView(), "Copyright:");
        footer.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.bibliakingjames.com.br/", view.getDataString());
    }

    /** The split-screen announcement shows on the first main view only. */
    @Test
    public void splitAnnouncementOnce() throws Exception {
        // start is not called, so news2_608 keeps its default and the announcement is shown.
        main = AppHost.launch("", false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New: split screen", shadowOf(dialog).getTitle().toString());
        // Showing the announcement sets the key to 1, and that is what keeps it from showing
        // again.
        assertEquals(1, prefs().getInt("news2_608", 0));
        dialog.dismiss();
        // After moving to chapter 2 only one dialog has ever been shown, so the new view did not
        // repeat the announcement.
        main.findViewById(R.id.fabava).performClick();
        for (int i = 0; i < 10; i++) AppHost.settle();
        assertEquals(2, prefs().getInt("cap", 0));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // ---- helpers

    private void start(int news) throws Exception {
        // commit writes synchronously, so the value is in place before the launched activity reads
        // it.
        prefs().edit().putInt("news2_608", news).commit();
        main = AppHost.launch("", false);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the assertions read the app's own values from this "Options"
        // store.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
    }

    private void tapVerse(int n) {
        ViewGroup verses = main.findViewById(R.id.linearLayout1);
        for (int i = 0; i < verses.getChildCount(); i++) {
            View v = verses.getChildAt(i);
            // Matching "n. " with the trailing dot and space keeps verse 1 from matching verses 10
            // to 19; the first match wins.
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(n + ". ")) {
                v.performClick();
                return;
            }
        }
        // A missing verse fails the test instead of doing nothing.
        throw new AssertionError("no verse " + n);
    }

    private void menu(int id) throws Exception {
        shadowOf(main).clickMenuItem(id);
        // One settle round lets the menu handler's posted work run before the checks.
        AppHost.settle();
    }

    /** Follows the activity the app started, as Android would. */
    private void follow() throws Exception {
        Intent next = shadowOf(main).getNextStartedActivity();
        // The class named in the intent is built with that intent and setup runs create, start and
        // resume, as a real launch would.
        main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        for (int i = 0; i < 10; i++) AppHost.settle();
    }

    private static ResolveInfo target(String pkg, String label) {
        // Only the fields the chooser reads are filled: package, activity name and the
        // nonLocalizedLabel it shows as the target's name.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    private static View find(View view, String text) {
        // Depth-first search returning the first TextView (Buttons included) whose text starts
        // with the prefix, or null when none does.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
