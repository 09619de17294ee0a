package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One schedule: a date header plus lists under keys b to f.
 */
public class ScheduleBundle   {

    @SerializedName("a")
    public DateRecord header;

    @SerializedName("b")
    public ArrayList<Voyage> voyages;

    @SerializedName("c")
    public ArrayList<Leg> extras;

    @SerializedName("d")
    public ArrayList<StockItem> bookings;

    @SerializedName("e")
    public ArrayList<RoomDetail> services;

    @SerializedName("f")
    public ArrayList<RouteStop> routes;

}
