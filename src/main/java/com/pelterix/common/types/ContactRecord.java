package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Keys skip g and h, so region is read from "i".
 */
public class ContactRecord {


    @SerializedName("a")
    public String name;
    @SerializedName("b")
    public String phone;
    @SerializedName("c")
    public String email;
    @SerializedName("d")
    public String line1;
    @SerializedName("e")
    public String line2;
    @SerializedName("f")
    public String postcode;
    @SerializedName("i")
    public String region;

    /**
     * Transient, so Gson neither reads nor writes it.
     */
    transient public String Date;
}
