// Stand-in for the Google Maps library class com.google.android.gms.maps.model.CameraPosition,
// written for this project's build and tests. The app does not use it: it is what the stand-in's
// test hook GoogleMap.getCameraPosition returns.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks (target) and how close it is (zoom).
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
