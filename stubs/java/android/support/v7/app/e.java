// Stand-in for android.support.v7.app.AppCompatActivity (obfuscated as app.e): the toolbar becomes the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class e extends FragmentActivity {

    /** setSupportActionBar(Toolbar) */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** getSupportActionBar() */
    public ActionBar g() {
        return ActionBar.of(getActionBar());
    }
}
