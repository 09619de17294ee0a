/*
 * Response carrying a single monetary amount as a double, which reads 0 when its key is absent.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class ChargeRecord extends BaseResponse
{
	@SerializedName("a")
	public double amount;
}
