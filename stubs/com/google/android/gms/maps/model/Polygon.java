/*
 * Stand-in for Google Maps' Polygon (play-services-maps needs Google Play services on a device):
 * a polygon drawn on the stand-in GoogleMap, with the options it was added with.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

    private final PolygonOptions options;

    public Polygon(PolygonOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }
}
