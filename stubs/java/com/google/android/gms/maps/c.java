// Stand-in for Maps GoogleMap (obfuscated as com.google.android.gms.maps.c): draws nothing, keeps the camera, markers, polylines and marker-click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.i;
import com.google.android.gms.maps.model.n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c {

    /** OnMarkerClickListener. */
    public interface a_2 {
        boolean a(h marker);
    }

    private CameraUpdate camera;
    private final List<h> markers = new ArrayList<h>();
    private final List<n> polylines = new ArrayList<n>();
    private a_2 markerClickListener;

    c() {
    }

    /** clear: removes markers and polylines. */
    public void a() {
        markers.clear();
        polylines.clear();
    }

    /** moveCamera. */
    public void a(CameraUpdate update) {
        camera = update;
    }

    /** addMarker. */
    public h a(i options) {
        h marker = new h(options);
        markers.add(marker);
        return marker;
    }

    /** setOnMarkerClickListener. */
    public void a(a_2 listener) {
        markerClickListener = listener;
    }

    /** addPolyline. */
    public void a(n options) {
        polylines.add(options);
    }

    /** The last camera move, or null. */
    public CameraUpdate getCamera() {
        return camera;
    }

    public List<h> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<n> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** Simulates a tap on a marker: passes it to the click listener; false when none is set. */
    public boolean clickMarker(h marker) {
        return markerClickListener != null && markerClickListener.a(marker);
    }
}
