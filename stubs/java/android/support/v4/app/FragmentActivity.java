// Stand-in for android.support.v4.app.FragmentActivity: a platform Activity whose fragments live in its android.app.FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager fragments;

    public FragmentManager getSupportFragmentManager() {
        if (fragments == null) {
            fragments = FragmentManager.of(getFragmentManager());
        }
        return fragments;
    }

    /** Back first pops the fragment back stack, as the support FragmentActivity does. */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().isStateSaved() && getFragmentManager().popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }
}
