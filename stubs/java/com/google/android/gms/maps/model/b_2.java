// Stand-in for Maps BitmapDescriptorFactory (obfuscated as com.google.android.gms.maps.model.b_2).
package com.google.android.gms.maps.model;

public final class b_2 {

    private b_2() {
    }

    /** fromResource. */
    public static BitmapDescriptor a(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
