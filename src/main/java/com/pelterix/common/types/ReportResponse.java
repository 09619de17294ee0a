package com.pelterix.common.types;

import java.util.ArrayList;

public class ReportResponse extends BaseResponse {

    /**
     * Inner, non-static class, so each line needs an enclosing ReportResponse instance.
     */
    public class ReportLine {
        @j7.c_2("a")
        public String title;
        @j7.c_2("b")
        public int quantity;
        @j7.c_2("c")
        public double amount;
        @j7.c_2("d")
        public double tax;
        @j7.c_2("e")
        public int rank;
    }

    @j7.c_2("a")
    public ArrayList<ReportLine> reportLines;
    @j7.c_2("b")
    public ArrayList<GeoTrack.GeoPoint> otherLines;
}
