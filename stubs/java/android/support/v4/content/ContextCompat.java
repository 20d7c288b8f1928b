// Stand-in for android.support.v4.content.ContextCompat.
package android.support.v4.content;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Calls the API 23 Context methods on every version, unlike the library, which also handles older
 * ones.
 */
public class ContextCompat {

    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getColorStateList(id);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
