// Stand-in for android.support.v7.view.ContextThemeWrapper (obfuscated as view.d).
package android.support.v7.view;

import android.content.Context;
import android.view.ContextThemeWrapper;

public class d extends ContextThemeWrapper {

    public d(Context base, int themeResId) {
        super(base, themeResId);
    }
}
