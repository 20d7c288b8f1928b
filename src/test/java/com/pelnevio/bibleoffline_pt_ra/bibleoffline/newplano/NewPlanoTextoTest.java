/*
 * Follows one reading of the Gospel of Mark plan in NewPlanoTexto: its text, the verse actions,
 * moving between readings, audio download and play, and the NIV purchase prompt. openReading gets
 * there the way a user does: the new-plan menu entry, a livro preference pointing at another book,
 * plan card 2, then a row of the day's list. verse finds a verse view by its index inside
 * linearLayout1. Ticks, highlights and bookmarks all meet in the "Options" preferences. The audio
 * test serves mp3 bytes from an HttpServer on the loopback address and names it in the hostaudio
 * system property, removing both afterwards.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class NewPlanoTextoTest {

    /** A reading opened from the day's list shows its chapter (not pref livro's book); highlight, copy, bookmark, share; next marks it read and opens the next; the last closes; previous goes back. */
    @Test
    public void readsThePassagesOfADay() throws Exception {
        Activity text = openReading(0);
        SharedPreferences prefs = text.getSharedPreferences("Options", 0);
        assertTrue(AppHost.findText(text.getWindow().getDecorView(), "The beginning of the gospel of Jesus Christ") != null);
        // The first reading has no previous one, so fabvol is hidden.
        assertEquals(View.GONE, text.findViewById(R.id.fabvol).getVisibility());

        // Clicking a verse selects it and shows the color bar; amarelo then stores that color
        // under the verse's key, ending _1_1.
        verse(text, 0).performClick();
        assertEquals(View.VISIBLE, text.findViewById(R.id.hscrollcores).getVisibility());
        text.findViewById(R.id.amarelo).performClick();
        assertEquals("amarelo", prefs.getString("cores_40_1_1", null));
        // Verse 0 is selected again before copying; the copied text starts with book, chapter and
        // verse numbers.
        verse(text, 0).performClick();
        shadowOf(text).clickMenuItem(R.id.imagecopiar);
        ClipboardManager clipboard = (ClipboardManager) text.getSystemService("clipboard");
        assertTrue(clipboard.getText().toString().startsWith("Mark: 1. 1. The beginning of the gospel"));
        verse(text, 1).performClick();
        shadowOf(text).clickMenuItem(R.id.imagebookmark);
        // Bookmarking verse 1 stores a text beginning "Mark 1: 2." under the key ending _1_2.
        assertTrue(prefs.getString("bookmark_40_1_2", "").startsWith("Mark 1: 2. As it is written"));

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Send";
        // One resolvable ACTION_SEND text/plain target gives the share list exactly one entry, at
        // position 0.
        shadowOf(text.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        verse(text, 2).performClick();
        shadowOf(text).clickMenuItem(R.id.imageshare);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        Intent sent = shadowOf(text).getNextStartedActivity();
        assertEquals("com.example.mail.Send", sent.getComponent().getClassName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Mark: 1. 3. The voice of one crying"));

        // fabava ticks day 0 reading 0, finishes this screen and starts the second reading.
        text.findViewById(R.id.fabava).performClick();
        assertTrue(prefs.getBoolean("gospelmark_0_0", false));
        assertTrue(text.isFinishing());
        Activity second = ReflexoesFragmentTest.next(text);
        assertTrue(AppHost.findText(second.getWindow().getDecorView(), "And again he entered into Capernaum") != null);
        // The second reading has a previous one, so fabvol is visible.
        assertEquals(View.VISIBLE, second.findViewById(R.id.fabvol).getVisibility());
        second.findViewById(R.id.fabava).performClick();
        assertTrue(prefs.getBoolean("gospelmark_0_1", false));
        assertTrue(second.isFinishing());
        // It is the day's last reading: marking it read closes the screen without starting
        // another.
        assertNull(shadowOf(second).getNextStartedActivity());
        second.findViewById(R.id.fabvol).performClick();
        // fabvol starts reading index 0 again.
        assertEquals(0, shadowOf(second).getNextStartedActivity().getIntExtra("bibleoffline.newplano.PLANO_TAB_VER", -1));
    }

    /** The chapter's mp3 comes from the audio host (a server on this machine), is saved and handed to the playback service; a first download cut short is not kept. */
    @Test
    public void playsTheChapterAudio() throws Exception {
        // While cut is true, the server declares 4000 bytes but sends only 1500, so the first
        // download arrives short.
        AtomicBoolean cut = new AtomicBoolean(true);
        // Port 0 takes any free port; the real one is read back from the server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path ending in Mark 2's mp3 under kjv_apocrypha/16 gets a body; any other
            // gets 404 with length -1, meaning no body.
            byte[] body = exchange.getRequestURI().getPath().endsWith("/kjv_apocrypha/16/41N_2.mp3") ? new byte[4000] : new byte[0];
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body, 0, body.length > 0 && cut.get() ? 1500 : body.length);
            exchange.close();
        });
        server.start();
        // The property holds the server's base URL and is cleared in finally so later tests don't
        // see it.
        System.setProperty("hostaudio", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // Reading 1 is Mark 2, the chapter the server serves.
            Activity text = openReading(1);
            shadowOf(text.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
            // The saved file's path under external storage, also the audio_url expected in the
            // play intent.
            String path = "/" + text.getPackageName() + "/kjv_apocrypha/mp3/41N_2.mp3";
            verse(text, 0).performClick();
            shadowOf(text).clickMenuItem(R.id.imageaudio);
            // Up to 50 settles until the audio_error dialog shows; the short file must then be
            // gone from disk.
            for (int i = 0; i < 50 && !AppHost.shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text.getString(R.string.audio_error)); i++) AppHost.settle();
            assertFalse(new File(Environment.getExternalStorageDirectory(), path).exists());

            cut.set(false);
            verse(text, 0).performClick();
            shadowOf(text).clickMenuItem(R.id.imageaudio);
            Intent play = null;
            // Polls up to 50 times for a started service that carries an action, keeping the last
            // one found.
            for (int i = 0; i < 50 && (play == null || play.getAction() == null); i++) {
                AppHost.settle();
                Intent started = shadowOf(text.getApplication()).getNextStartedService();
                play = started != null ? started : play;
            }
            assertEquals("action_play", play.getAction());
            assertEquals(path, play.getStringExtra("audio_url"));
            // On the second try the whole 4000-byte body is kept.
            assertEquals(4000, new File(Environment.getExternalStorageDirectory(), path).length());
        } finally {
            System.clearProperty("hostaudio");
            server.stop(0);
        }
    }

    /** Audio of the NIV outside Genesis and Matthew needs the purchase: the dialog leads to the NIV purchase screen. */
    @Test
    public void nivAudioLeadsToThePurchase() throws Exception {
        Activity main = AppHost.launch("", false);
        // With versaob set to niv, Mark 1's audio item brings a dialog whose positive button
        // starts the nivlivebuy screen.
        main.getSharedPreferences("Options", 0).edit().putString("versaob", "niv").commit();
        Activity text = openReading(0, main);
        shadowOf(text.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        verse(text, 0).performClick();
        shadowOf(text).clickMenuItem(R.id.imageaudio);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("nivlivebuy", shadowOf(text).getNextStartedActivity().getStringExtra("classw"));
    }

    /** The main screen with pref livro on Psalms, the Gospel of Mark plan, and a reading of its first day. */
    static Activity openReading(int reading) throws Exception {
        // A fresh main screen launched with no extras is the starting point.
        return openReading(reading, AppHost.launch("", false));
    }

    static Activity openReading(int reading, Activity main) throws Exception {
        main = ReflexoesFragmentTest.route(main, R.id.nav_newplano);
        // livro is set after routing and before the plan opens; the reading still has to show
        // Mark.
        main.getSharedPreferences("Options", 0).edit().putString("livro", "19O").commit();
        ReflexoesFragmentTest.card(main, 2).performClick();
        Activity plan = ReflexoesFragmentTest.next(main);
        ((RecyclerView) plan.findViewById(R.id.myList)).findViewHolderForAdapterPosition(reading).itemView.performClick();
        Activity text = ReflexoesFragmentTest.next(plan);
        // Ten settles before returning, since callers check the text right away.
        for (int i = 0; i < 10; i++) AppHost.settle();
        return text;
    }

    static View verse(Activity text, int index) {
        // Verse views carry their index as their id, so index 0 is the first verse.
        return ((LinearLayout) text.findViewById(R.id.linearLayout1)).findViewById(index);
    }
}
