/*
 * Robolectric test of the NIV audio download list. With compra_niv set, the menu opens
 * NivLiveListDownload, and a tap on a book row queues one DownloadManager request per chapter.
 * ACTION_DOWNLOAD_COMPLETE broadcasts move the list on. ShadowDownloadManager only records
 * requests. So the test writes each destination file itself, sets request status by hand and sends
 * the broadcast, and every file and state checked later comes from these steps.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NivLiveListDownloadTest {

    /** The menu's NIV audio list downloads a book into the niv folder (a failed one frees the next); erase deletes it all and reopens the list. */
    @Test
    public void downloadsNivAudioThenErasesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = AppHost.launch("", false);
        // The purchase flag is set before the menu tap; in this state nav_niv starts
        // NivLiveListDownload.
        main.getSharedPreferences("Options", 0).edit().putBoolean("compra_niv", true).commit();
        shadowOf(main).clickMenuItem(R.id.nav_niv);
        Intent open = shadowOf(main).getNextStartedActivity();
        // Built from the intent that the main screen started; setup runs it up to resumed.
        Activity list = Robolectric.buildActivity(NivLiveListDownload.class, open).setup().get();
        ((RecyclerView) list.findViewById(R.id.myList)).findViewHolderForAdapterPosition(39).itemView.performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) list.getSystemService(DownloadManager.class));
        // One tap on row 39 queues 28 requests; the URL of the last one, checked below, ends in
        // chapter 28.
        assertEquals(28, downloads.getRequestCount());
        long last = 0;
        // Scans ids 0 to 99 and skips gaps, so the loop does not depend on the first id; last ends
        // as the highest id in use.
        for (long id = 0; id < 100; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null) continue;
            last = id;
            File file = new File(shadowOf(request).getDestination().getPath());
            file.getParentFile().mkdirs();
            // Writes 10 bytes at each destination, so the folder holds one file per queued
            // chapter.
            Files.write(file.toPath(), new byte[10]);
        }
        assertTrue(shadowOf(downloads.getRequest(last)).getUri().toString().endsWith("/audio/niv/16/40N_28.mp3"));
        // Only the last request is marked successful before the broadcast; after it, the row's
        // progress bar is INVISIBLE.
        shadowOf(downloads.getRequest(last)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        list.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHost.settle();
        assertEquals(View.INVISIBLE, ((RecyclerView) list.findViewById(R.id.myList)).findViewHolderForAdapterPosition(39).itemView.findViewById(R.id.progressBar_name).getVisibility());
        File dir = new File(Environment.getExternalStorageDirectory(), list.getPackageName() + "/niv/mp3");
        // 28 files, exactly the ones written above.
        assertEquals(28, dir.listFiles().length);
        ((RecyclerView) list.findViewById(R.id.myList)).findViewHolderForAdapterPosition(40).itemView.performClick();
        // Row 40 queues 16 more. With consecutive ids, last + 16 is the final request of that
        // batch: ids 0–27 and then 28–43 give 27 + 16 = 43. That request is marked failed before
        // the broadcast.
        shadowOf(downloads.getRequest(last + 16)).setStatus(DownloadManager.STATUS_FAILED);
        list.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHost.settle();
        ((RecyclerView) list.findViewById(R.id.myList)).findViewHolderForAdapterPosition(41).itemView.performClick();
        // Row 41 adds 24 requests, for 28 + 16 + 24 = 68 in all, so the failed download did not
        // block the next book.
        assertEquals(28 + 16 + 24, downloads.getRequestCount());

        // Erase removes every file in niv/mp3, finishes the list and starts a new
        // NivLiveListDownload.
        shadowOf(list).clickMenuItem(R.id.erasehistory);
        assertEquals(0, dir.listFiles().length);
        assertTrue(list.isFinishing());
        assertEquals(NivLiveListDownload.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
