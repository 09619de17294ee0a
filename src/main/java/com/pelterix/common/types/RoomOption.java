/*
 * Room choice with an int id, a code and a label, under keys a to c.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class RoomOption {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String code;

    @SerializedName("c")
    public String label;
}
