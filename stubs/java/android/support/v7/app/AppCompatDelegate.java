// Stand-in for android.support.v7.app.AppCompatDelegate, over the activity's Window.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Works on the Window directly: the activity forwards its own setContentView/getMenuInflater/invalidateOptionsMenu
 * here, so calling them back would recurse.
 */
public class AppCompatDelegate {
    private final Activity activity;
    private MenuInflater menuInflater;

    private AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    /** create(Activity, AppCompatCallback) */
    public static AppCompatDelegate a(Activity activity, Object callback) {
        return new AppCompatDelegate(activity);
    }

    /** getSupportActionBar() */
    public ActionBar a() {
        return ActionBar.of(activity.getActionBar());
    }

    /** getMenuInflater() */
    public MenuInflater b() {
        if (menuInflater == null) {
            menuInflater = new MenuInflater(activity);
        }
        return menuInflater;
    }

    /** setContentView(int) */
    public void b(int layoutResId) {
        activity.getWindow().setContentView(layoutResId);
    }

    /** setContentView(View) */
    public void a(View view) {
        activity.getWindow().setContentView(view);
    }

    /** setContentView(View, LayoutParams) */
    public void a(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().setContentView(view, params);
    }

    /** addContentView(View, LayoutParams) */
    public void b(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    /** invalidateOptionsMenu() */
    public void f() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    // The platform activity does the rest itself (title, configuration, lifecycle): nothing to add.

    /** setTitle(CharSequence) */
    public void a(CharSequence title) {
    }

    /** onConfigurationChanged(Configuration) */
    public void a(Configuration newConfig) {
    }

    /** onCreate(Bundle) */
    public void a(Bundle savedInstanceState) {
    }

    /** onPostCreate(Bundle) */
    public void b(Bundle savedInstanceState) {
    }

    /** onStop() */
    public void d() {
    }

    /** onPostResume() */
    public void e() {
    }

    /** onDestroy() */
    public void g() {
    }

    /** installViewFactory() */
    public void i() {
    }
}
