/*
 * Checks one day of a reading plan as DiasPlanoFragment lists it: plan card 2 opened from the
 * plans screen, its first day's readings shown as "Mark 1" and "Mark 2", and each checkbox stored
 * in the "Options" preferences under the plan, day and reading. The same tick is checked three
 * ways: after its row is bound again, after the plan is opened anew, and in the extras of the
 * reading a row starts.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.TabsPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiasPlanoFragmentTest {

    /** The day's readings as "Book chap" rows; a tick is stored per reading, kept when its row is bound again and shown again; a row opens that reading. */
    @Test
    public void listsTheDaysReadingsAndKeepsTheirTicks() throws Exception {
        Activity main = ReflexoesFragmentTest.openPlans();
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        ReflexoesFragmentTest.card(main, 2).performClick();
        Activity plan = ReflexoesFragmentTest.next(main);
        RecyclerView list = plan.findViewById(R.id.myList);
        assertEquals("Mark 1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewBook)).getText().toString());
        assertEquals("Mark 2", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textViewBook)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox).performClick();
        // Ticking row 1 of day 0 writes gospelmark_0_1; the untouched row 0 gets no key at all.
        assertTrue(prefs.getBoolean("gospelmark_0_1", false));
        assertFalse(prefs.contains("gospelmark_0_0"));
        // Page 0 of the pager's TabsPagerAdapter is the first day's fragment; its adapter and
        // recyclerView fields are read directly.
        DiasPlanoFragment day = (DiasPlanoFragment) ((TabsPagerAdapter) ((ViewPager) plan.findViewById(R.id.tabanim_viewpager)).getAdapter()).getItem(0);
        day.adapter.notifyItemChanged(1, null); // binds the row again, as when it scrolls back into view
        assertTrue(((CheckBox) day.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox)).isChecked());

        ReflexoesFragmentTest.card(main, 2).performClick();
        plan = ReflexoesFragmentTest.next(main);
        list = plan.findViewById(R.id.myList);
        // Opening the plan again reads the ticks back: row 0 off, row 1 on.
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox)).isChecked());
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox)).isChecked());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox).performClick();
        // Unticking stores false rather than removing the key, since the default here is true.
        assertFalse(prefs.getBoolean("gospelmark_0_1", true));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent read = shadowOf(plan).getNextStartedActivity();
        assertEquals(NewPlanoTexto.class.getName(), read.getComponent().getClassName());
        // The extras name the plan, day 0 and reading 1, the same numbers as in the tick key.
        assertEquals("gospelmark", read.getStringExtra("bibleoffline.newplano.PLANO"));
        assertEquals(0, read.getIntExtra("bibleoffline.newplano.PLANO_TAB", -1));
        assertEquals(1, read.getIntExtra("bibleoffline.newplano.PLANO_TAB_VER", -1));
    }
}
