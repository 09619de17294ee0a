package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Latitude and longitude pair that Gson maps from keys a and b. The constructor sets both values.
 */
public class GeoPoint {
    @SerializedName("a")
    public double latitude;
    @SerializedName("b")
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
