/*
 * Drives the language screen's third tab under Robolectric and checks its audio downloads against
 * a shadowed DownloadManager. openAudioTab grants storage reading, launches the screen with
 * classw=lang and selects the tab. complete stands in for the download system: it writes files,
 * sets request statuses and sends the completion broadcast the tab reacts to. last and progress
 * read back the newest queued request and a row's progress bar. Each test builds its own files and
 * preferences before the tab opens, since the tab shows state read at start.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NivLiveDownloadFragmentTest {

    /** Tab 3 queues a book's missing chapters, shows progress from the completion broadcasts, one book at a time; a failed book frees the next. */
    @Test
    public void downloadsABooksChapters() throws Exception {
        Activity lang = openAudioTab();
        RecyclerView list = (RecyclerView) lang.findViewById(R.id.myList);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) lang.getSystemService(DownloadManager.class));
        // The first row's click queues 50 requests at once, one per chapter; the newest request's
        // URL ends in chapter 50 of book 01O.
        assertEquals(50, downloads.getRequestCount());
        assertTrue(shadowOf(last(downloads)).getUri().toString().endsWith("/audio/kjv_apocrypha/16/01O_50.mp3"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // While the first book is still queued, a second row's click only shows the nivaudioclick
        // message and queues nothing, so the count stays at 50.
        assertTrue(AppHost.shows(lang.getWindow().getDecorView(), lang.getString(R.string.nivaudioclick)));
        assertEquals(50, downloads.getRequestCount());

        // With 25 of the 50 files on disk and a running status, the row's bar reads 25 / 50 = 50
        // percent.
        complete(lang, downloads, 25, DownloadManager.STATUS_RUNNING);
        assertEquals(50, progress(list, 0).getProgress());
        // Once all 50 files exist and report success, the first book is done and its bar is
        // hidden.
        complete(lang, downloads, 50, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(View.INVISIBLE, progress(list, 0).getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Only now does the second row queue its chapters: 90 - 50 = 40 new requests.
        assertEquals(90, downloads.getRequestCount());
        // No file is written and every request so far, the first book's included, is marked
        // failed; the failed book no longer blocks the third row, which adds 117 - 90 = 27
        // requests.
        complete(lang, downloads, 0, DownloadManager.STATUS_FAILED);
        assertEquals(View.INVISIBLE, progress(list, 1).getVisibility());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(117, downloads.getRequestCount());
    }

    /** The erase menu deletes every downloaded chapter of the version and rebuilds the list. */
    @Test
    public void eraseDeletesAllDownloadedAudio() throws Exception {
        // The downloaded audio sits under external storage in the package name's folder,
        // kjv_apocrypha/mp3; two chapters of different books are placed there before the tab
        // opens.
        File dir = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName() + "/kjv_apocrypha/mp3");
        dir.mkdirs();
        Files.write(new File(dir, "01O_1.mp3").toPath(), new byte[10]);
        Files.write(new File(dir, "43N_3.mp3").toPath(), new byte[10]);
        Activity lang = openAudioTab();
        View before = lang.findViewById(R.id.myList);
        shadowOf(lang).clickMenuItem(R.id.erasehistory);
        AppHost.settle();
        assertEquals(0, dir.listFiles().length);
        // A different view instance under myList shows the list was rebuilt, not only refreshed.
        assertNotSame(before, lang.findViewById(R.id.myList));
    }

    /** Unpaid NIV: the tab shows a single purchase row that opens the buy screen. */
    @Test
    public void unpaidNivShowsThePurchaseRow() throws Exception {
        // The app is launched once so its preferences exist before versaob is set to niv;
        // openAudioTab then launches the screen again with that version in place.
        AppHost.launch("", false);
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit().putString("versaob", "niv").commit();
        Activity lang = openAudioTab();
        RecyclerView list = (RecyclerView) lang.findViewById(R.id.myList);
        // The first row holds a single child view, the purchase entry, rather than a book row.
        assertEquals(1, ((ViewGroup) list.getChildAt(0)).getChildCount());
        assertTrue(AppHost.shows(list, lang.getString(R.string.niv_download)));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent buy = shadowOf(lang).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("nivlivebuy", buy.getStringExtra("classw"));
    }

    private static Activity openAudioTab() throws Exception {
        // Storage reading is granted before launch, as the tab reads the audio folder when it is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity lang = AppHost.launch("classw=lang", false);
        assertEquals(LangNewActivity.class, lang.getClass());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) lang.findViewById(R.id.tabs)).getChildAt(0);
        // Child 0 of the tabs view is the tab strip; index 2 in it is the third tab.
        tabs.getChildAt(2).performClick();
        AppHost.settle();
        return lang;
    }

    /** The host's DownloadManager part: writes the first n queued files, sets every request's status, broadcasts completion. */
    static void complete(Activity activity, ShadowDownloadManager downloads, int n, int status) throws Exception {
        int written = 0;
        // Request ids are scanned from 0 to 999 rather than assumed contiguous. written counts
        // every request found, not only the files written, so the loop ends once all
        // getRequestCount() requests are visited. Example: 50 requests and n = 25 give files for
        // the first 25 found and a status for all 50.
        for (long id = 0; id < 1000 && written < downloads.getRequestCount(); id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null) continue;
            if (written++ < n) {
                File file = new File(shadowOf(request).getDestination().getPath());
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), new byte[10]);
            }
            shadowOf(request).setStatus(status);
        }
        // A single broadcast follows, sent only after every status is set.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHost.settle();
    }

    static DownloadManager.Request last(ShadowDownloadManager downloads) {
        DownloadManager.Request last = null;
        // The highest id below 1000 that has a request wins; null when nothing has been queued.
        for (long id = 0; id < 1000; id++) if (downloads.getRequest(id) != null) last = downloads.getRequest(id);
        return last;
    }

    private static ProgressBar progress(RecyclerView list, int row) {
        return (ProgressBar) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.progressBar_name);
    }
}
