// Stand-in for android.support.v4.graphics.drawable.DrawableCompat.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }

    /** wrap(Drawable): the platform drawable tints itself */
    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }
}
