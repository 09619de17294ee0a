/*
 * Maps rows of the RevenuAgency table, with columns ID, Name and Description, to NamedValue
 * objects and writes them back. Each method that takes a Context opens a SevDatabaseHelper and
 * hands the database to its SQLiteDatabase overload, then closes the database and the helper in
 * finally. Private helpers turn a cursor into one object or a list. replaceRevenuAgencies rewrites
 * the whole table inside one transaction.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.sev.types.NamedValue;

import java.util.ArrayList;

public final class RevenuAgencyDao {
	
	/**
	 * Returns null for a null or empty cursor. Otherwise it maps only the first row.
	 */
	private static NamedValue readRevenuAgency(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0)
			return null;

		cursor.moveToFirst();
		
		String id = cursor.getString(cursor.getColumnIndex("ID"));
		String name = cursor.getString(cursor.getColumnIndex("Name"));
		String description = cursor.getString(cursor.getColumnIndex("Description"));

		// Create revenu agency
		NamedValue revenuAgency = new NamedValue(id, name, description);
		
		return revenuAgency;
	}

	
	/**
	 * A null or empty cursor gives an empty list. Column indexes are resolved once, before the
	 * loop.
	 */
	private static ArrayList<NamedValue> readRevenuAgencyList(Cursor cursor) {
		ArrayList<NamedValue> revenuAgencies = new ArrayList<NamedValue>();
		if (cursor == null || cursor.getCount() == 0)
			return revenuAgencies;

		// read
		cursor.moveToFirst();

		int colIdxID = cursor.getColumnIndex("ID");
		int colIdxName = cursor.getColumnIndex("Name");
		int colIdxDescription = cursor.getColumnIndex("Description");

		do {
			String id = cursor.getString(colIdxID);
			String name = cursor.getString(colIdxName);
			String description = cursor.getString(colIdxDescription);

			NamedValue revenuAgency = new NamedValue(id, name, description);
			revenuAgencies.add(revenuAgency);

		} while (cursor.moveToNext());

		return revenuAgencies;
	}
	
	
	public static NamedValue findRevenuAgency(String id, Context context) {
		SQLiteOpenHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new SevDatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			return queryRevenuAgency(id, db);
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();
		}
	}

	
	/**
	 * The ID is bound as a parameter. Any exception during the query or the read returns null,
	 * just as no match does.
	 */
	public static NamedValue queryRevenuAgency(String id, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			String sql = String.format("select * from [%s] where [ID]=?", "RevenuAgency");
			cursor = db.rawQuery(sql, new String[] { id });
			return readRevenuAgency(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	
	public static ArrayList<NamedValue> getAllRevenuAgencies(Context context) {
		SQLiteOpenHelper dbHelper = null;
		SQLiteDatabase db = null;

		try {
			dbHelper = new SevDatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			return queryAllRevenuAgencies(db);
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();
		}
	}

	
	public static ArrayList<NamedValue> queryAllRevenuAgencies(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// With no ORDER BY, the rows come back in whatever order SQLite returns them.
			String sql = String.format("select * from [%s]", "RevenuAgency");
			cursor = db.rawQuery(sql, new String[] {});
			return readRevenuAgencyList(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Reached only after an exception, so null means failure, while no rows gives an empty
		// list.
		return null;
	}

	
	public static void saveAllRevenuAgencies(ArrayList<NamedValue> revenuAgencies, Context context) {
		SQLiteOpenHelper dbHelper = null;
		SQLiteDatabase db = null;

		try {
			dbHelper = new SevDatabaseHelper(context);
			db = dbHelper.getWritableDatabase();

			replaceRevenuAgencies(revenuAgencies, db);
		} finally {
			if (db != null)
				db.close();

			if (dbHelper != null)
				dbHelper.close();
		}
	}

	
	/**
	 * The delete and all inserts commit together only if setTransactionSuccessful is reached. If
	 * insertOrThrow throws, endTransaction rolls everything back, the old rows survive, and the
	 * exception propagates to the caller.
	 */
	public static void replaceRevenuAgencies(ArrayList<NamedValue> revenuAgencies, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.delete("RevenuAgency", null, null);

			// A null list still commits the delete, which empties the table. An empty list reaches
			// the same result through the loop doing nothing.
			if (revenuAgencies == null) {
				db.setTransactionSuccessful();
				return;
			}

			for (int i = 0; i < revenuAgencies.size(); i++) {
				NamedValue revenuAgency = revenuAgencies.get(i);

				ContentValues cv = new ContentValues();
				// The key is stored as ID and the value as Description.
				cv.put("ID", revenuAgency.key);
				cv.put("Name", revenuAgency.name);
				cv.put("Description", revenuAgency.value);
				
				db.insertOrThrow("RevenuAgency", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
