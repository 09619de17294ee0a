package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Width and height read as 0 when their keys are absent.
 */
public class Dimensions
{
	@SerializedName("a")
	public int width;

	@SerializedName("b")
	public int height;
}
