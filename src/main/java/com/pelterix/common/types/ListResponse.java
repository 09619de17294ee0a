/*
 * Response with a list of OptionItem entries, a total count and a MeasureRecord of page details.
 * Key c is not used.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListResponse extends BaseResponse {

    @SerializedName("a")
    public ArrayList<OptionItem> items;

    @SerializedName("b")
    public int totalCount;

    @SerializedName("d")
    public MeasureRecord pageInfo;
}
