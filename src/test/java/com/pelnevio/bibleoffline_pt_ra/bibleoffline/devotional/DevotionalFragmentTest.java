/*
 * Checks the verse-of-the-day screen, opened through AppHost with classw=devocional. The expected
 * text is built from the same verseswidget array the app reads, indexed by today's day of the
 * year, so the test does not depend on the date it runs. Two ACTION_SEND activities are registered
 * first so the share chooser can offer an ordinary app and Facebook. The test then steps back and
 * forward a day, copies and shares, and finally taps the verse to check the reading position
 * stored in "Options".
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devotional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.TextView;
import android.widget.Toolbar;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DevotionalFragmentTest {

    /** Today's verse, the previous and next days, copy, share and a tap that opens the verse. */
    @Test
    public void verseOfTheDay() throws Exception {
        // Registered before launch so the chooser built from the package manager already lists
        // both targets.
        addSendTarget("com.example.mail");
        addSendTarget("com.facebook.katana");
        Activity main = AppHost.launch("classw=devocional", false);
        settle();
        TextView verse = (TextView) main.findViewById(R.id.verseday);
        // DAY_OF_YEAR counts from 1, so today's entry is at day - 1. Each entry splits on "|" into
        // the book code, the chapter, the verse and further fields.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String[] today = main.getResources().getStringArray(R.array.verseswidget)[day - 1].split("\\|");
        // On day 1, day - 2 is -1, so the previous day wraps to index 364.
        String[] yesterday = main.getResources().getStringArray(R.array.verseswidget)[day - 2 < 0 ? 364 : day - 2].split("\\|");
        // The first two characters of the book code number the book from 1; "43N" gives 43 and
        // livros index 42.
        String name = main.getResources().getStringArray(R.array.livros)[Integer.parseInt(today[0].substring(0, 2)) - 1];
        String shown = verse.getText().toString();
        // The shown text is passed as the failure message, so a mismatch reports what the screen
        // had.
        assertTrue(shown, shown.startsWith(name + " - " + today[1] + "." + today[2] + ": "));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        TextView date = (TextView) toolbar.getMenu().findItem(R.id.devocional_data).getActionView().findViewById(R.id.devotional_data);
        // The toolbar's date view shows today as day/month, for example 05/03.
        assertEquals(new SimpleDateFormat("dd/MM").format(Calendar.getInstance().getTime()), date.getText().toString());
        toolbar.getMenu().performIdentifierAction(R.id.devocional_voltar, 0);
        // Going back shows the previous day's chapter and verse; going forward again must restore
        // exactly the original text.
        assertTrue(verse.getText().toString().contains(" - " + yesterday[1] + "." + yesterday[2] + ": "));
        toolbar.getMenu().performIdentifierAction(R.id.devocional_avancar, 0);
        assertEquals(shown, verse.getText().toString());

        main.findViewById(R.id.imagecopiar).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying appends the " - Bible Offline KJV" suffix. The Facebook share below instead
        // sends the bare text as the quote.
        assertEquals(shown + " - Bible Offline KJV", clipboard.getText().toString());

        shareTo(main, "com.example.mail");
        assertEquals(shown + " - Bible Offline KJV", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        shareTo(main, "com.facebook.katana");
        // The link joins every field of today's entry with "/" after the fixed base URL.
        assertEquals("http://verses.example/app/kjv_apocrypha/" + String.join("/", today), ((ShareLinkContent) ShareDialog.lastShown).getContentUrl().toString());
        assertEquals(shown, ((ShareLinkContent) ShareDialog.lastShown).getQuote());

        verse.performClick();
        settle();
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        // Tapping the verse stores its book code, chapter and verse as the reading position, which
        // the reader then opens.
        assertEquals(today[0], prefs.getString("livro", null));
        assertEquals(Integer.parseInt(today[1]), prefs.getInt("cap", 0));
        assertEquals(Integer.parseInt(today[2]), prefs.getInt("ver", 0));
    }

    private static void shareTo(Activity main, String pkg) throws Exception {
        main.findViewById(R.id.imageshare).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < chooser.getListView().getCount(); i++) {
            // Clicks every chooser row whose package matches. Each target is registered once, so
            // this is one click.
            if (((ResolveInfo) chooser.getListView().getItemAtPosition(i)).activityInfo.packageName.equals(pkg)) {
                shadowOf(chooser).clickOnItem(i);
            }
        }
        settle();
    }

    private static void addSendTarget(String pkg) throws Exception {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        // The activity must exist before an intent filter can be attached to it. The filter makes
        // it match ACTION_SEND with text/plain in the default category.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    /**
     * Ten rounds, each running pending work and advancing the main looper by 100 ms, so delayed
     * posts can run as well as immediate ones.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            AppHost.settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
