/*
 * Response carrying a text query together with an integer limit and offset for paging.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class SearchFilter extends BaseResponse
{
	@SerializedName("a")
	public int limit;

	@SerializedName("b")
	public String query;

	@SerializedName("c")
	public int offset;
}
