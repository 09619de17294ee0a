package com.pelterix.common.types;

import json.JsonKey;

import java.util.ArrayList;

/**
 * Place is an inner (non-static) class, so each instance holds a reference to its enclosing
 * response.
 */
public class PlaceListResponse extends BaseResponse{

    public class Place {

        @JsonKey("a")
        public String name;

        @JsonKey("b")
        public double latitude;

        @JsonKey("c")
        public double longitude;

        @JsonKey("d")
        public int order;

        @JsonKey("e")
        public int count;
    }

    @JsonKey("a")
    public ArrayList<Place> places;

    @JsonKey("b")
    public float distance;

}
