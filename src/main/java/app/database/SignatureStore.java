/*
 * Keeps signed status records in the Signature table, keyed by UID, and uses the Sync column to
 * track whether each record has been sent. Records are written with replace semantics (delete by
 * UID, then insert) and read back into StatusRecord objects through readSignature and
 * readSignatures. markSignatureSynced flags records with Sync = 1, and deleteExpiredSignatures
 * prunes them. The Context overloads open a DatabaseHelper, delegate to the SQLiteDatabase
 * overload and close both in finally.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.core.DateUtils;

import com.pelterix.common.types.StatusRecord;

import java.util.ArrayList;
import java.util.Calendar;

public final class SignatureStore {

	/**
	 * Maps only the first row: Date to timestamp, Type to type, UID to code, Value to reference,
	 * Format to detail and Sync to flags. A null or empty cursor gives null.
	 */
	public static StatusRecord readSignature(final Cursor cursor) {
		StatusRecord item;
		
		if (cursor == null || cursor.getCount() == 0)
			item = null;
		else {
			cursor.moveToFirst();
			
			item = new StatusRecord();
			item.timestamp = cursor.getString(cursor.getColumnIndex("Date"));
			item.type = cursor.getString(cursor.getColumnIndex("Type"));
			item.code = cursor.getString(cursor.getColumnIndex("UID"));
			item.reference = cursor.getString(cursor.getColumnIndex("Value"));
			item.detail = cursor.getString(cursor.getColumnIndex("Format"));
			item.flags = cursor.getShort(cursor.getColumnIndex("Sync"));
		}
		
		return item;
	}

	/**
	 * Returns an empty list, not null, for a null or empty cursor. Otherwise it walks every row
	 * from the first, using the same mapping as readSignature.
	 */
	public static ArrayList<StatusRecord> readSignatures(final Cursor cursor) {
		final ArrayList<StatusRecord> items;
		
		items = new ArrayList<StatusRecord>();
		
		if (cursor == null || cursor.getCount() == 0)
			return items;
		
		cursor.moveToFirst();
		
		// Column indexes are looked up once before the loop, not once per row.
		final int idxDate = cursor.getColumnIndex("Date");
		final int idxType = cursor.getColumnIndex("Type");
		final int idxUID = cursor.getColumnIndex("UID");
		final int idxVal = cursor.getColumnIndex("Value");
		final int idxFor = cursor.getColumnIndex("Format");
		final int idxSync = cursor.getColumnIndex("Sync");
		StatusRecord item;
		
		// A do-while is needed because moveToFirst already placed the cursor on a row, so that row
		// must be read before moveToNext is called.
		do {
			item = new StatusRecord();
			item.timestamp = cursor.getString(idxDate);
			item.type = cursor.getString(idxType);
			item.code = cursor.getString(idxUID);
			item.reference = cursor.getString(idxVal);
			item.detail = cursor.getString(idxFor);
			item.flags = cursor.getShort(idxSync);
			
			items.add(item);
		} while (cursor.moveToNext());
		
		return items;
	}
	
	/**
	 * Returns the number of rows removed, which is 0 when the UID is absent.
	 */
	public static int deleteSignature(final String uid, final SQLiteDatabase db) {
		return db.delete("Signature", "[UID]=?", new String[] { uid });
	}
	
	public static void deleteExpiredSignatures(final SQLiteDatabase db) {
		try {
			final Calendar expiration = Calendar.getInstance();
			
			// The cutoff is now minus ten days. For example, run at noon on day 20, it removes
			// rows dated at or before noon on day 10, plus every row already marked synced.
			expiration.add(Calendar.DAY_OF_YEAR, -10);
			
			// Date is compared as text with the cutoff formatted by DateUtils.formatCompactSecond.
			// A failure is logged and swallowed, so callers carry on.
			db.execSQL(String.format("delete from [%s] where [Sync] = 1 or [Date] <= '%s'", "Signature",
				DateUtils.formatCompactSecond(expiration.getTime())));
		} catch (Exception e) {
			Log.e("HypraPro", null, e);
		}
	}
	
	public static boolean existsSignature(final String uid, final Context context) {
		SQLiteDatabase db = null;
		DatabaseHelper openHelper = null;
		boolean existsRecord;
		
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getReadableDatabase();
			
			existsRecord = existsSignature(uid, db);
		} finally {
			if (db != null)
				db.close();
			if (openHelper != null)
				openHelper.close();
		}
		
		return existsRecord;
	}
	
	public static boolean existsSignature(final String uid, final SQLiteDatabase db) {
		// Counts matching rows instead of loading them; any count above zero means the UID is
		// stored.
		return DatabaseUtils.queryNumEntries(db, "Signature", "[UID]=?", new String[] { uid }) > 0;
	}
	
	public static StatusRecord getSignature(final String uid, final Context context) {
		SQLiteDatabase db = null;
		DatabaseHelper openHelper = null;
		StatusRecord item;
		
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getReadableDatabase();
			
			item = getSignature(uid, db);
		} finally {
			if (db != null)
				db.close();
			if (openHelper != null)
				openHelper.close();
		}
		
		return item;
	}
	
	public static StatusRecord getSignature(final String uid, final SQLiteDatabase db) {
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery(String.format("select * from [%s] where [UID]=?", "Signature"), new String[] { uid });
			
			// Any query error yields null, the same result as no matching row.
			return readSignature(cursor);
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Obtiene los estatus firmados del repositorio local
	 */
	public static ArrayList<StatusRecord> getUnsyncedSignatures(final Context context) {
		SQLiteDatabase db = null;
		DatabaseHelper openHelper = null;
		ArrayList<StatusRecord> items;
		
		// Delegates to the SQLiteDatabase overload, so the result is oldest first, empty when
		// nothing is pending, and null on a query error.
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getReadableDatabase();
			
			items = getUnsyncedSignatures(db);
		} finally {
			if (db != null)
				db.close();
			if (openHelper != null)
				openHelper.close();
		}
		
		return items;
	}

	public static ArrayList<StatusRecord> getUnsyncedSignatures(final SQLiteDatabase db) {
		Cursor cursor = null;
		
		try {
			// Sync = 0 marks records not yet sent; ordering oldest first keeps the send order by
			// Date.
			cursor = db.rawQuery(String.format("select * from [%s] where [Sync] = 0 order by [Date] asc", "Signature"), null);
			
			return readSignatures(cursor);
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public static ArrayList<StatusRecord> getAllSignatures(final SQLiteDatabase db) {
		Cursor cursor = null;
		
		try {
			// Unlike getUnsyncedSignatures, this returns synced and unsynced rows together, newest
			// first.
			cursor = db.rawQuery(String.format("select * from [%s] order by [Date] desc", "Signature"), null);
			
			return readSignatures(cursor);
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public static void saveSignature(final StatusRecord item, final Context context) {
		SQLiteDatabase db = null;
		DatabaseHelper openHelper = null;
		
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getWritableDatabase();
			
			saveSignature(item, db);
		} finally {
			if (db != null)
				db.close();
			if (openHelper != null)
				openHelper.close();
		}
	}
	
	public static void saveSignature(final StatusRecord item, final SQLiteDatabase db) {
		// Deleting by UID first turns the insert into a replace, so this path leaves at most one
		// row per UID.
		deleteSignature(item.code, db);

		final ContentValues values = new ContentValues();

		values.put("Date", item.timestamp);
		values.put("Type", item.type);
		values.put("UID", item.code);
		values.put("Value", item.reference);
		values.put("Format", item.detail);
		values.put("Sync", item.flags);
		
		db.insert("Signature", null, values);
	}
	
	public static void saveSignatures(final ArrayList<StatusRecord> items, final SQLiteDatabase db) {
		// A null or empty list is a no-op.
		if (items == null || items.size() == 0)
			return;
		
		// One ContentValues is reused; each pass puts all six columns again, so no value from the
		// previous item carries over.
		final ContentValues values = new ContentValues();
		StatusRecord item;
		
		for (int i=0;i<items.size();i++) {
			item = items.get(i);

			deleteSignature(item.code, db);

			values.put("Date", item.timestamp);
			values.put("Type", item.type);
			values.put("UID", item.code);
			values.put("Value", item.reference);
			values.put("Format", item.detail);
			values.put("Sync", item.flags);
			
			db.insert("Signature", null, values);
		}
	}
	
	public static void markSignatureSynced(final String uid, final Context context) {
		SQLiteDatabase db = null;
		DatabaseHelper openHelper = null;
		
		try {
			openHelper = new DatabaseHelper(context);
			db = openHelper.getWritableDatabase();
			
			markSignatureSynced(uid, db);
		} finally {
			if (db != null)
				db.close();
			if (openHelper != null)
				openHelper.close();
		}
	}
	
	public static void markSignatureSynced(final String uid, final SQLiteDatabase db) {
		final ContentValues values = new ContentValues();
		
		// Setting Sync = 1 removes the row from getUnsyncedSignatures and lets
		// deleteExpiredSignatures delete it, whatever its date.
		values.put("Sync", 1);
		
		db.update("Signature", values, "[UID]=?", new String[] { uid });
	}
	
}
