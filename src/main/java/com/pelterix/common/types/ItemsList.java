package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response whose items list Gson fills, from key a, with PassengerCounts entries.
 */
public class ItemsList extends BaseResponse {

    @SerializedName("a")
    public ArrayList<PassengerCounts> items;
}
