/*
 * Reply holding one page of ContactInfo items with a cursor string and a last-updated string.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedResponse extends BaseResponse {

    @SerializedName("a")
    public ArrayList<ContactInfo> items;

    @SerializedName("b")
    public String cursor;

    @SerializedName("c")
    public String lastUpdated;
}
