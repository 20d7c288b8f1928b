// Stand-in for Maps MarkerOptions (obfuscated as com.google.android.gms.maps.model.i).
package com.google.android.gms.maps.model;

public class i {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;

    public i() {
    }

    /** position. */
    public i a(LatLng position) {
        this.position = position;
        return this;
    }

    /** title. */
    public i a(String title) {
        this.title = title;
        return this;
    }

    /** snippet. */
    public i b(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** icon. */
    public i a(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
