package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Counts as given; nothing checks that count or pending fit within total.
 */
public class ServiceStatusReport extends BaseResponse {

    @SerializedName("a")
    public int count;

    @SerializedName("b")
    public int total;

    @SerializedName("c")
    public int pending;

    @SerializedName("d")
    public ArrayList<ServiceInfo> services;

    @SerializedName("e")
    public int errors;

    @SerializedName("f")
    public int warnings;
}
