/*
 * Checks the two verse widget providers under Robolectric's ShadowAppWidgetManager. Each widget is
 * resized through options-changed broadcasts, and the verse's maxLines is checked at every size.
 * The test then taps the small widget: its book, chapter and verse extras must form a verseswidget
 * entry, and opening the main activity with them must store that position and show the verse. A
 * final update under a Portuguese locale checks that the title uses the Portuguese book names.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class TelaWidgetTest {

    /** Each widget shows a verse of verseswidget in the layout of its size; a tap opens that verse. */
    @Test
    public void widgetsShowAVerseInEachSizeAndOpenIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // height in dips -> maxLines of the verse in the layout chosen for it
        check(widgets, widgets.createWidget(TelaWidget.class, R.layout.widget), new int[][] {{40, 3}, {110, 6}, {180, 9}, {250, 12}});
        // At equal height the small layout gets fewer lines than TelaWidget, for example 3 against
        // 6 at 110 dips. The final 40 checks that shrinking back gives 2.
        int small = widgets.createWidget(TelaWidget2.class, R.layout.widgetsmall);
        check(widgets, small, new int[][] {{110, 3}, {180, 6}, {250, 9}, {320, 12}, {40, 2}});

        View view = widgets.getViewFor(small);
        String verse = ((TextView) view.findViewById(R.id.w_verse)).getText().toString();
        view.findViewById(R.id.w_widget_click).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), tap.getComponent().getClassName());
        // The extras joined by '|' must equal one verseswidget item; extras 43N, 3 and 16, for
        // example, must match the item 43N|3|16.
        String[] entry = {tap.getStringExtra("livrow"), tap.getStringExtra("capw"), tap.getStringExtra("verw")};
        assertTrue(java.util.Arrays.asList(app.getResources().getStringArray(R.array.verseswidget)).contains(String.join("|", entry)));
        // A second widget showing another verse: a tap on the first still opens the first's verse
        int other = widgets.createWidget(TelaWidget2.class, R.layout.widgetsmall);
        // Updates the second widget until its title differs, so the repeat tap below shows that
        // each widget keeps its own intent.
        while (title(widgets, other).equals(title(widgets, small))) {
            widgets.getAppWidgetProviderFor(other).onUpdate(app, AppWidgetManager.getInstance(app), new int[] {other});
        }
        view.findViewById(R.id.w_widget_click).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(String.join("|", entry), again.getStringExtra("livrow") + "|" + again.getStringExtra("capw") + "|" + again.getStringExtra("verw"));
        // livro must hold the book extra and ver the verse parsed as an int. The screen check uses
        // the first 20 characters of the trimmed verse, or all of it if shorter.
        Activity main = start(tap);
        assertEquals(entry[0], main.getSharedPreferences("Options", 0).getString("livro", null));
        assertEquals(Integer.parseInt(entry[2]), main.getSharedPreferences("Options", 0).getInt("ver", 0));
        assertTrue(AppHost.findText(main.getWindow().getDecorView(), verse.trim().substring(0, Math.min(20, verse.trim().length()))) != null);

        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("pt", "BR"));
        try {
            // The update runs while the default locale is pt_BR, and the locale is put back even
            // if onReceive throws.
            widgets.getAppWidgetProviderFor(small).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {small}));
        } finally {
            java.util.Locale.setDefault(locale);
        }
        String title = title(widgets, small);
        // The part before the last ' - ' is the book name; a title 'X - 3.16:' gives 'X', which
        // must be a livros_pt entry.
        assertTrue(title, java.util.Arrays.asList(app.getResources().getStringArray(R.array.livros_pt)).contains(title.substring(0, title.lastIndexOf(" - "))));
    }

    /** Opens the activity of a tapped PendingIntent's intent, with the audio service bound as the host binds it. */
    private static YourAppMainActivity start(Intent intent) throws Exception {
        // Robolectric binds nothing by itself, so the service's binder is registered for its
        // ComponentName before the activity binds it. The twenty settle rounds let the activity's
        // queued work finish.
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.Service audio = Robolectric.setupService(com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService.class), audio.onBind(null));
        YourAppMainActivity main = Robolectric.buildActivity(YourAppMainActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) AppHost.settle();
        return main;
    }

    private static String title(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.w_title_verse)).getText().toString();
    }

    /**
     * For each {height, lines} pair, the width is fixed at 250 and the height used as the minimum
     * height. The options are stored in the manager and also sent in an options-changed broadcast.
     * The layout then chosen must give the expected maxLines, some verse text and a title like
     * 'Book - 1.1:'.
     */
    private static void check(ShadowAppWidgetManager widgets, int id, int[][] sizes) {
        AppWidgetProvider provider = widgets.getAppWidgetProviderFor(id);
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        for (int[] size : sizes) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, size[0]);
            manager.updateAppWidgetOptions(id, options);
            provider.onReceive(RuntimeEnvironment.getApplication(), new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
            View view = widgets.getViewFor(id);
            TextView verse = (TextView) view.findViewById(R.id.w_verse);
            assertEquals("height " + size[0], size[1], verse.getMaxLines());
            assertTrue(verse.getText().length() > 0);
            assertTrue(((TextView) view.findViewById(R.id.w_title_verse)).getText().toString().matches(".+ - \\d+\\.\\d+:"));
        }
    }
}
