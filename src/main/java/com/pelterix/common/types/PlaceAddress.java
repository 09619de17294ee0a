/*
 * Address with an optional label and coordinates, built empty, from a stored bookmark or from an
 * Android Address. Gson serializes it with name under key b and label under key a.
 */
package com.pelterix.common.types;

import android.location.Address;

import com.google.gson.annotations.SerializedName;

import app.config.LocationHelper;

public class PlaceAddress
{
	public PlaceAddress()
	{
		super();
	}


	/**
	 * Bookmark address goes into name and code into label. Coordinates are always set here.
	 */
	public PlaceAddress(NamedPlace bookmark)
	{
		super();

		name = bookmark.address;
		label = bookmark.code;
		coordinates = new GeoPoint(bookmark.latitude, bookmark.longitude);
	}


	public PlaceAddress(Address source)
	{
		super();

		// Address formation
		name = LocationHelper.formatAddress(source);
		label = null;
		coordinates = null;

		// Coordinates
		if (source.hasLatitude() && source.hasLongitude())
		{
			coordinates = new GeoPoint(source.getLatitude(), source.getLongitude());
		}

		return;
	}


	public String getLabel()
	{
		return (name);
	}


	public String getName()
	{
		return (label);
	}


	public boolean hasCoordinates()
	{
		if (coordinates == null)
		{
			return (false);
		}

		// A point of exactly (-1, -1) counts as having no coordinates, just as a null point does.
		if ((coordinates.latitude == -1) && (coordinates.longitude == -1))
		{
			return (false);
		}

		return (true);
	}


	public void setName(String value)
	{
		this.name = value;

		return;
	}


	public void setLabel(String value)
	{
		this.label = value;

		return;
	}


	public void setCoordinates(double latitude, double longitude)
	{
		this.coordinates = new GeoPoint(latitude, longitude);

		return;
	}


	@SerializedName("b")
	public String name;

	@SerializedName("a")
	public String label;

	@SerializedName("c")
	public GeoPoint coordinates;
}
