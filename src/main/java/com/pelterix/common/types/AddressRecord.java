/*
 * Gson-mapped address made of five strings; Leg's buildLegs copies street into the first stop's
 * contact name.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class AddressRecord {
    @SerializedName("a")
    public String street;
    @SerializedName("b")
    public String city;
    @SerializedName("c")
    public String state;
    @SerializedName("d")
    public String zip;
    @SerializedName("e")
    public String country;

}
