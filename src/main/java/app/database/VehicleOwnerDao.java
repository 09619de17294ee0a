/*
 * Reads and rewrites the VehicleOwner table, which links a vehicle UID to its owner's UID, name
 * and email, using ContactDetail as the carrier: street holds VehicleUID, city OwnerUID, zip
 * OwnerName and country OwnerEmail. getOwner opens its own database and delegates to queryOwner,
 * which runs the lookup and hands the cursor to readOwner. replaceAll writes a whole new set of
 * rows.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.pelterix.common.types.ContactDetail;

import java.util.ArrayList;
import java.util.Iterator;

public final class VehicleOwnerDao {
	
	// Reads the first row of the cursor into a ContactDetail, or returns null when there is no row
	public static ContactDetail readOwner(Cursor c)
	{
		ContactDetail cd = null;
		if (c != null && c.getCount() != 0)
		{
			c.moveToFirst();
			cd = new ContactDetail();
			// getColumnIndexOrThrow makes a missing UID column an error, while the name and email
			// columns below may be NULL and come back as null.
			cd.street = c.getString(c.getColumnIndexOrThrow("VehicleUID"));
			cd.city = c.getString(c.getColumnIndexOrThrow("OwnerUID"));
			int nameIndex = c.getColumnIndex("OwnerName");
			cd.zip = !c.isNull(nameIndex) ? c.getString(nameIndex) : null;
			int emailIndex = c.getColumnIndex("OwnerEmail");
			cd.country = !c.isNull(emailIndex) ? c.getString(emailIndex) : null;
		}
		return cd;
	}
	public static ContactDetail getOwner(String vehicleUID, Context m)
	{
		ContactDetail cd = null;
		SQLiteDatabase db = null;
		SQLiteOpenHelper dh = null;
		try
		{
			dh = new DatabaseHelper(m);
			db = dh.getReadableDatabase();
			cd = queryOwner(vehicleUID, db);
		}
		finally
		{
			if (db != null) db.close();
			if (dh != null) dh.close();
		}
		return cd;
	}
	public static ContactDetail queryOwner(String vehicleUID, SQLiteDatabase db)
	{
		ContactDetail cd = null;
		Cursor c = null;

		try
		{
			// The vehicle UID is bound as a parameter; only the fixed table name is placed into
			// the query text.
			c = db.rawQuery(String.format("select * from [%s] where [VehicleUID]=?", "VehicleOwner"), new String[] {vehicleUID});
			// Any failure in the query or the read is swallowed, so a null result means either no
			// owner row or an error.
			cd = readOwner(c);
		}
		catch (Exception ignored) {}
		finally
		{
			if (c != null) c.close();
		}
		return cd;
	}
	
	// Replaces all rows of the VehicleOwner table; a failing row is logged and skipped
	public static void replaceAll(ArrayList<ContactDetail> ci, SQLiteDatabase db){
		try {
			// The table is emptied before the null check, so a null list leaves it empty rather
			// than unchanged.
			db.delete("VehicleOwner", null, null);
			if (ci == null) return;
			// One ContentValues is reused for every row; clearing it in finally stops values from
			// one row carrying into the next.
			ContentValues cv = new ContentValues();
			Iterator<ContactDetail> i = ci.iterator();
			while (i.hasNext())
			{
				ContactDetail c = i.next();
				try
				{
					cv.put("VehicleUID", c.street);
					cv.put("OwnerUID", c.city);
					// Empty or null email and name are stored as NULL, which readOwner turns back
					// into null.
					if (TextUtils.isEmpty(c.country) == false) cv.put("OwnerEmail", c.country);
					else cv.putNull("OwnerEmail");
					if (TextUtils.isEmpty(c.zip) == false) cv.put("OwnerName", c.zip);
					else cv.putNull("OwnerName");
					db.insert("VehicleOwner", null, cv);
				}
				catch (Exception ex) { Log.e("HypraPro", null, ex); }
				finally { cv.clear(); }
			}
		} catch (Exception ex) { Log.e("HypraPro", null, ex); }
	}
}
