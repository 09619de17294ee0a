package com.pelterix.common.types;

import json.JsonKey;

import java.util.ArrayList;

/**
 * Trip list under key a, with inherited status and message.
 */
public class TripListResponse extends BaseResponse {

    @JsonKey("a")
    public ArrayList<DailyTrip> trips;

}
