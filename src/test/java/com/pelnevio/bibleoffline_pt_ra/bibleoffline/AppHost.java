/*
 * Test support shared by the app's Robolectric tests. launch plays the launcher and the system: it
 * mounts external storage, makes bindService connect at once to a real AudioPlaybackService,
 * starts Splash, and then builds each activity that the current one starts, for up to five
 * screens. settle is the pacing step that every helper and test uses: a fixed sleep for background
 * threads, then the queued main-looper tasks. The other helpers search view trees, tap menu items,
 * read the "Options" preferences and hand activity results back, as an instrumented test would do
 * by hand.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric: a phone's mounted storage, the app's bound service connected as Android would,
 * launches Splash as the launcher does, follows each activity started and optionally saves a screenshot of each in target/.
 */
public final class AppHost {

    /**
     * Never instantiated; the class holds only static helpers.
     */
    private AppHost() {
    }

    /** A phone's media player as robolectric.properties installs it: it gives and keeps its playback params (speed). */
    @Implements(MediaPlayer.class)
    public static class PhoneMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts with default params, so getPlaybackParams never returns null before a set.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Kept as given, so later gets return the same object.
            this.params = params;
        }
    }

    /** Launches Splash with the given extras ("key=value ..."), follows the activities it starts, returns the last. */
    public static Activity launch(String extras, boolean screenshots) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mounted, so code that checks the external storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With this set, onServiceConnected is called inside bindService itself instead of being
        // posted.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        Service audio = Robolectric.setupService(AudioPlaybackService.class);
        // Any bindService for AudioPlaybackService receives the binder of the service set up just
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlaybackService.class), audio.onBind(null));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Splash.class);
        // Extras are key=value pairs separated by whitespace and all put as strings; a pair with
        // no '=' or starting with '=' is skipped, so "" adds nothing. Example: "a=1 b x=p=q" adds
        // a as "1" and x as "p=q".
        for (String pair : extras.trim().split("\\s+")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Activity activity = Robolectric.buildActivity(Splash.class, intent).setup().get();
        // At most five screens are followed, so activities that keep starting each other cannot
        // loop forever.
        for (int screen = 0; screen < 5; screen++) {
            Intent next = null;
            // Waits up to 50 settles, at least five seconds of sleep, for the current activity to
            // start another.
            for (int i = 0; i < 50 && next == null; i++) {
                settle();
                next = shadowOf(app).getNextStartedActivity();
            }
            // The screenshot is taken whether or not another activity was started, so the last
            // screen is saved too.
            if (screenshots) screenshot(activity, "screen" + screen + "-" + activity.getClass().getSimpleName());
            // Stops when nothing was started or when the intent names no explicit component.
            if (next == null || next.getComponent() == null) break;
            // The next activity is built from the class named in the intent and set up through
            // resume; the previous activity is left as it is.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        return activity;
    }

    /** Lets background work finish and runs what it posted to the main thread. */
    public static void settle() throws InterruptedException {
        // Work that takes longer than the 100 ms sleep is picked up only by a later call, which is
        // why callers loop over settle.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    /** Copies the window as a phone's hardware renderer draws it (each view on its own canvas) into target/name.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The callback does nothing; idling the main looper on the next line lets the copy finish
        // before the bitmap is written.
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        // The path is relative to the working directory, and target/ must already exist or the
        // FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /** Plays the system's part for the next activity the caller started for a result: runs it until it finishes, then hands its result back. */
    public static Activity returnResult(Activity caller) throws Exception {
        // The caller must have started an activity for a result; the callee is built from the
        // component class in that intent.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity callee = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
        // Waits up to 20 settles for the callee to finish; if it never does, the result code and
        // intent are whatever it had set by then.
        for (int i = 0; i < 20 && !callee.isFinishing(); i++) settle();
        // The result is delivered to the caller as onActivityResult would deliver it, matched to
        // the original intent.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        settle();
        return callee;
    }

    /** True when a TextView under the view shows the text. */
    public static boolean shows(View view, String text) {
        return findText(view, text, true) != null;
    }

    /** The first TextView under the view whose text contains the text, shown or not. */
    public static View findText(View view, String text) {
        return findText(view, text, false);
    }

    /** The first TextView under the view whose text contains the text (with shownOnly, one that is shown), or null. */
    public static View findText(View view, String text, boolean shownOnly) {
        // A match is a TextView whose text contains the string and, with shownOnly, that is
        // visible along with all its ancestors; the search is depth-first, parent before children,
        // so the first match in tree order wins.
        if (view instanceof TextView && (!shownOnly || view.isShown()) && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text, shownOnly);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of the type under the view (the view itself included), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked first, so a view of the type is returned as is.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Asserts that the main screen has the verse as its current one, MainFragment in front and, within 100 settles, the text shown. */
    public static void assertVerse(Activity main, String book, int chapter, int verse, String text) throws Exception {
        // "Options" holds the current position under "livro" (the book code), "cap" and "ver"; a
        // missing key reads as null or 0 and fails the assertion.
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        assertEquals(book, prefs.getString("livro", null));
        assertEquals(chapter, prefs.getInt("cap", 0));
        assertEquals(verse, prefs.getInt("ver", 0));
        // Needs main to be a YourAppMainActivity, or the cast throws.
        assertTrue(((YourAppMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
        // Text is searched whether shown or not, and it may appear only after loading, so the
        // search is retried for up to 100 settles.
        for (int i = 0; i < 100 && findText(main.getWindow().getDecorView(), text) == null; i++) settle();
        assertTrue(findText(main.getWindow().getDecorView(), text) != null);
    }

    /** Taps the toolbar menu item with the id, which must be there. */
    public static void tapMenu(Activity main, int id) throws Exception {
        // Settles first, so the toolbar menu has been inflated.
        settle();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(id));
        // performIdentifierAction returns true only when something handled the item.
        assertTrue(menu.performIdentifierAction(id, 0));
        settle();
    }

    /** The bookmark or note cards (R.id.card_view) on the screen, in order. */
    public static List<View> cards(Activity main) {
        List<View> found = new ArrayList<>();
        collect(main.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<View> found) {
        // A card's own subtree is not searched, so a card inside another card is not collected.
        if (view.getId() == R.id.card_view) found.add(view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The text of the TextView with the id under the view. */
    public static String text(View view, int id) {
        // Throws if no view under it has the id or if that view is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
