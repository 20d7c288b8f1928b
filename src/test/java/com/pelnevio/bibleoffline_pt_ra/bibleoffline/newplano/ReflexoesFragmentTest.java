package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReflexoesFragmentTest {

    static void dump(String tag, View v, String indent) {
        if (v instanceof TextView) System.out.println("EXPLORE " + tag + indent + v.getClass().getSimpleName() + " '" + ((TextView) v).getText() + "' vis=" + v.getVisibility() + " sel=" + v.isSelected() + (v instanceof android.widget.CheckBox ? " chk=" + ((android.widget.CheckBox) v).isChecked() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(tag, ((ViewGroup) v).getChildAt(i), indent + " ");
    }

    static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        System.out.println("EXPLORE next " + next + " " + (next == null ? "" : next.getExtras()));
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        for (int i = 0; i < 10; i++) AppHost.settle();
        return a;
    }

    @Test
    public void explore() throws Exception {
        Activity main = AppHost.launch("", false);
        shadowOf(main).clickMenuItem(R.id.nav_newplano);
        main = next(main);
        SharedPreferences prefs = main.getSharedPreferences("Options", 0);
        System.out.println("EXPLORE frag=" + ((YourAppMainActivity) main).e().a(R.id.main_container));
        RecyclerView cards = main.findViewById(R.id.cardList);
        dump("cards", cards, "");
        AppHost.screenshot(main, "refl1");
        main.findViewById(R.id.buttonMy).performClick();
        dump("my", cards, "");
        main.findViewById(R.id.buttonAll).performClick();
        cards.b(1).itemView.performClick();
        Activity plan = next(main);
        AppHost.screenshot(plan, "refl2");
        dump("plan", plan.getWindow().getDecorView(), "");
        System.out.println("EXPLORE prefs " + prefs.getAll());
        plan.findViewById(R.id.floatingActionButton).performClick();
        Activity text = next(plan);
        for (int i = 0; i < 20; i++) AppHost.settle();
        AppHost.screenshot(text, "refl3");
        dump("text", text.getWindow().getDecorView(), "");
        text.findViewById(R.id.fabava).performClick();
        System.out.println("EXPLORE finishing " + text.isFinishing() + " prefs " + prefs.getAll());
        cards.b(2).itemView.performClick();
        plan = next(main);
        dump("plan2", plan.getWindow().getDecorView(), "");
        shadowOf(main).clickMenuItem(R.id.nav_newplano);
        main = next(main);
        main.findViewById(R.id.buttonMy).performClick();
        dump("my2", main.findViewById(R.id.cardList), "");
    }
}
