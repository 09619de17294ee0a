/*
 * Reply listing places, each with a name, coordinates, order and count, plus one float distance
 * for the whole reply.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaceListResponse extends BaseResponse{

    /**
     * Place's keys "a" to "e" belong to each place and do not clash with the outer reply's keys.
     */
    public class Place {

        @SerializedName("a")
        public String name;

        @SerializedName("b")
        public double latitude;

        @SerializedName("c")
        public double longitude;

        @SerializedName("d")
        public int order;

        @SerializedName("e")
        public int count;
    }

    @SerializedName("a")
    public ArrayList<Place> places;

    @SerializedName("b")
    public float distance;

}
