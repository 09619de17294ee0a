package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Both intervals read as 0 when their keys are absent.
 */
public class Dimensions
{
	@SerializedName("a")
	public int positionsRefreshInterval;

	@SerializedName("b")
	public int callsRefreshInterval;
}
