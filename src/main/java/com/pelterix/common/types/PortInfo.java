/*
 * Gson-mapped port record with code, name, city and country strings under keys a to d.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class PortInfo {

    @SerializedName("a")
    public String code;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public String city;

    @SerializedName("d")
    public String country;
}
