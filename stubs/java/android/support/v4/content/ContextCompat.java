// Stand-in for android.support.v4.content.ContextCompat (real name; the code also calls its obfuscated getColor c).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /** getColor(Context, int) */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
