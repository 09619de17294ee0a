/*
 * A response with two lists. Under key a are report lines, each with a title, quantity, amount,
 * tax and rank. Under key b are GeoTrack.GeoPoint entries.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReportResponse extends BaseResponse {

    /**
     * Each quantity and rank is an integer, while each amount and tax is a double.
     */
    public class ReportLine {
        @SerializedName("a")
        public String title;
        @SerializedName("b")
        public int quantity;
        @SerializedName("c")
        public double amount;
        @SerializedName("d")
        public double tax;
        @SerializedName("e")
        public int rank;
    }

    @SerializedName("a")
    public ArrayList<ReportLine> reportLines;
    @SerializedName("b")
    public ArrayList<GeoTrack.GeoPoint> otherLines;
}
