/*
 * Gson-mapped event with position, rating, price and links. cachedIndex is transient, so Gson
 * neither reads nor writes it.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class EventDetail
{
	public boolean hasWebsite()
	{
		// A website made only of whitespace counts as absent.
		return ((website != null) && (!website.trim().isEmpty()));
	}


	@SerializedName("a")
	public String name;

	@SerializedName("b")
	public String description;

	@SerializedName("c")
	public double latitude;

	@SerializedName("d")
	public double longitude;

	@SerializedName("e")
	public double altitude;

	@SerializedName("f")
	public double radius;

	@SerializedName("g")
	public float rating;

	@SerializedName("h")
	public double price;

	@SerializedName("i")
	public String imageUrl;

	@SerializedName("j")
	public String website;

	public transient int cachedIndex;
}
