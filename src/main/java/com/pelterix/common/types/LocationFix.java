/*
 * Reduces an Android Location to coordinates, accuracy, speed and a compact timestamp. toJson then
 * turns this snapshot into a one-letter-keyed JSON string with Gson.
 */
package com.pelterix.common.types;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import android.location.Location;

import app.core.DateUtils;

public class LocationFix {

    @SerializedName("a")
    public double latitude;

    @SerializedName("b")
    public double longitude;

    @SerializedName("c")
    public double accuracy;

    @SerializedName("d")
    public double speed;

    @SerializedName("e")
    public String timestamp;


    public LocationFix(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // When the Location reports no accuracy or no speed, that field is stored as -2, so
        // readers can tell an unreported value from a real 0 reading.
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
        // The pattern yyyyMMddHHmmss yields a 14-digit string running from year down to second.
        this.timestamp = DateUtils.formatLocationTime(location, "yyyyMMddHHmmss");
    }

    /**
     * Builds a new Gson on each call and writes all five fields, including any -2 placeholders.
     */
    public String toJson() {
        final Gson codec = new Gson();
        return codec.toJson(this);
    }
}
