/*
 * Gson-mapped setting: an integer id, short flags and a string value.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class SettingEntry {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public short flags;

    @SerializedName("c")
    public String value;

}
