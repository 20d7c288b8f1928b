// Stand-in for android.support.v4.app.FragmentActivity (obfuscated as b.u): a platform Activity whose fragments live in its android.app.FragmentManager.
package android.support.v4.b;

import android.app.Activity;

public class u extends Activity {
    private y fragments;

    /** getSupportFragmentManager() */
    public y e() {
        if (fragments == null) {
            fragments = y.of(getFragmentManager());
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
