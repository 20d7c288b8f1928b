// Stand-in for Maps PolylineOptions (obfuscated as com.google.android.gms.maps.model.n).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class n {
    private int color;
    private final List<LatLng> points = new ArrayList<LatLng>();

    public n() {
    }

    /** color. */
    public n a(int color) {
        this.color = color;
        return this;
    }

    /** add. */
    public n a(LatLng point) {
        points.add(point);
        return this;
    }

    public int getColor() {
        return color;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }
}
