/*
 * Titled list of members parsed by Gson, where Member is a non-static inner class tied to an
 * enclosing GroupList instance.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupList
{
	public GroupList()
	{
		super();

		return;
	}


	public class Member
	{
		public Member()
		{
			super();

			return;
		}


		// Fields

		@SerializedName("a")
		public String name;

		@SerializedName("b")
		public String role;
	}


	// Fields

	@SerializedName("a")
	public String title;

	@SerializedName("b")
	public ArrayList<Member> members;
}
