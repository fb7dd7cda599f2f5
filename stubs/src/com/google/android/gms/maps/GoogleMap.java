// Stand-in for the Google Maps library class com.google.android.gms.maps.GoogleMap, written for
// this project's build and tests. It holds only what the app calls, plus the few test hooks
// marked below.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that keeps its markers and camera in memory and draws nothing. Camera moves take effect
 * at once. The camera starts at (0, 0), zoom 0.
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private OnMarkerClickListener onMarkerClickListener;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
    }

    /** Only remembered; the stand-in has no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Test hook of this stand-in: the current camera target and zoom. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Test hook of this stand-in: the markers on the map, oldest first (read-only). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Test hook of this stand-in: the last value given to setMyLocationEnabled. */
    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Test hook of this stand-in: clicks the marker as a user tap would. The marker click listener
     * is called first; if there is none or it returns false, the map's own handling runs: the
     * marker's info window is shown and the camera moves to the marker, keeping its zoom.
     *
     * @return what the listener returned, or false without a listener
     */
    public boolean clickMarker(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            marker.showInfoWindow();
            cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
        }
        return consumed;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
