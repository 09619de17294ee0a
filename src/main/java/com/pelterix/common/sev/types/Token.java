/*
 * Gson-mapped token string with its user id and a long expiry value.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class Token
{
	@SerializedName("b")
	public String userId;

	@SerializedName("a")
	public String token;

	@SerializedName("c")
	public long expiresAt;
}
