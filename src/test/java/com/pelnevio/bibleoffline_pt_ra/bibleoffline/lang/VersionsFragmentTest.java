/*
 * Tests the second-version switch on the language screen's second tab, leaning on
 * LangNewActivityTest for the app, preferences, version folder, starting and waiting. openSplit
 * writes an asv version file, turns the switch on, picks the dialog's second entry and returns the
 * intent the app starts, so other tests can reuse it to reach the split screen. versionsTab opens
 * the versions screen and moves its pager to page 1 before any switch is touched.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.app;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.prefs;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.settle;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest.versionsDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;

import com.pelnevio.bibleoffline_en_kjv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VersionsFragmentTest {

    /** Tab 2's switch asks for the second version among the downloaded ones and opens the split screen; off turns it off. */
    @Test
    public void switchChoosesSecondVersionAndOpensSplit() throws Exception {
        Intent split = openSplit("ASV split text.");
        assertEquals("splitscreen", split.getStringExtra("classw"));
        // Choosing asv stores the split flag, the version's code and display name, and fills the
        // second.split database.
        assertTrue(prefs().getBoolean("split", false));
        assertEquals("asv", prefs().getString("versaosplitCOD", null));
        assertEquals("ASV", prefs().getString("versaosplitNAME", null));
        assertTrue(app().getDatabasePath("second.split").length() > 0);

        // Starting the screen again reads the stored choice back: the "2 - ASV" label and a
        // checked switch.
        Activity lang = LangNewActivityTest.start(new Intent(app(), LangNewActivity.class));
        assertTrue(LangNewActivityTest.shows(lang, "2 - ASV"));
        CompoundButton toggle = (CompoundButton) lang.findViewById(R.id.switch1);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        // With true as the default, this passes only if split is stored as false, not merely
        // absent.
        assertFalse(prefs().getBoolean("split", true));
    }

    /** A second version whose file can't be read shows errodown and leaves split off. */
    @Test
    public void unreadableSecondVersionShowsError() throws Exception {
        versionsDir().mkdirs();
        // Bytes that aren't built by versionFile make the asv file unreadable.
        Files.write(new File(versionsDir(), "asv.jpg").toPath(), "broken".getBytes("UTF-8"));
        Activity lang = versionsTab();
        ((CompoundButton) lang.findViewById(R.id.switch1)).setChecked(true);
        // Index 1 is the second entry, asv, as in openSplit.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle(lang);
        assertTrue(LangNewActivityTest.shows(lang, app().getString(R.string.errodown)));
        // Here a missing key passes too, since the default is false.
        assertFalse(prefs().getBoolean("split", false));
    }

    /** The user's way to the split screen: a downloaded asv, tab 2, the switch, the dialog's second entry; returns the started intent. */
    public static Intent openSplit(String asvGenesis11) throws Exception {
        versionsDir().mkdirs();
        // versionFile builds the asv file around the given Genesis 1:1 text.
        Files.write(new File(versionsDir(), "asv.jpg").toPath(), LangNewActivityTest.versionFile(asvGenesis11));
        Activity lang = versionsTab();
        ((CompoundButton) lang.findViewById(R.id.switch1)).setChecked(true);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Two entries are expected; the second, at index 1, is asv.
        assertEquals(2, choose.getListView().getAdapter().getCount());
        shadowOf(choose).clickOnItem(1);
        return LangNewActivityTest.waitForStart();
    }

    private static Activity versionsTab() throws Exception {
        Activity lang = LangNewActivityTest.openVersions();
        ((ViewPager) lang.findViewById(R.id.container)).setCurrentItem(1);
        settle(lang);
        return lang;
    }
}
