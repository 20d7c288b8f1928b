// Stand-in for Maps Marker; identity equals.
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;

    /** Made by the map stand-in's addMarker. */
    public Marker(MarkerOptions options) {
        // Keeps the options object itself, so later changes to it show through these getters,
        // while the library's marker does not follow its options.
        this.options = options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
