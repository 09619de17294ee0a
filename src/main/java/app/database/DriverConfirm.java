/*
 * Keeps a local record of driver confirmations in the DriverConfirmView table, keyed by command
 * UID. save inserts a row with empty view and sync dates, updateViewDate stamps when it was
 * viewed, queryUnsynced picks viewed rows still lacking a sync date, and updateSyncDate stamps
 * them afterwards. getUnsynced and markSynced open and close their own database, while the other
 * static methods work on a database the caller already holds.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class DriverConfirm {
	public DriverConfirm() { }
	public DriverConfirm(String commandUID, String reservationUID) {
		this.commandUID = commandUID;
		this.reservationUID = reservationUID;
	}
	private final int version = 1;
	
	// alanlar
	public String commandUID = "";
	public String reservationUID = "";
	/**
	 * An empty string, not null, means not yet viewed or synced; queryUnsynced matches on '', so
	 * these defaults must stay empty strings.
	 */
	public String viewDate = "";
	public String syncDate = "";
	/**
	 * Both are set only by initDates, during save.
	 */
	private String creationDate = "";
	private String expirationDate = "";
	
	// -yonetim/gereksinme metodlari
	private void initDates() {
		Calendar calendar = Calendar.getInstance();
    	
    	creationDate = DateUtils.formatCompactMinute(calendar.getTime());
    	
    	// Adding one day to the same calendar makes the row expire exactly one day after creation:
    	// saved at 10:30, it expires at 10:30 the next day, with Calendar rolling over month and
    	// year ends.
    	calendar.add(Calendar.DAY_OF_YEAR, 1); // 1 gün sonrası
    	expirationDate = DateUtils.formatCompactMinute(calendar.getTime());
	}
	
	public static void deleteExpired(SQLiteDatabase db) {
		// The comparison is on the formatted text, using the same formatter as initDates, so a row
		// is removed once its ExpirationDate sorts before the current time's formatted value.
		db.delete("DriverConfirmView", "[ExpirationDate]<?", new String[] { DateUtils.formatCompactMinute(new java.util.Date()) });
	}
	
	// methodlar
	public static ArrayList<DriverConfirm> getUnsynced(Context context) {
		ArrayList<DriverConfirm> result = null;
		SQLiteDatabase db = null;
		SQLiteOpenHelper dh = null;
		try {
			dh = new DatabaseHelper(context);
			db = dh.getReadableDatabase();
			result = queryUnsynced(db);
		} finally {
			// The database is closed before its helper in finally, so a failing query still
			// releases both while the exception propagates to the caller.
			if (db != null) db.close();
			if (dh != null) dh.close(); 
		}
		return result;
	}
	
	public static ArrayList<DriverConfirm> queryUnsynced(SQLiteDatabase db) {
		ArrayList<DriverConfirm> result = null;
		
		Cursor c = null;
		
		try {
			// The list is created before the query runs, so a query with no matches returns an
			// empty list rather than null.
			result = new ArrayList<DriverConfirm>();
			
			// A row needs a view date but no sync date; a NULL SyncDate would not match = ''.
			c = db.rawQuery("select * from DriverConfirmView where [ViewDate] <> '' and [SyncDate] = ''", null);
			
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				// alanlar
				final int fCommandUID = c.getColumnIndex("CommandUID");
				final int fReservationUID = c.getColumnIndex("ReservationUID");
				final int fViewDate = c.getColumnIndex("ViewDate");
				final int fSyncDate = c.getColumnIndex("SyncDate");
				do {
					DriverConfirm dc = new DriverConfirm();
					dc.commandUID = c.getString(fCommandUID);
					dc.reservationUID = c.getString(fReservationUID);
					dc.viewDate = c.getString(fViewDate);
					dc.syncDate = c.getString(fSyncDate);
					result.add(dc);
				} while (c.moveToNext());
			}
		} finally {
			if (c != null && c.isClosed() == false) c.close();
		}
		
		return result;
	}
	
	public static void markSynced(Date syncDate, String commandUID, Context context) {
		SQLiteDatabase db = null;
		SQLiteOpenHelper dh = null;
		try {
			dh = new DatabaseHelper(context);
			db = dh.getWritableDatabase();
			updateSyncDate(syncDate, commandUID, db);
		} finally {
			if (db != null) db.close();
			if (dh != null) dh.close();
		}
	}
	
	public static void updateSyncDate(Date syncDate, String commandUID, SQLiteDatabase db) {
		String syncDateValue = DateUtils.formatCompactMinute(syncDate);
		ContentValues cv = new ContentValues();
		cv.put("SyncDate", syncDateValue);
		// Every row with this CommandUID is updated; a UID with no row changes nothing.
		db.update("DriverConfirmView", cv, "[CommandUID]=?", new String[] { commandUID });
	}
	
	public static void updateViewDate(Date viewDate, String commandUID, SQLiteDatabase db) {
		String viewDateValue = DateUtils.formatCompactMinute(viewDate);
		ContentValues cv = new ContentValues();
		cv.put("ViewDate", viewDateValue);
		db.update("DriverConfirmView", cv, "[CommandUID]=?", new String[] { commandUID });
	}
	
	public void save(SQLiteDatabase db) {
		// initDates runs on each save, so creation and expiration come from the save time, not
		// from when the object was constructed.
		initDates();
		ContentValues cv = new ContentValues();
		cv.put("CommandUID", commandUID);
		cv.put("ReservationUID", reservationUID);
		cv.put("ViewDate", viewDate);
		cv.put("SyncDate", syncDate);
		cv.put("CreationDate", creationDate);
		cv.put("ExpirationDate", expirationDate);
    	db.insert("DriverConfirmView", null, cv);
	}
}
