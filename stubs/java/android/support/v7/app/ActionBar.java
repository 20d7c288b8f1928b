// Stand-in for android.support.v7.app.ActionBar, over the activity's android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Creates a new wrapper on every call, so each getSupportActionBar call returns a different
     * object. The library's AppCompatActivity hands back the same ActionBar instance each time.
     */
    static ActionBar of(android.app.ActionBar actionBar) {
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }
}
