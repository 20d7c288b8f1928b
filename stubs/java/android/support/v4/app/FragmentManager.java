// Stand-in for android.support.v4.app.FragmentManager (real name of android.support.v4.b.y), over android.app.FragmentManager.
package android.support.v4.app;

import android.support.v4.b.FragmentTransaction;
import android.support.v4.b.y;

public class FragmentManager extends y {

    public FragmentManager(android.app.FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public FragmentTransaction beginTransaction() {
        return a();
    }
}
