/*
 * Service entry from Gson with a code, a name, a description, a short level, a list of option
 * references, and address and contact strings.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServiceDetail {
    @SerializedName("a")
    public String code;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public String description;

    @SerializedName("d")
    public short level;

    @SerializedName("e")
    public ArrayList<OptionRef> options;

    @SerializedName("f")
    public String address;

    @SerializedName("g")
    public String city;

    @SerializedName("h")
    public String region;

    @SerializedName("i")
    public String country;

    @SerializedName("j")
    public String phone;

    @SerializedName("k")
    public String email;

    @SerializedName("l")
    public String website;

    /**
     * Boxed Short rather than short, so these three rank values stay null when their keys are
     * missing, unlike level, which reads 0.
     */
    @SerializedName("m")
    public Short minRank;

    @SerializedName("n")
    public Short maxRank;

    @SerializedName("o")
    public Short rankWeight;
}
