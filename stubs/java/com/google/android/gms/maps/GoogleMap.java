// Stand-in for Maps GoogleMap: draws nothing, keeps the camera, markers, polylines and marker-click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private CameraUpdate camera;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private OnMarkerClickListener markerClickListener;

    GoogleMap() {
    }

    /** Removes markers and polylines. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Returns nothing, where the Maps API returns a Polyline for the added line.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /** The last camera move, or null. */
    public CameraUpdate getCamera() {
        return camera;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** Simulates a tap on a marker: passes it to the click listener; false when none is set. */
    public boolean clickMarker(Marker marker) {
        // Unlike the Maps API, a false answer here moves no camera and opens no info window.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
