package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response whose items list holds Credentials entries read from key a.
 */
public class ServiceList extends BaseResponse {

    @SerializedName("a")
    public ArrayList<Credentials> items;
}
