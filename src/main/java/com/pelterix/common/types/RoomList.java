/*
 * Response listing RoomOption entries, with start and end values kept as raw strings.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RoomList extends BaseResponse {

    @SerializedName("a")
    public ArrayList<RoomOption> rooms;

    @SerializedName("b")
    public String start;

    @SerializedName("c")
    public String end;
}
