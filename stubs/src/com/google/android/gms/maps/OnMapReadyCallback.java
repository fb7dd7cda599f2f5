// Stand-in for the Google Maps library interface com.google.android.gms.maps.OnMapReadyCallback,
// written for this project's build and tests. It holds only what the app calls.
package com.google.android.gms.maps;

/**
 * Receives the map from SupportMapFragment.getMapAsync.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
