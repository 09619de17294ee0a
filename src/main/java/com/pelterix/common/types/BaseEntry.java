/*
 * Abstract base with no state, extended by the schedule, reservation and session entry types.
 */
package com.pelterix.common.types;

public abstract class BaseEntry
{
	public BaseEntry()
	{
		super();

		return;
	}
}
