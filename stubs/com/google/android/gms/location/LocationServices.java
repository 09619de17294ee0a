/*
 * Stand-in for Play services' LocationServices (fused location needs Google Play services on a
 * device). Only the members that the app calls; see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
