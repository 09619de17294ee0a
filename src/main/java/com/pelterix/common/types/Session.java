/*
 * Session settings parsed from a response. They cover connection, GPS, retry and interval values,
 * plus flags read through isActive and isVisible. getLocale picks a locale from the sent languages
 * or falls back to the device.
 */
package com.pelterix.common.types;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Session extends BaseResponse
{
	public boolean isActive()
	{
		// activeFlag is a boxed Short that stays null when absent, and only the value 1 counts as
		// active, so 0, 2 or null give false.
		return ((activeFlag != null) && (activeFlag == 1));
	}


	public boolean isVisible()
	{
		return ((visibleFlag != null) && (visibleFlag == 1));
	}


	public Locale getLocale(Context context)
	{
		// Parameters
		if ((languages != null) && (languages.length != 0))
		{
			// The first entry is the language and the second, if present, is the country, while
			// any entries past the second are ignored.
			return ((languages.length > 1) ? new Locale(languages[0], languages[1]) : new Locale(languages[0]));
		}

		// Device locale
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return (context.getResources().getConfiguration().getLocales().get(0));
		}
		else
		{
			return (context.getResources().getConfiguration().locale);
		}
	}


	// Properties

	@SerializedName("a")
	public String host;

	@SerializedName("b")
	public String port;

	@SerializedName("c")
	public String path;

	@SerializedName("d")
	public int gpsInterval;

	@SerializedName("e")
	public int gpsDistance;

	@SerializedName("f")
	public int depth;

	@SerializedName("g")
	public int retries;

	@SerializedName("h")
	public int timeout;

	@SerializedName("i")
	public int cacheSize;

	@SerializedName("j")
	public String serviceUrl;

	@SerializedName("k")
	public String deviceId;
	
	@SerializedName("l1")
	public int retention;

	@SerializedName("m")
	public DeviceProfile options;

	@SerializedName("n")
	public String token;

	@SerializedName("o")
	public short mode;

	@SerializedName("p")
	public String webUrl;

	@SerializedName("q")
	public short theme;

	@SerializedName("r")
	public short heartbeatInterval;

	@SerializedName("s")
	public short syncInterval;

	@SerializedName("t")
	public String[] languages;

	@SerializedName("u")
	public BoundsInfo status3;

	@SerializedName("v")
	public String timezone;

	@SerializedName("w")
	public boolean enabled;

	@SerializedName("x")
	private Short visibleFlag;

	@SerializedName("y")
	private Short activeFlag;

	@SerializedName("z")
	public Dimensions geo;

	@SerializedName("a1")
	public short notifyInterval;
}
