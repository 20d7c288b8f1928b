// Stand-in for android.support.v4.content.ContextCompat (obfuscated as c.b).
package android.support.v4.c;

import android.content.Context;
import android.content.res.ColorStateList;

public class b_2 {

    /** getColorStateList(Context, int) */
    public static ColorStateList b(Context context, int id) {
        return context.getColorStateList(id);
    }

    /** getColor(Context, int) */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
