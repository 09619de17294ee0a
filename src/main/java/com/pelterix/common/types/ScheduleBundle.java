package com.pelterix.common.types;

import json.JsonKey;

import java.util.ArrayList;

/**
 * One schedule: a date header plus lists under keys b to f.
 */
public class ScheduleBundle   {

    @JsonKey("a")
    public DateRecord header;

    @JsonKey("b")
    public ArrayList<Voyage> voyages;

    @JsonKey("c")
    public ArrayList<Leg> extras;

    @JsonKey("d")
    public ArrayList<StockItem> bookings;

    @JsonKey("e")
    public ArrayList<RoomDetail> services;

    @JsonKey("f")
    public ArrayList<RouteStop> routes;

}
