/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps needs Google Play services on
 * a device); see MapFragment. Only the members that the app calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
