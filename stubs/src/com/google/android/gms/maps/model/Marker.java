// Stand-in for the Google Maps library class com.google.android.gms.maps.model.Marker, written for
// this project's build and tests. It holds only what the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap, holding the options it was added with.
 */
public final class Marker {
    private final MarkerOptions options;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; apps do not make markers themselves. */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    /** Test hook of this stand-in: the title the marker was added with. */
    public String getTitle() {
        return options.title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    /** Test hook of this stand-in: true once showInfoWindow has been called. */
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
