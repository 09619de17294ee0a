/*
 * Response carrying one token string, which Gson fills from key a.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class AuthToken extends BaseResponse
{
	@SerializedName("a")
	public String token;
}
