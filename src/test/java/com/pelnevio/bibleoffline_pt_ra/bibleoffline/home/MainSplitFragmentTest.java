/*
 * Robolectric checks of the two-version reading screen. openSplit starts the app through the
 * versions screen's split entry, with "ASV split text." as the second version, and insists that
 * MainSplitFragment fills main_container before any test goes on. One test reads both panes,
 * scrolls them together, copies a selection and follows the version label. One feeds the audio
 * download a cut-short answer from a local HttpServer and checks that no mp3 is left behind. One
 * closes the split. The audio test sets hostaudio for its own server and clears it in a finally
 * block, so the setting does not reach later tests.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.prefs;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.settle;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.VersionsFragmentTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MainSplitFragmentTest {

    /** Both versions side by side, scrolled together, with the verse actions and the version/book labels. */
    @Test
    public void readsBothVersionsSideBySide() throws Exception {
        YourAppMainActivity main = openSplit();
        assertTrue(shows(main, "In the beginning God created"));
        assertTrue(shows(main, "ASV split text."));
        ScrollView left = (ScrollView) main.findViewById(R.id.scrollView1);
        // Scrolling only the left pane to 120 pixels must move the right pane to the same 120,
        // which is how the panes are held together.
        left.scrollTo(0, 120);
        assertEquals(120, ((ScrollView) main.findViewById(R.id.scrollView2)).getScrollY());

        android.widget.Toolbar toolbar = (android.widget.Toolbar) main.findViewById(R.id.toolbar);
        // The book and version labels are action views inside toolbar menu items, so they are
        // reached through the menu rather than through findViewById on the activity.
        assertEquals("Genesis", ((TextView) toolbar.getMenu().findItem(R.id.bible_livros).getActionView().findViewById(R.id.bible_mode_livro)).getText().toString());
        TextView version = (TextView) toolbar.getMenu().findItem(R.id.bible_lang).getActionView().findViewById(R.id.bible_mode_cap);
        assertEquals("KJV", version.getText().toString());

        // Tapping a verse's text selects it, and the verse actions (copy, audio) act on that
        // selection.
        AppHost.findText(main.getWindow().getDecorView(), "In the beginning God created", true).performClick();
        // the second version has one verse here: the rows past it are selected and cleared as the others
        View third = AppHost.findText(main.getWindow().getDecorView(), "And God said, Let there be light", true);
        third.performClick();
        // The copied text must begin with the book and chapter ("Genesis: 1.") and hold both
        // selected verses. A null background on the third row afterwards shows that the selection
        // was dropped after copying.
        shadowOf(main).clickMenuItem(R.id.imagecopiar);
        String copied = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(copied, copied.startsWith("Genesis: 1.") && copied.contains("In the beginning God created") && copied.contains("Let there be light"));
        assertNull(third.getBackground());

        // The version label leaves the split for the versions screen; waitForStart settles until
        // that start request appears.
        version.performClick();
        assertEquals(LangNewActivity.class.getName(), LangNewActivityTest.waitForStart().getComponent().getClassName());
    }

    /** A download cut short is not kept as the chapter's mp3 (it would play truncated and never be downloaded again). */
    @Test
    public void audioDownloadCutShortIsNotKept() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build hostaudio.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The header announces 4000 bytes, but only 1500 are written before closing, so the
            // client sees the stream end early: this is the cut-short download under test.
            exchange.sendResponseHeaders(200, 4000);
            exchange.getResponseBody().write(new byte[1500]);
            exchange.close();
        });
        server.start();
        System.setProperty("hostaudio", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            YourAppMainActivity main = openSplit();
            // Read access is granted up front, so the audio action goes straight to the download
            // instead of asking for permission.
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            AppHost.findText(main.getWindow().getDecorView(), "In the beginning God created", true).performClick();
            shadowOf(main).clickMenuItem(R.id.imageaudio);
            // The download runs in the background, so up to 50 settles wait for the audio_error
            // dialog; the assert below fails if it never appears.
            for (int i = 0; i < 50 && !dialogShows(ShadowAlertDialog.getLatestAlertDialog(), main.getString(R.string.audio_error)); i++) AppHost.settle();
            assertTrue(dialogShows(ShadowAlertDialog.getLatestAlertDialog(), main.getString(R.string.audio_error)));
            // The chapter's mp3 path under external storage must be absent after the failed
            // download.
            assertFalse(new File(Environment.getExternalStorageDirectory(), "/" + main.getPackageName() + "/kjv_apocrypha/mp3/01O_1.mp3").exists());
        } finally {
            // This runs even when an assert fails, so hostaudio never points at a stopped server
            // during another test.
            System.clearProperty("hostaudio");
            server.stop(0);
        }
    }

    /**
     * The dialog is null until one has been shown, which the wait loop above meets on its first
     * passes.
     */
    private static boolean dialogShows(android.app.Dialog dialog, String text) {
        return dialog != null && AppHost.shows(dialog.getWindow().getDecorView(), text);
    }

    /** The close button turns split screen off and shows the main reading screen. */
    @Test
    public void closeButtonLeavesSplitScreen() throws Exception {
        YourAppMainActivity main = openSplit();
        main.findViewById(R.id.closesplit).performClick();
        // With true as the default, the assertion passes only if "split" was written as false, not
        // if it was merely left unset.
        settle(main);
        assertFalse(prefs().getBoolean("split", true));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
    }

    private static YourAppMainActivity openSplit() throws Exception {
        // VersionsFragmentTest.openSplit gives the intent that opens the split with "ASV split
        // text." as the second version; start builds that activity and settles it.
        YourAppMainActivity main = (YourAppMainActivity) LangNewActivityTest.start(VersionsFragmentTest.openSplit("ASV split text."));
        // Ten more settle passes give both panes time to load their chapters before the fragment
        // check.
        for (int i = 0; i < 10; i++) settle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainSplitFragment);
        return main;
    }
}
