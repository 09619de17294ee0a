package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The /ChangeUserStatus reply: the driver's accept-calls and available flags (1/0), the mode, and
 * the services to choose from when the status asks for one.
 */
public class ServiceStatusReport extends BaseResponse {

    @SerializedName("a")
    public int enabled;

    @SerializedName("b")
    public int available;

    @SerializedName("c")
    public int state;

    @SerializedName("d")
    public ArrayList<ServiceInfo> services;

    @SerializedName("e")
    public int mandatory;

    @SerializedName("f")
    public int dismissible;
}
