// Stand-in for the Google Maps library class com.google.android.gms.maps.model.BitmapDescriptor,
// written for this project's build and tests. It holds only what the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker icon. This stand-in only remembers the drawable resource it was made from.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
