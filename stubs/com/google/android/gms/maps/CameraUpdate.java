/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps needs Google Play services on a
 * device); see CameraUpdateFactory. It keeps where the camera is asked to go.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    static CameraUpdate of(CameraPosition position) {
        return new CameraUpdate(position.target, position.zoom, null);
    }
}
