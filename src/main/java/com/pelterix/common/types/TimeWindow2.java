/*
 * Pair of long start and end values, with the constructor's stop argument stored as end.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class TimeWindow2
{
	public TimeWindow2(long start, long stop)
	{
		super();
		
		this.start = start;
		this.end = stop;
		
		return;
	}
	
	
	@SerializedName("a")
	public long start;
	
	@SerializedName("b")
	public long end;
}
