// Stand-in for android.support.graphics.drawable.VectorDrawableCompat: wraps the platform drawable the resource gives.
package android.support.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Extends the platform DrawableWrapper, which exists from API 23, rather than the library's own
 * drawable base, so create just wraps what Resources.getDrawable returns on every API level, while
 * the library parses the vector XML itself below API 24.
 */
public class VectorDrawableCompat extends DrawableWrapper {

    private VectorDrawableCompat(Drawable drawable) {
        super(drawable);
    }

    public static VectorDrawableCompat create(Resources res, int resId, Resources.Theme theme) {
        return new VectorDrawableCompat(res.getDrawable(resId, theme));
    }
}
