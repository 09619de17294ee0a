/*
 * Response wrapping a list of points, each with latitude, longitude, a rank, a label and street
 * and city text, all under one-letter keys.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GeoTrack extends BaseResponse {

    @SerializedName("a")
    public ArrayList<GeoPoint> points;

    /**
     * A non-static inner class, so building one in code needs an enclosing GeoTrack instance.
     */
    public class GeoPoint {
        @SerializedName("a")
        public double latitude;

        @SerializedName("b")
        public double longitude;

        @SerializedName("c")
        public int rank;

        @SerializedName("d")
        public String label;

        @SerializedName("e")
        public String street;

        @SerializedName("f")
        public String city;
    }
}
