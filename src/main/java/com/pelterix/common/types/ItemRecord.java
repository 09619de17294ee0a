/*
 * Gson-mapped item; note and payload carry no annotation, so Gson maps them under their own field
 * names.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class ItemRecord {

    @SerializedName("a")
    public String code;
    @SerializedName("b")
    public String label;
    @SerializedName("c")
    public String value;
    @SerializedName("d")
    public short rank;
    public String note;
    public byte[] payload;

}
