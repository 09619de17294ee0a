package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Each batch is a full SyncBatch.
 */
public class BatchList extends BaseResponse {
    @SerializedName("a")
    public ArrayList<SyncBatch> batches;
}
