package com.pelterix.common.types;

/**
 * Has no no-argument constructor; both coordinates must be given.
 */
public class GeoPoint {
    @j7.c_2("a")
    public double latitude;
    @j7.c_2("b")
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
