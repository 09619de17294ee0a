package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Title, owner, address and count carried on a BaseResponse.
 */
public class PartyInfo extends BaseResponse {

    @SerializedName("a")
    public String title;
    @SerializedName("b")
    public PartyContact owner;
    @SerializedName("c")
    public Address2 address;
    @SerializedName("d")
    public int count;
}
