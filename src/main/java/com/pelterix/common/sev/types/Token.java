package com.pelterix.common.sev.types;

import json.JsonKey;

/**
 * Fields serialize under one-letter JSON keys, independent of declaration order.
 */
public class Token
{
	@JsonKey("b")
	public String userId;

	@JsonKey("a")
	public String token;

	@JsonKey("c")
	public long expiresAt;
}
