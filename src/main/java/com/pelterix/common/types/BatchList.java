package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Each batch is a full PartyContact.
 */
public class BatchList extends BaseResponse {
    @SerializedName("a")
    public ArrayList<PartyContact> batches;
}
