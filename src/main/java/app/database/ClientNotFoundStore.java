/*
 * Stores and looks up a per-trip expiration date and message in the ClientNotFound table, keyed by
 * TripUID. The Context overloads open a DatabaseHelper, call the SQLiteDatabase overload and close
 * both in finally. Callers that already hold a database call the SQLiteDatabase overloads
 * directly. Rows are read back into a DeadlineInfo, and deleteExpiredClientNotFound removes rows
 * whose expiration has passed.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.core.DateUtils;

import com.pelterix.common.types.DeadlineInfo;

import java.util.Date;

public final class ClientNotFoundStore {
	
	/**
	 * Reads the cursor's current row by column name: TripUID goes into startTime, ExpirationDate
	 * into deadline and Message into deadlineText. The caller must position the cursor first.
	 */
	private static DeadlineInfo readClientNotFound(final Cursor cursor) {
		final DeadlineInfo notFound = new DeadlineInfo();
		
		notFound.startTime = cursor.getString(cursor.getColumnIndex("TripUID"));
		notFound.deadline = cursor.getString(cursor.getColumnIndex("ExpirationDate"));
		notFound.deadlineText = cursor.getString(cursor.getColumnIndex("Message"));
		
		return notFound;
	}
	
	public static DeadlineInfo getClientNotFound(final String uid, final Context context) {
		SQLiteDatabase db = null;
		DatabaseHelper helper = null;
		
		try {
			helper = new DatabaseHelper(context);
			db = helper.getReadableDatabase();
			
			return getClientNotFound(uid, db);
		} finally {
			if (db != null)
				db.close();
			if (helper != null)
				helper.close();
		}
	}
	
	public static DeadlineInfo getClientNotFound(final String uid, final SQLiteDatabase db) {
		Cursor cursor = null;
		DeadlineInfo notFound;
		
		try {
			cursor = db.rawQuery("select [TripUID], [ExpirationDate], [Message] from [ClientNotFound] where [TripUID] = ?",
					new String[] { uid });
			// No matching row gives null; when several rows share the TripUID, only the first is
			// returned.
			if (cursor == null || cursor.getCount() <= 0)
				return null;
			
			cursor.moveToFirst();
			
			notFound = readClientNotFound(cursor);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return notFound;
	}

	public static void insertClientNotFound(final String uid, final String expirationDate, final String message, final SQLiteDatabase db) {
		SQLiteStatement stm = null;
		
		try {
			stm = db.compileStatement("insert into ClientNotFound ([TripUID], [ExpirationDate], [Message]) values (?, ?, ?)");
			// Android's bindString rejects null, so all three arguments must be non-null.
			stm.bindString(1, uid);
			stm.bindString(2, expirationDate);
			stm.bindString(3, message);
			stm.execute();
		} finally {
			if (stm != null)
				stm.close();
		}
	}

	public static void saveClientNotFound(final String uid, final String expirationDate, final String message, final Context context) {
		SQLiteDatabase db = null;
		DatabaseHelper helper = null;
		
		try {
			helper = new DatabaseHelper(context);
			db = helper.getWritableDatabase();
			
			insertClientNotFound(uid, expirationDate, message, db);
		} finally {
			if (db != null)
				db.close();
			if (helper != null)
				helper.close();
		}
	}

	public static void deleteExpiredClientNotFound(final SQLiteDatabase db) {
		// ExpirationDate is compared as text with the current time formatted by
		// DateUtils.formatCompactSecond, so stored dates must use that same format for the cutoff
		// to hold.
		db.delete("ClientNotFound", "[ExpirationDate] < ?", new String[] { DateUtils.formatCompactSecond(new Date()) });
	}

}
