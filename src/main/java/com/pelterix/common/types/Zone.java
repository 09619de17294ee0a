/*
 * Gson-mapped map zone with a centre, radius, colour, update time and a polygon string that
 * getPolygonPoints turns into LatLng points.
 */
package com.pelterix.common.types;

import com.google.android.gms.maps.model.LatLng;

import com.google.gson.annotations.SerializedName;

public class Zone {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public float centerLat;

    @SerializedName("d")
    public float centerLng;

    @SerializedName("e")
    public long updatedAt;

    @SerializedName("f")
    public String polygon;

    @SerializedName("g")
    public String color;

    @SerializedName("h")
    public float radius;

    public LatLng[] getPolygonPoints()
    {
        LatLng[] points = null;

        // Tokens alternate latitude and longitude, and an odd trailing token is dropped; e.g.
        // "45.5,-73.6,45.6,-73.5" gives two points. A null or empty polygon returns null, not an
        // empty array, and a non-numeric token throws.
        if (polygon != null && !polygon.isEmpty()) {
            String[] tokens = polygon.split(",");
            int numberPoints = tokens.length/2;
            int position = 0;
            points = new LatLng[numberPoints];
            for (int j = 0; j < numberPoints; j++) {
                double lat = Double.parseDouble(tokens[position++]);
                double lng = Double.parseDouble(tokens[position++]);
                points[j] = new LatLng(lat, lng);
            }
        }

        return points;
    }
}
