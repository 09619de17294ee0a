package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Trip list under key a, with inherited status and message.
 */
public class TripListResponse extends BaseResponse {

    @SerializedName("a")
    public ArrayList<DailyTrip> trips;

}
