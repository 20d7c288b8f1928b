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

    /** The platform reads vector drawables from resources itself. */
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }

    /**
     * The callback is ignored, whereas the library reports action mode start and finish to it.
     */
    public static AppCompatDelegate create(Activity activity, Object callback) {
        return new AppCompatDelegate(activity);
    }

    public ActionBar getSupportActionBar() {
        return ActionBar.of(activity.getActionBar());
    }

    public MenuInflater getMenuInflater() {
        if (menuInflater == null) {
            menuInflater = new MenuInflater(activity);
        }
        return menuInflater;
    }

    public void setContentView(int layoutResId) {
        activity.getWindow().setContentView(layoutResId);
    }

    public void setContentView(View view) {
        activity.getWindow().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().setContentView(view, params);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    public void invalidateOptionsMenu() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    // The platform activity does the rest itself (title, configuration, lifecycle): nothing to add.

    public void setTitle(CharSequence title) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onStop() {
    }

    public void onPostResume() {
    }

    public void onDestroy() {
    }

    /**
     * Installs no LayoutInflater factory, so inflated views stay platform widgets, whereas the
     * library's factory swaps in AppCompat widgets such as AppCompatTextView.
     */
    public void installViewFactory() {
    }
}
