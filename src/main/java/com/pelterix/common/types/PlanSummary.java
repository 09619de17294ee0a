/*
 * Response pairing a ProductDraft plan with two integer values, level and count.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class PlanSummary extends BaseResponse
{
	@SerializedName("a")
	public ProductDraft plan;

	@SerializedName("b")
	public int level;

	@SerializedName("c")
	public int count;
}
