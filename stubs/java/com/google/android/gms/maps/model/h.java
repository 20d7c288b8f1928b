// Stand-in for Maps Marker (obfuscated as com.google.android.gms.maps.model.h); identity equals.
package com.google.android.gms.maps.model;

public class h {
    private final i options;

    /** Made by the map stand-in's addMarker. */
    public h(i options) {
        this.options = options;
    }

    /** getTitle. */
    public String a() {
        return options.getTitle();
    }

    /** getSnippet. */
    public String b() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
