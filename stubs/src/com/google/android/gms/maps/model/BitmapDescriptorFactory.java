// Stand-in for the Google Maps library class
// com.google.android.gms.maps.model.BitmapDescriptorFactory, written for this project's build and
// tests. It holds only what the app calls.
package com.google.android.gms.maps.model;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
