package com.pelterix.common.types;

import java.util.ArrayList;

public class OrderSummary {

    @j7.c_2("a")
    public String reference;

    @j7.c_2("b")
    public String currency;

    @j7.c_2("c")
    public ArrayList<OrderLine> lines;

    @j7.c_2("d")
    public Totals totals;

    /**
     * Static nested, so it is built without an OrderSummary; its only constructor needs a
     * RouteStop.
     */
    public static class OrderLine {
        @j7.c_2("a")
        public int lineId;

        @j7.c_2("b")
        public int itemId;

        @j7.c_2("c")
        public int quantity;

        @j7.c_2("d")
        public int section;

        @j7.c_2("e")
        public int seat;

        @j7.c_2("f")
        public double price;

        @j7.c_2("g")
        public int tax;

        /**
         * Copies field by field with no conversion or check; a null RouteStop throws
         * NullPointerException.
         */
        public OrderLine(RouteStop eventDetail) {
            this.lineId = eventDetail.id;
            this.itemId = eventDetail.sequence;
            this.quantity = eventDetail.currentStopId;
            this.section = eventDetail.startId;
            this.seat = eventDetail.endId;
            this.price = eventDetail.distance;
            this.tax = eventDetail.version;
        }
    }

    /**
     * Static nested; the only constructor takes a RoomDetail, so there is no no-argument one.
     */
    public static class Totals {

        @j7.c_2("a")
        public double amount;

        @j7.c_2("b")
        public String text;

        @j7.c_2("c")
        public int count;

        @j7.c_2("d")
        public int minCount;

        @j7.c_2("e")
        public int maxCount;

        @j7.c_2("f")
        public int code;

        @j7.c_2("g")
        public int group;

        @j7.c_2("h")
        public int rank;

        @j7.c_2("i")
        public int tier;

        @j7.c_2("j")
        public int slot;

        @j7.c_2("k")
        public int kind;

        @j7.c_2("l")
        public String note;

        /**
         * Straight copy of RoomDetail values; RoomDetail's code, capacity, latitude and rating are
         * not copied. A null argument throws.
         */
        public Totals(RoomDetail roomDetail) {
            this.amount = roomDetail.longitude;
            this.text = roomDetail.name;
            this.count = roomDetail.beds;
            this.minCount = roomDetail.baths;
            this.maxCount = roomDetail.maxGuests;
            this.code = roomDetail.sizeM2;
            this.group = roomDetail.minStay;
            this.rank = roomDetail.maxStay;
            this.tier = roomDetail.weekdayRate;
            this.slot = roomDetail.weekendRate;
            this.kind = roomDetail.floor;
            this.note = roomDetail.type;
        }
    }
}
