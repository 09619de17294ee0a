package com.pelterix.common.types;

import java.util.ArrayList;

public class GeoTrack extends BaseResponse {

    @j7.c_2("a")
    public ArrayList<GeoPoint> points;

    /**
     * Inner, not static: each GeoPoint needs an enclosing GeoTrack instance to be created.
     */
    public class GeoPoint {
        @j7.c_2("a")
        public double latitude;

        @j7.c_2("b")
        public double longitude;

        @j7.c_2("c")
        public int rank;

        @j7.c_2("d")
        public String label;

        @j7.c_2("e")
        public String street;

        @j7.c_2("f")
        public String city;
    }
}
