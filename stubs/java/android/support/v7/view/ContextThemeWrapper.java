// Stand-in for android.support.v7.view.ContextThemeWrapper.
package android.support.v7.view;

import android.content.Context;

/**
 * Subclasses the platform ContextThemeWrapper, whereas the library's class extends ContextWrapper
 * directly, so instanceof checks differ.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
