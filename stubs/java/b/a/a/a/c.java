// Stand-in for Fabric (obfuscated as b.a.a.a.c): crash reporting is not started.
package b.a.a.a;

import android.content.Context;

public class c {

    private c() {
    }

    /** with(Context, Kit...): no-op. */
    public static void a(Context context, Object... kits) {
    }
}
