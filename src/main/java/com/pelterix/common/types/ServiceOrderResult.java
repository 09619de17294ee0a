package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * payload nests a full SyncPayload; mode reads as 0 when absent.
 */
public class ServiceOrderResult extends BaseResponse
{
	@SerializedName("a")
	public String vehicle;

	@SerializedName("b")
	public SyncBatch batch;

	@SerializedName("c")
	public SyncPayload payload;

	@SerializedName("d")
	public int mode;
}
