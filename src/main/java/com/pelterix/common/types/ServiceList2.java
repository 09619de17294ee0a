/*
 * Paged response of ServiceInfo items, where complete is boxed and so is null when its key is
 * missing.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServiceList2 extends BaseResponse
{
	@SerializedName("a")
	public int page;

	@SerializedName("b")
	public ArrayList<ServiceInfo> services;

	@SerializedName("c")
	public int total;

	@SerializedName("d")
	public Boolean complete;
}
