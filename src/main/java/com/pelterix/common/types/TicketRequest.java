package com.pelterix.common.types;

import android.content.Context;

import app.core.DateUtils;
import app.core.LoginPrefs;

import java.util.Date;

public class TicketRequest
{
	public TicketRequest()
	{
		super();
	}


	/**
	 * Needs a stored login response, because its path is read with no null check.
	 */
	public TicketRequest(AgentRecord source, Context context)
	{
		super();

		Date now = new Date();
		LoginPrefs prefs = LoginPrefs.getInstance(context);
		Session login = prefs.getLoginResponse();
		
		this.name = source.name;
		// The timestamp is taken when this object is built, not when it is shown or sent.
		this.date = DateUtils.formatCompactSecond(now);
		this.note = null;
		this.category = source.location;
		this.title = source.id;
		this.reference = source.command;
		this.city = login.path;
		
		return;
	}


	public String name;
	public String date;
	public String note;
	public String category;
	public String title;
	public String reference;
	public String city;
}
