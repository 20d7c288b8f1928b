// Stand-in for android.support.v4.graphics.drawable.DrawableCompat (obfuscated as d.a.a).
package android.support.v4.d.a;

import android.graphics.drawable.Drawable;

public class a_2 {

    /** setTint(Drawable, int) */
    public static void a(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }

    /** wrap(Drawable): the platform drawable tints itself */
    public static Drawable g(Drawable drawable) {
        return drawable;
    }
}
