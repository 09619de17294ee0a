package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * session nests a full SyncPayload; count reads as 0 when absent.
 */
public class ArticleRecord extends BaseResponse
{
	@SerializedName("a")
	public String article;

	@SerializedName("b")
	public PartyContact author;

	@SerializedName("c")
	public SyncPayload session;

	@SerializedName("d")
	public int count;
}
