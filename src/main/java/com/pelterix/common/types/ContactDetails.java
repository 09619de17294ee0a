/*
 * Gson-mapped contact data for one stop, made of text fields and int sequence, count, state and
 * flags. Leg's build methods set kind to "E" or "D" and state to 1.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class ContactDetails {
    @SerializedName("a")
    public String name;
    @SerializedName("b")
    public String phone;
    @SerializedName("c")
    public String note;
    @SerializedName("d")
    public int seq;
    @SerializedName("e")
    public int count;
    @SerializedName("f")
    public String address;
    @SerializedName("g")
    public int state;
    @SerializedName("h")
    public String kind;
    @SerializedName("i")
    public int flags;
}
