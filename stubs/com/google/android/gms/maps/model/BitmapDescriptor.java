/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps needs Google Play services on a
 * device); see BitmapDescriptorFactory. It keeps the drawable resource it stands for.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
