/*
 * Response bundling four lists of entry types, one per key, where a missing key leaves its list
 * null.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServiceCatalog extends BaseResponse
{
	@SerializedName("a")
	public ArrayList<EventSession> servicesList;

	@SerializedName("b")
	public ArrayList<ScheduleEntry> entries;

	@SerializedName("c")
	public ArrayList<ScheduleSlot> schedules;

	@SerializedName("d")
	public ArrayList<ReservationEntry> reservations;
}
