// Stand-in for android.support.graphics.drawable.VectorDrawableCompat (obfuscated as b.a.g): wraps the platform drawable the resource gives.
package android.support.b.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class g extends DrawableWrapper {

    private g(Drawable drawable) {
        super(drawable);
    }

    /** create(Resources, int, Theme) */
    public static g a(Resources res, int resId, Resources.Theme theme) {
        return new g(res.getDrawable(resId, theme));
    }
}
