/*
 * Stand-in for Google Maps' UiSettings (play-services-maps needs Google Play services on a
 * device); see MapFragment. Only the members that the app calls; it keeps the values set.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoomControls, rotateGestures = true, compass = true, mapToolbar = true, myLocationButton = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
