/*
 * Response holding four integer counters under keys a to d, where a missing key leaves 0.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class CounterRecord extends BaseResponse
{
	@SerializedName("a")
	public int first;

	@SerializedName("b")
	public int second;

	@SerializedName("c")
	public int third;

	@SerializedName("d")
	public int fourth;
}
