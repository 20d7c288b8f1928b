// Stand-in for Fabric: crash reporting is not started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /** No-op. */
    public static void with(Context context, Object... kits) {
    }
}
