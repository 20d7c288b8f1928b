// Stand-in for android.support.v4.app.Fragment (real name of the class the code also names android.support.v4.b.t).
package android.support.v4.app;

import android.support.v4.b.t;
import android.view.View;

public class Fragment extends t {

    public FragmentActivity getActivity() {
        return (FragmentActivity) j();
    }

    public String getString(int resId) {
        return a(resId);
    }

    public View getView() {
        return s();
    }
}
