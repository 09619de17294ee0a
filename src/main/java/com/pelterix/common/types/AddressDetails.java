package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * One GPS on/off period of a vehicle: its start and end stamps, the vehicle and its type.
 */
public class AddressDetails {

    @SerializedName("a")
    public String uid;

    @SerializedName("b")
    public String start;

    @SerializedName("c")
    public String end;

    @SerializedName("d")
    public String vehicleUid;

    @SerializedName("e")
    public String inCompany;

    @SerializedName("f")
    public String vehicleType;
}
