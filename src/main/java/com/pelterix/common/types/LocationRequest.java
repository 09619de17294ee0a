/*
 * Request for a place lookup in which the name, address and city given at construction stay fixed,
 * while the resolved Location is supplied later through setLocation.
 */
package com.pelterix.common.types;

import android.location.Location;

public class LocationRequest
{
	public LocationRequest(String name, String address, String city, boolean showCurrentLocation)
	{
		super();

		// Input
		this.name = name;
		this.address = address;
		this.city = city;

		// Output
		location = null;
		// Output starts with no location and an empty message, and getLocation returns null until
		// setLocation is called.
		message = "";

		// Other settings
		enabled = showCurrentLocation;

		return;
	}

	public boolean isEnabled()
	{
		return enabled;
	}


	public String getMessage()
	{
		return message;
	}


	public Location getLocation()
	{
		return location;
	}


	public String getCity()
	{
		return city;
	}


	public String getAddress()
	{
		return address;
	}


	public String getName()
	{
		return name;
	}


	public void setLocation(Location location)
	{
		this.location = location;
	}


	private String name;
	private String address;
	private String city;
	private Location location;
	private String message;
	private boolean enabled;
}
