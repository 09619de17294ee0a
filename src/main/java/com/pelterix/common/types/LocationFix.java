package com.pelterix.common.types;

import android.location.Location;

import app.core.DateUtils;

public class LocationFix {

    @j7.c_2("a")
    public double latitude;

    @j7.c_2("b")
    public double longitude;

    @j7.c_2("c")
    public double accuracy;

    @j7.c_2("d")
    public double speed;

    @j7.c_2("e")
    public String timestamp;


    public LocationFix(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // -2 marks a missing accuracy or speed, since valid values are never negative.
        if (location.hasAccuracy()) {
            this.accuracy = location.getAccuracy();
        } else {
            this.accuracy = -2;
        }
        if (location.hasSpeed()) {
            this.speed = location.getSpeed();
        } else {
            this.speed = -2;
        }
        // Fourteen digits, year down to second.
        this.timestamp = DateUtils.formatLocationTime(location, "yyyyMMddHHmmss");
    }

    public String toJson() {
        // A new codec is built on every call.
        final i7.e_2 codec = new i7.e_2();
        return codec.s(this);
    }
}
