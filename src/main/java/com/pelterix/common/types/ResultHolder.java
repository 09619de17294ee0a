/*
 * Generic pair of a result value and an optional message, where the one-argument constructor
 * leaves the message null.
 */
package com.pelterix.common.types;

public class ResultHolder<T>
{
	public ResultHolder(T value)
	{
		super();
		
		this.value = value;
		this.message = null;
		
		return;
	}
	
	
	public ResultHolder(T value, String message)
	{
		super();
		
		this.value = value;
		this.message = message;
		
		return;
	}
	
	
	public T value;
	public String message;
}
