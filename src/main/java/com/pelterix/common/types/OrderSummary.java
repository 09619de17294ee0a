/*
 * Order summary for Gson with a reference, a currency, a list of lines and totals. Its two static
 * nested types are filled by copy constructors: OrderLine copies seven fields from a RouteStop and
 * Totals copies twelve from a RoomDetail. Each value is assigned field by field, so the source
 * objects are not kept.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderSummary {

    @SerializedName("a")
    public String reference;

    @SerializedName("b")
    public String currency;

    @SerializedName("c")
    public ArrayList<OrderLine> lines;

    @SerializedName("d")
    public Totals totals;

    /**
     * Static nested, so callers can create a line without an enclosing OrderSummary.
     */
    public static class OrderLine {
        @SerializedName("a")
        public int lineId;

        @SerializedName("b")
        public int itemId;

        @SerializedName("c")
        public int quantity;

        @SerializedName("d")
        public int section;

        @SerializedName("e")
        public int seat;

        @SerializedName("f")
        public double price;

        @SerializedName("g")
        public int tax;

        /**
         * Copies RouteStop fields in declaration order: id, sequence, currentStopId, startId,
         * endId, distance and version become lineId, itemId, quantity, section, seat, price and
         * tax. A null stop throws NullPointerException on the first access.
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
     * Static nested, so callers can create totals without an enclosing OrderSummary.
     */
    public static class Totals {

        @SerializedName("a")
        public double amount;

        @SerializedName("b")
        public String text;

        @SerializedName("c")
        public int count;

        @SerializedName("d")
        public int minCount;

        @SerializedName("e")
        public int maxCount;

        @SerializedName("f")
        public int code;

        @SerializedName("g")
        public int group;

        @SerializedName("h")
        public int rank;

        @SerializedName("i")
        public int tier;

        @SerializedName("j")
        public int slot;

        @SerializedName("k")
        public int kind;

        @SerializedName("l")
        public String note;

        /**
         * Maps room fields onto differently named slots: longitude to amount, name to text, beds
         * to count, baths to minCount, maxGuests to maxCount, sizeM2 to code, minStay to group,
         * maxStay to rank, weekdayRate to tier, weekendRate to slot, floor to kind and type to
         * note. The room's code, capacity, latitude and rating are not carried over.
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
