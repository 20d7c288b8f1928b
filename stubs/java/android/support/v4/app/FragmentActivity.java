// Stand-in for android.support.v4.app.FragmentActivity (real name of android.support.v4.b.u).
package android.support.v4.app;

import android.support.v4.b.u;

public class FragmentActivity extends u {

    public FragmentManager getSupportFragmentManager() {
        return (FragmentManager) e();
    }
}
