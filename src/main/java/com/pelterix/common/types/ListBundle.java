/*
 * Response carrying two Gson-mapped lists: ScheduleBundle groups and AddressDetails items.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListBundle extends BaseResponse {
    @SerializedName("a")
    public ArrayList<ScheduleBundle> groups;
    @SerializedName("b")
    public ArrayList<AddressDetails> items;

}
