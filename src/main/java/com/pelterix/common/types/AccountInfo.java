/*
 * Plain address record that Gson reads and writes under the one-letter JSON keys a to f. Because
 * it is Serializable, it can also go through Java object serialization.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * extra carries no @SerializedName annotation, unlike every other field here.
 */
public class AccountInfo implements Serializable {

    @SerializedName("a")
    public String street;
    @SerializedName("b")
    public String city;
    @SerializedName("c")
    public int zone;
    @SerializedName("d")
    public String country;
    @SerializedName("e")
    public String province;
    @SerializedName("f")
    public String region;
    public String extra;
}
