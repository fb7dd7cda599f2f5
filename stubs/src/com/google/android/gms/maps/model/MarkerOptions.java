// Stand-in for the Google Maps library class com.google.android.gms.maps.model.MarkerOptions,
// written for this project's build and tests. It holds only what the app calls.
package com.google.android.gms.maps.model;

/**
 * Builder for a marker: position, title and icon. Each setter returns this options object.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
