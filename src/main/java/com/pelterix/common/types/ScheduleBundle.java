/*
 * Container bundling a DateRecord with lists of Voyage, Leg, StockItem, RoomDetail and RouteStop;
 * field names differ from the types, e.g. reservations holds Voyage objects.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScheduleBundle   {

    @SerializedName("a")
    public DateRecord roadmap;

    @SerializedName("b")
    public ArrayList<Voyage> reservations;

    @SerializedName("c")
    public ArrayList<Leg> voyages;

    @SerializedName("d")
    public ArrayList<StockItem> stockReservations;

    @SerializedName("e")
    public ArrayList<RoomDetail> stockVoyages;

    @SerializedName("f")
    public ArrayList<RouteStop> stockBeneficiaries;

}
