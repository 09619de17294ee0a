/*
 * Stand-in for Google Maps' Circle (play-services-maps needs Google Play services on a device):
 * a circle drawn on the stand-in GoogleMap, with the options it was added with.
 */
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }
}
