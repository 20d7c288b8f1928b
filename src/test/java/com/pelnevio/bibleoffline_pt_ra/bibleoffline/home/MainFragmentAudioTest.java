/*
 * Robolectric tests play a chapter's audio on the main screen. Each test taps a verse, then the
 * imageaudio menu item, and checks the player bar, the AudioPlaybackService state or the dialog
 * shown. The host side is faked here. mp3() writes a small file and registers its duration and
 * one-second verse markers with the shadow player and metadata retriever. serve() runs a loopback
 * HttpServer named by the hostaudio system property. run() hands every started service intent to
 * the fragment's service while advancing the main looper's clock. started keeps the last such
 * intent, so tests can check which URL playback asked for.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

/** The chapter's audio with verse sync, from the local mp3 or downloaded from hostaudio. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentAudioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity main;
    private HttpServer server;
    /**
     * Set by run() from the last start intent that has an action. It stays null when playback is
     * never started, which the NIV test checks.
     */
    private Intent started;

    @Before
    public void setUp() {
        app.getSharedPreferences("Options", 0).edit().putInt("news2_608", 1).commit();
    }

    @After
    public void tearDown() {
        // The property is global to the JVM, so it is cleared to keep a stale server URL out of
        // later tests.
        System.clearProperty("hostaudio");
        if (server != null) server.stop(0);
    }

    /** Once storage may be read, the local mp3 plays with the verse under the playing time highlighted; the bar's buttons and the move on at the end. */
    @Test
    public void localAudioPlaysInSyncAndMovesOn() throws Exception {
        // Two chapters of 31 and 25 seconds are registered so playback can run to the end of
        // chapter 1 and carry on into chapter 2.
        mp3("01O_1", 31);
        mp3("01O_2", 25);
        main = AppHost.launch("", false);
        AudioPlaybackService service = fragment().audioService;
        tapVerse(7);
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        // the user grants the storage permission asked for, and the audio starts
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The extras have the shape of the system's permission result, so the app's result handler
        // sees storage granted.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        // 2500 ms of clock time lets the start intent reach the service and playback begin.
        run(2500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.playeraudio).getVisibility());
        assertTrue(service.isPlaying());
        // markers 1,2,3... s: Forward goes to the next verse's start, which is then highlighted; Back to the verse before
        int next = (service.getPosition() / 1000 + 1) * 1000;
        click(R.id.ButtonForwardV);
        assertEquals(next, service.getPosition());
        run(600);
        assertEquals(Color.LTGRAY, ((ColorDrawable) verse(next / 1000 + 1).getBackground()).getColor());
        click(R.id.ButtonBackV);
        assertEquals(next - 1000, service.getPosition());
        click(R.id.ButtonPlayStop);
        assertFalse(service.isPlaying());
        run(600);
        click(R.id.ButtonPlayStop);
        assertTrue(service.isPlaying());
        SeekBar seek = main.findViewById(R.id.SeekBarAudio);
        // The bar's maximum is the registered duration in milliseconds, 31 × 1000.
        assertEquals(31000, seek.getMax());
        // The progress is followed by a touch-down and an idle looper before the service position
        // must read 29000. Two seconds before the end, the wait below reaches the chapter's end
        // quickly.
        seek.setProgress(29000);
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(29000, service.getPosition());

        MainFragment first = fragment();
        // Waits until a new MainFragment has replaced the first and shows its player bar. Each of
        // up to 100 rounds sleeps 20 ms for the background verse load and advances 100 ms of
        // clock.
        for (int i = 0; i < 100 && (fragment() == first || fragment().getView().findViewById(R.id.playeraudio).getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(20);   // the next chapter's verses load in the background
            run(100);
        }
        assertEquals(2, app.getSharedPreferences("Options", 0).getInt("cap", 0));
        // The last start intent must ask for chapter 2's mp3, proving the move on targets the next
        // chapter.
        assertTrue(started.getStringExtra("audio_url").endsWith("/kjv_apocrypha/mp3/01O_2.mp3"));
        assertTrue(service.isPlaying());
        assertTrue(verse(1).getText().toString().contains("Thus the heavens and the earth were finished"));

        // Closing stops playback and hides the bar as INVISIBLE rather than GONE.
        click(R.id.buttonAFechar);
        assertFalse(service.isPlaying());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.playeraudio).getVisibility());
    }

    /** Without the local file, the chapter is downloaded from hostaudio and played. */
    @Test
    public void missingAudioIsDownloadedFromHostaudio() throws Exception {
        // The media info is registered for the path and the file is then removed. The app has to
        // download it, and the player still knows the duration once the file is back.
        File file = mp3("01O_1", 31);
        file.delete();
        serve(2000);
        main = AppHost.launch("", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapVerse(1);
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        // Settles up to 30 rounds for the download to create the file before giving playback clock
        // time.
        for (int i = 0; i < 30 && !file.exists(); i++) AppHost.settle();
        run(2500);
        // 2000 bytes is the full body the server sends, so the whole download was kept.
        assertEquals(2000, file.length());
        assertTrue(fragment().audioService.isPlaying());
    }

    /** A download cut short is not kept (it would play truncated and never be downloaded again): audio_error shows. */
    @Test
    public void downloadCutShortIsNotKept() throws Exception {
        File file = mp3("01O_1", 31);
        file.delete();
        // The header promises 2000 bytes but only 1500 are sent, so the client sees the body end
        // early.
        serve(2000, 1500);
        main = AppHost.launch("", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapVerse(1);
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        // The dialog's text starts with "The audio" once the failed download is reported;
        // message() never throws on a missing message, so polling is allowed.
        for (int i = 0; i < 30 && !message().startsWith("The audio"); i++) AppHost.settle();
        assertEquals("The audio for this chapter could not be played.", message());
        assertFalse(file.exists());
    }

    /** Checks: no network gets the isdownload dialog; a file under 1000 bytes is skipped and audio_error shows. */
    @Test
    public void downloadChecks() throws Exception {
        File file = mp3("01O_1", 31);
        file.delete();
        // 500 bytes is a complete response but under the 1000-byte minimum, so it must be
        // rejected.
        serve(500);
        main = AppHost.launch("", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The active network is saved so it can be restored for the second half of the test.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tapVerse(1);
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        // The offline message is checked without settling, so it must appear during the menu tap
        // itself.
        assertEquals("No internet connection. Please connect and try again.", message());

        // With the network back, the same tap now downloads the short file and gets audio_error.
        shadowOf(cm).setActiveNetworkInfo(network);
        tapVerse(1);
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        for (int i = 0; i < 30 && !message().startsWith("The audio"); i++) AppHost.settle();
        assertEquals("The audio for this chapter could not be played.", message());
        assertFalse(file.exists());
    }

    /** Unpaid NIV audio outside Genesis and Matthew gets the buy dialog and nothing plays. */
    @Test
    public void nivAudioNeedsThePurchase() throws Exception {
        main = AppHost.launch("", false);
        // The version and book are written after a first launch and read by the second launch.
        app.getSharedPreferences("Options", 0).edit().putString("versaob", "niv").putString("livro", "02O").commit();
        main = AppHost.launch("", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapVerse(1);
        shadowOf(main).clickMenuItem(R.id.imageaudio);
        // The buy dialog is recognised by its "NIV audio" title.
        assertEquals("NIV audio", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        run(1000);
        // No start intent with an action reached run(), so the service was never asked to play.
        assertNull(started);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.playeraudio).getVisibility());
    }

    private static String message() {
        // String.valueOf turns a null message into "null", so the startsWith polls above keep
        // working before any message exists.
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    private void serve(final int size) throws Exception {
        // The whole file is sent, so the body matches the header.
        serve(size, size);
    }

    /** Serves the chapter with the length size in its header; the connection ends after sent bytes. */
    private void serve(final int size, final int sent) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; the chosen port goes
        // into hostaudio below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served; any other request gets the HttpServer's 404.
        server.createContext("/kjv_apocrypha/16/01O_1.mp3", exchange -> {
            // The length header carries size while the body is sent zero-filled bytes long. When
            // sent is below size, the response ends short.
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[sent]);
            }
        });
        server.start();
        // The URL ends with "/" so the app can append the chapter's path to it.
        System.setProperty("hostaudio", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    // ---- helpers

    /** Puts a chapter's mp3 where the app keeps it and tells the media player about it (the host's part). */
    private File mp3(String name, int seconds) throws Exception {
        // The file goes under external storage at <package>/kjv_apocrypha/mp3/<name>.mp3. Its 10
        // bytes are never decoded, because the shadow player uses the registered info.
        File file = new File(Environment.getExternalStorageDirectory(), "/" + app.getPackageName() + "/kjv_apocrypha/mp3/" + name + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[10]);
        }
        // Info and metadata are keyed by the file's URI, so they match only when the app opens
        // this exact path.
        DataSource source = DataSource.toDataSource(app, Uri.fromFile(file));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        StringBuilder markers = new StringBuilder();
        // Builds "1,2,...,seconds"; for 3 seconds this is "1,2,3". It is stored as the album tag
        // and read as the verse start times.
        for (int s = 1; s <= seconds; s++) markers.append(s == 1 ? "" : ",").append(s);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, markers.toString());
        return file;
    }

    /** Runs the main looper for ms of clock time; Android hands each startService intent to the running service (the host's part). */
    private void run(long ms) {
        // Steps of 100 ms from 0 to ms inclusive, so run(600) advances 700 ms over 7 steps.
        for (long t = 0; t <= ms; t += 100) {
            // Drains every pending startService intent. Those without an action are skipped; the
            // rest go to the fragment's service with start id 1.
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                if (start.getAction() != null) {
                    started = start;
                    fragment().audioService.onStartCommand(start, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private MainFragment fragment() {
        // Looked up on each call because a chapter change replaces the fragment in main_container.
        return (MainFragment) ((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idles the main looper so the click's posted work has run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView verse(int n) {
        ViewGroup verses = main.findViewById(R.id.linearLayout1);
        for (int i = 0; i < verses.getChildCount(); i++) {
            View v = verses.getChildAt(i);
            // The ". " in the prefix keeps verse 1 from matching "11. ".
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(n + ". ")) return (TextView) v;
        }
        // Fails the test when no row in linearLayout1 starts with that verse number.
        throw new AssertionError("no verse " + n);
    }

    private void tapVerse(int n) {
        verse(n).performClick();
    }
}
