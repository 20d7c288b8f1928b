/*
 * Checks the campaign pop-up activity. The classw=crowdpop extra must open it with its video, and
 * Close must finish it. With the campanhacrowd flag set, the NIV audio action on the reading
 * screen must start it. The flag is a system property cleared in finally so that later tests don't
 * see it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PopUPYoutubeActivityTest {

    /** A push message's classw=crowdpop opens the campaign pop-up with its video; Close ends it. */
    @Test
    public void crowdpopOpensCampaignPopup() throws Exception {
        Activity popup = AppHost.launch("classw=crowdpop", false);
        assertEquals(PopUPYoutubeActivity.class, popup.getClass());
        WebView video = (WebView) popup.findViewById(R.id.crowd_video);
        assertEquals(popup.getString(R.string.crowd_video_url), shadowOf(video).getLastLoadedUrl());
        popup.findViewById(R.id.crowd_close).performClick();
        assertTrue(popup.isFinishing());
    }

    /** With remote config campanhacrowd on, the NIV audio gate opens the pop-up instead of the buy dialog. */
    @Test
    public void nivGateOpensPopupWhenCampaignIsOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Options is written through an earlier launch, so the reading screen started next reads
        // versaob as niv.
        AppHost.launch("", false).getSharedPreferences("Options", 0).edit().putString("versaob", "niv").commit();
        System.setProperty("campanhacrowd", "true");
        try {
            Activity main = AppHost.launch("livrow=43N capw=3 verw=16", false);
            // The verse text is clicked and the queue settled before the audio action is invoked
            // by its menu id.
            find(main.getWindow().getDecorView(), "For God so loved the world").performClick();
            settle();
            ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.imageaudio, 0);
            // The pop-up is only started, not shown, so the check is on the class of the next
            // started intent.
            assertEquals(PopUPYoutubeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("campanhacrowd");
        }
    }

    /**
     * Ten rounds of AppHost.settle plus 100 ms of main looper time each, 1 s in all, so posted and
     * delayed work runs.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            AppHost.settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The same depth-first text search, returning a View so the match can be clicked.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
