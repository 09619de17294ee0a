package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Call details, pickup batch, order and count carried on a BaseResponse.
 */
public class PartyInfo extends BaseResponse {

    @SerializedName("a")
    public String callDetails;
    @SerializedName("b")
    public SyncBatch pickupDetails;
    @SerializedName("c")
    public SyncPayload orderDetails;
    @SerializedName("d")
    public int count;
}
