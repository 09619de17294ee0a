package com.pelterix.common.types;

/**
 * Plain pair of a numeric code and its text. Neither is checked.
 */
public class StatusMessage
{
	public StatusMessage(int code, String message)
	{
		super();
		
		this.code = code;
		this.message = message;
		
		return;
	}
	
	
	public int code;
	public String message;

	/** The text, as lists and spinners show it. */
	@Override
	public String toString()
	{
		return message;
	}
}
