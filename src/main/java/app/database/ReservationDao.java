/*
 * Reads and writes reservation rows in the Reservation table and their leg rows in the Voyage
 * table, turning reservations into Voyage objects and legs into Leg objects. Most operations come
 * in pairs. A Context variant opens a fresh DatabaseHelper, calls the SQLiteDatabase variant, and
 * closes the database and then the helper in a finally block. The SQLiteDatabase variant works on
 * a connection the caller already holds, including one inside a transaction. toContentValues and
 * readReservation use the same column-to-field pairing, leg rows are decoded by
 * VoyageTable.readVoyage, and deletions also reach ReservationStore and VoyageTable.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.core.DateUtils;

import com.pelterix.common.types.Leg;
import com.pelterix.common.types.Voyage;
import com.pelterix.common.types.VoyageDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ReservationDao {

	/**
	 * Initialized once when the class loads; it selects every Voyage column for one reservation
	 * with the earliest ArriveTime first, so legs come back in arrival order.
	 */
	private static final String voyageByReservationQuery = String.format("select * from [%s] where [ReservationUID] = ? order by [ArriveTime] asc", "Voyage");

	/**
	 * A row is counted from the moment markStartedByDriver sets StartedByDriver to 1 until
	 * markCompleted sets IsCompleted to 1.
	 */
	public static long countActiveDriverReservations(SQLiteDatabase database) {
		return DatabaseUtils.queryNumEntries(database, "Reservation", "[StartedByDriver] = 1 and [IsCompleted] = 0");
	}

	/**
	 * A read-only connection can be closed before returning because queryVoyages copies every row
	 * into the list before its cursor is closed. The result is null, not an empty list, when the
	 * reservation has no legs.
	 */
	public static ArrayList<Leg> loadVoyages(String reservationUid, Context context) {

		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getReadableDatabase();
			// The return value is fully computed before the finally block closes the database and
			// then the helper.
			return queryVoyages(reservationUid, database);
		} finally {

			if (database != null) {
				database.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}

		}

	}

	/**
	 * Walks the cursor with a do-while and reads each row through VoyageTable.readVoyage. The list
	 * is created only when at least one row exists, so callers must handle a null result for an
	 * unknown UID or for a reservation without legs.
	 */
	public static ArrayList<Leg> queryVoyages(String reservationUid, SQLiteDatabase database) {

		ArrayList<Leg> voyages = null;
		Cursor cursor = null;

		try {
			cursor = database.rawQuery(voyageByReservationQuery, new String[] { reservationUid });

			if (cursor != null && cursor.getCount() != 0) {
				// A new cursor sits before the first row, so it must be moved first; the count
				// check above guarantees the do-while body starts on a real row.
				cursor.moveToFirst();
				voyages = new ArrayList<Leg>(cursor.getCount());
				do {
					voyages.add(VoyageTable.readVoyage(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return voyages;
	}

	/**
	 * Follows the same open, query and close sequence as loadVoyages, with the flag choosing which
	 * legs come back.
	 */
	public static ArrayList<Leg> loadVoyagesFiltered(String reservationUid, boolean filtered, Context context) {

		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getReadableDatabase();
			return queryVoyagesFiltered(reservationUid, filtered, database);
		} finally {

			if (database != null) {
				database.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}

		}

	}

	/**
	 * With filtered false the result is exactly that of queryVoyages, which may be null; with
	 * filtered true it is an empty list when nothing matches. The filtered query keeps legs with
	 * NoLoad 0 that either have ClientInOut 0, or have IsService 1 and ClientInOut other than 2.
	 * For example, NoLoad 0, IsService 1, ClientInOut 1 is kept, while NoLoad 0, IsService 0,
	 * ClientInOut 1 is dropped.
	 */
	public static ArrayList<Leg> queryVoyagesFiltered(String reservationUid, boolean filtered, SQLiteDatabase database) {

		ArrayList<Leg> voyages = new ArrayList<Leg>();

		Cursor cursor = null;

		try {

			if (filtered == false) {
				// The finally block still runs after this return, but cursor is still null there,
				// so nothing is closed.
				return queryVoyages(reservationUid, database);
			} else {
				// This query has no ORDER BY, unlike voyageByReservationQuery, so filtered legs
				// come back in whatever order SQLite yields.
				String sql = String.format("select * from [%s] where [ReservationUID]=? and [NoLoad]=0 and (([IsService]=1 and [ClientInOut] <> 2) or [ClientInOut]=0)", "Voyage");
				cursor = database.rawQuery(sql, new String[] { reservationUid });
			}
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				voyages = new ArrayList<Leg>(cursor.getCount());
				do {
					voyages.add(VoyageTable.readVoyage(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return voyages;

	}

	/**
	 * insert returns the new row id, or -1 when the row could not be written; that value is
	 * discarded here.
	 */
	public static void insertReservation(Voyage reservation, SQLiteDatabase database) {
		database.insert("Reservation", null, toContentValues(reservation));
	}

	/**
	 * A null or empty list does nothing. Each row is inserted on its own and no transaction is
	 * opened here, so a caller that needs all rows or none must wrap the call in its own
	 * transaction.
	 */
	public static void insertReservations(ArrayList<Voyage> reservations, SQLiteDatabase database) {

		if (reservations == null || reservations.size() == 0) {
			return;
		}

		for (Voyage reservation : reservations) {
			database.insert("Reservation", null, toContentValues(reservation));
		}

	}

	/**
	 * Flattens a reservation and its details object into one Reservation row, so details must be
	 * non-null. Each column is paired with the same field that readReservation fills from it, and
	 * a change to one mapping has to be mirrored in the other.
	 */
	private static ContentValues toContentValues(Voyage reservation) {

		VoyageDetails reservationDetails = reservation.details;

		ContentValues contentValues = new ContentValues();
		contentValues.put("Code", reservation.voyageUid);
		contentValues.put("UID", reservation.reservationUid);
		contentValues.put("RoadmapUID", reservation.routeCode);
		contentValues.put("Vignette", reservation.portCode);
		contentValues.put("Start", reservation.departureTime);
		contentValues.put("End", reservation.arrivalTime);
		contentValues.put("Note", reservation.carrierCode);
		contentValues.put("GainDriver", reservation.distance);
		contentValues.put("Service", reservation.address);
		contentValues.put("IsCompleted", reservation.status);
		contentValues.put("IsBooked", reservation.sequence);
		contentValues.put("Type", reservation.transportMode);
		contentValues.put("MobileStatus", reservation._MobileStatus_);
		contentValues.put("LastCommandUID", reservation._LastCommandUID_);
		contentValues.put("Discount", reservation.priority);
		contentValues.put("MessageBeforeStart", reservation.notes);

		contentValues.put("Confirmed", reservationDetails.confirmedFlag);
		contentValues.put("HasInfoPerception", reservationDetails.gate);
		contentValues.put("HowToPayList", reservationDetails.stopText);

		contentValues.put("DeviationPercent", reservationDetails.meal);
		contentValues.put("NbMinutesOff", reservationDetails.platform);
		contentValues.put("MustSetDstAddressOnEmbarquement", reservationDetails.cabin);
		contentValues.put("VoyageInfoPerceptionShowType", reservationDetails.loyaltyPoints);
		contentValues.put("StartedByDriver", reservationDetails.rowNumber);
		contentValues.put("AsyncActions", reservationDetails.terminal);
		contentValues.put("DenyCancel", reservationDetails.childCount);
		contentValues.put("DenyNoLoad", reservationDetails.adultCount);
		contentValues.put("GPSLiveTimeOnAction", reservationDetails.seatNumber);
		contentValues.put("BillByRun", reservationDetails.baggageCount);
		contentValues.put("AllowOrderActivity", reservationDetails.infantCount);
		contentValues.put("AllowAddPassenger", reservationDetails.classCode);
		contentValues.put("AllowAddStop", reservationDetails.fareCode);
		return contentValues;
	}

	/**
	 * A writable connection is opened because markCompleted updates a row; it is closed once the
	 * update returns.
	 */
	public static void completeReservation(String uid, String endDate, Context context) {

		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getWritableDatabase();
			markCompleted(uid, endDate, database);
		} finally {

			if (database != null) {
				database.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}

		}

	}

	/**
	 * Overwrites End with the given text and sets IsCompleted to 1 for every row with that UID.
	 * From then on the reservation is skipped by findNextReservation, findReservationAfter and
	 * countActiveDriverReservations. An unknown UID updates nothing and raises no error.
	 */
	public static void markCompleted(String reservationUid, String endDate, SQLiteDatabase database) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("End", endDate);
		contentValues.put("IsCompleted", 1);
		database.update("Reservation", contentValues, "[UID] = ?", new String[] { reservationUid });

	}

	/**
	 * Returns the number of rows changed, so 0 means no reservation has that UID. Both columns are
	 * written in one update, which keeps LastCommandUID paired with the status it set.
	 */
	public static int updateMobileStatus(String reservationUid, int newStatus, String lastCommandUid, SQLiteDatabase database) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("MobileStatus", newStatus);
		contentValues.put("LastCommandUID", lastCommandUid);

		return database.update("Reservation", contentValues, "[UID] = ?", new String[] { reservationUid });
	}

	/**
	 * From this point the reservation counts in countActiveDriverReservations until markCompleted
	 * sets IsCompleted.
	 */
	public static void markStartedByDriver(String reservationUid, SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("StartedByDriver", 1);
		database.update("Reservation", contentValues, "[UID]=?", new String[] { reservationUid });
	}

	/**
	 * Context wrapper that opens a read-only connection just for the count and closes it
	 * afterwards.
	 */
	public static boolean hasServiceId29Voyage(String reservationUid, Context context) {

		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {

			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getReadableDatabase();
			return queryHasServiceId29Voyage(reservationUid, database);

		} finally {

			if (database != null) {
				database.close();
			}

			if (databaseHelper != null) {
				databaseHelper.close();
			}

		}

	}

	/**
	 * True only when exactly one leg of the reservation has ServiceId 29; no such leg, or two or
	 * more of them, gives false.
	 */
	public static boolean queryHasServiceId29Voyage(String reservationUid, SQLiteDatabase database) {
		return DatabaseUtils.queryNumEntries(database, "Voyage", "[ReservationUID]=? and [ServiceId]=29", new String[] { reservationUid }) == 1;
	}

	/**
	 * Context wrapper around queryHasNoOtherVoyages that closes its connection before returning.
	 */
	public static boolean hasNoOtherVoyages(String reservationUid, Context context) {

		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getReadableDatabase();
			return queryHasNoOtherVoyages(reservationUid, database);
		} finally {

			if (database != null) {
				database.close();
			}

			if (databaseHelper != null) {
				databaseHelper.close();
			}

		}

	}

	/**
	 * Counts the legs that match the condition below and reports true when that count is zero. A
	 * leg matches when its ServiceId is not 28 and its ClientInOut is not 1, or its ServiceID is
	 * 28 and its ClientInOut is 2, or its NoLoad is not 1. For example, a leg with ServiceId 28,
	 * ClientInOut 1 and NoLoad 1 is not counted, while any leg with NoLoad 0 is counted.
	 */
	public static boolean queryHasNoOtherVoyages(String reservationUid, SQLiteDatabase database) {

		Cursor cursor = null;
		boolean hasNoOtherVoyages;

		try {

			// Locale.US makes the %d values come out as plain ASCII digits whatever the device
			// locale is.
			String sql = String.format(Locale.US, "select count(*) from [%s] where [ReservationUID] = ? and (([ServiceId] <> %d and [ClientInOut] <> 1) or ([ServiceID] = %d and [ClientInOut] = 2) or ([NoLoad] <> 1)) order by [ArriveTime] asc",
					"Voyage", 28, 28);

			cursor = database.rawQuery(sql, new String[] { reservationUid });

			// A count(*) query always yields one row, so the false branch is taken only when
			// rawQuery gives no cursor.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				hasNoOtherVoyages = cursor.getInt(0) == 0;
			} else {
				hasNoOtherVoyages = false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return hasNoOtherVoyages;

	}

	/**
	 * Opens a writable connection for the single update and closes it afterwards.
	 */
	public static void confirmReservation(String reservationUid, Context context) {

		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getWritableDatabase();
			markConfirmed(reservationUid, database);
		} finally {

			if (database != null) {
				database.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}

		}

	}

	/**
	 * The flag is read back by readReservation as details.confirmedFlag.
	 */
	public static void markConfirmed(String reservationUid, SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("Confirmed", 1);
		database.update("Reservation", contentValues, "[UID]=?", new String[] { reservationUid });
	}

	/**
	 * Takes the Context as its first parameter, unlike the other wrappers, and lets
	 * deleteReservationCascade manage the transaction on the connection it opens.
	 */
	public static void deleteReservation(Context context, String reservationUid) {

		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getReadableDatabase();
			deleteReservationCascade(database, reservationUid);
		} finally {
			if (database != null) {
				database.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}
		}

	}

	/**
	 * Delete the reservation and its related rows. Any existing transaction
	 * will be used if any. If transaction does not exist, one will be started
	 * before deleting.
	 */
	public static void deleteReservationCascade(SQLiteDatabase database, String reservationUid) {

		// Checking first lets this method join a caller's transaction instead of starting a nested
		// one, so the caller keeps control of commit or rollback.
		boolean hasTransaction = database.inTransaction();

		if (hasTransaction == false) {
			database.beginTransaction();

		}

		try {
			// The Reservation row, its ReservationStore data and its Voyage legs are removed
			// together. If any of the three calls throws, setTransactionSuccessful is skipped, and
			// when this method owns the transaction, endTransaction rolls all three back.
			database.delete("Reservation", "[UID] = ?", new String[] { reservationUid });
			ReservationStore.deleteReservation(reservationUid, database);
			VoyageTable.deleteByReservation(reservationUid, database);

			// Inside a caller's transaction, marking success is left to the caller.
			if (hasTransaction == false) {
				database.setTransactionSuccessful();
			}
		} finally {
			if (hasTransaction == false) {
				database.endTransaction();
			}
		}

	}

	/**
	 * Builds a single DELETE with an IN list rather than one statement per UID. A null or empty
	 * list returns before any SQL is built, so an empty "in ()" clause is never produced.
	 */
	public static void deleteReservations(ArrayList<String> uids, SQLiteDatabase database) {

		if (uids == null || uids.size() <= 0) {
			return;
		}

		// Each UID is quoted and escaped as an SQL string literal
		ArrayList<String> quotedUids = new ArrayList<String>(uids.size());
		for (String uid : uids) {
			// sqlEscapeString wraps the value in single quotes and doubles any inner quote, so a
			// UID of ab'c becomes 'ab''c'. String.valueOf turns a null element into the text null,
			// which then matches only a UID with that exact text.
			quotedUids.add(DatabaseUtils.sqlEscapeString(String.valueOf(uid)));
		}

		String inClause = TextUtils.join(",", quotedUids);
		// For the UIDs a and b the statement reads: delete from Reservation where [UID] in
		// ('a','b').
		String sql = String.format("delete from %s where [UID] in (%s)", "Reservation", inClause);
		database.execSQL(sql);

	}

	/**
	 * The UIDs are collected first because the start times are read from the Reservation rows;
	 * deleting those rows first would leave no UIDs for ReservationStore. No transaction is opened
	 * here, so the two deletions commit separately unless the caller wraps them.
	 */
	public static void deleteReservationsStartedBefore(String dateDebutFin, SQLiteDatabase database) {

		ArrayList<String> reservationUids = getUidsStartedBefore(dateDebutFin, database);

		ReservationStore.deleteReservations(reservationUids, database);

		deleteReservations(reservationUids, database);

	}

	/**
	 * Opens a writable connection for the single update and closes it afterwards.
	 */
	public static void postponeEnd(String reservationUid, int postponeMinutes, Context context) {
		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;
		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getWritableDatabase();
			updateEndAfterMinutes(reservationUid, postponeMinutes, database);
		} finally {
			if (database != null) {
				database.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}
		}
	}

	/**
	 * The new End is computed from the current clock, not from the stored End. With delayMinutes
	 * 15 it becomes now plus 15 minutes, formatted by DateUtils.formatCompactMinute, and a
	 * negative value moves End into the past. Calendar.add carries the change across hour and day
	 * boundaries.
	 */
	public static void updateEndAfterMinutes(String reservationUid, int delayMinutes, SQLiteDatabase database) {
		ContentValues contentValues = new ContentValues();
		Calendar calendar = Calendar.getInstance();

		calendar.add(Calendar.MINUTE, delayMinutes);
		contentValues.put("End", DateUtils.formatCompactMinute(calendar.getTime()));

		database.update("Reservation", contentValues, "[UID] = ?", new String[] { reservationUid });
	}

	/**
	 * Expects a cursor already positioned on a row that holds every Reservation column, as select
	 * * provides. Each value is looked up by column name, so the column order in the table does
	 * not matter. A new VoyageDetails is attached first so the details fields below have an object
	 * to fill.
	 */
	public static Voyage readReservation(Cursor cursor) {

		Voyage reservation = new Voyage();
		VoyageDetails reservationDetails = new VoyageDetails();
		reservation.details = reservationDetails;

		reservation.voyageUid = cursor.getString(cursor.getColumnIndex("Code"));
		reservation.reservationUid = cursor.getString(cursor.getColumnIndex("UID"));
		reservation.routeCode = cursor.getString(cursor.getColumnIndex("RoadmapUID"));
		reservation.portCode = cursor.getString(cursor.getColumnIndex("Vignette"));
		reservation.departureTime = cursor.getString(cursor.getColumnIndex("Start"));
		reservation.arrivalTime = cursor.getString(cursor.getColumnIndex("End"));
		reservation.carrierCode = cursor.getString(cursor.getColumnIndex("Note"));
		// Read as a double, matching the distance field that toContentValues stores in this
		// column.
		reservation.distance = cursor.getDouble(cursor.getColumnIndex("GainDriver"));
		reservation.address = cursor.getString(cursor.getColumnIndex("Service"));
		reservation.status = cursor.getInt(cursor.getColumnIndex("IsCompleted"));
		reservation.sequence = cursor.getInt(cursor.getColumnIndex("IsBooked"));
		reservation.transportMode = cursor.getString(cursor.getColumnIndex("Type"));
		reservation._MobileStatus_ = cursor.getInt(cursor.getColumnIndex("MobileStatus"));
		reservation._LastCommandUID_ = cursor.getString(cursor.getColumnIndex("LastCommandUID"));
		reservation.priority = cursor.getInt(cursor.getColumnIndex("Discount"));
		reservation.notes = cursor.getString(cursor.getColumnIndex("MessageBeforeStart"));

		reservationDetails.confirmedFlag = cursor.getInt(cursor.getColumnIndex("Confirmed"));
		reservationDetails.gate = cursor.getInt(cursor.getColumnIndex("HasInfoPerception"));
		reservationDetails.stopText = cursor.getString(cursor.getColumnIndex("HowToPayList"));
		reservationDetails.meal = cursor.getInt(cursor.getColumnIndex("DeviationPercent"));
		reservationDetails.platform = cursor.getInt(cursor.getColumnIndex("NbMinutesOff"));
		reservationDetails.cabin = cursor.getInt(cursor.getColumnIndex("MustSetDstAddressOnEmbarquement"));
		reservationDetails.loyaltyPoints = cursor.getInt(cursor.getColumnIndex("VoyageInfoPerceptionShowType"));
		reservationDetails.rowNumber = cursor.getInt(cursor.getColumnIndex("StartedByDriver"));
		reservationDetails.terminal = cursor.getInt(cursor.getColumnIndex("AsyncActions"));
		reservationDetails.childCount = cursor.getInt(cursor.getColumnIndex("DenyCancel"));
		reservationDetails.adultCount = cursor.getInt(cursor.getColumnIndex("DenyNoLoad"));
		reservationDetails.seatNumber = cursor.getInt(cursor.getColumnIndex("GPSLiveTimeOnAction"));
		reservationDetails.baggageCount = cursor.getInt(cursor.getColumnIndex("BillByRun"));
		reservationDetails.infantCount = cursor.getInt(cursor.getColumnIndex("AllowOrderActivity"));
		reservationDetails.classCode = cursor.getInt(cursor.getColumnIndex("AllowAddPassenger"));
		reservationDetails.fareCode = cursor.getInt(cursor.getColumnIndex("AllowAddStop"));

		return reservation;
	}

	/**
	 * Context wrapper; the returned object holds copied values, so it stays usable after the
	 * connection is closed.
	 */
	public static Voyage getReservation(String reservationUid, Context context) {

		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getReadableDatabase();
			return findReservation(reservationUid, database);

		} finally {

			if (database != null) {
				database.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}

		}

	}

	/**
	 * Returns null when no row has the UID; when several rows share it, only the first one the
	 * query returns is read.
	 */
	public static Voyage findReservation(String reservationUid, SQLiteDatabase database) {

		Cursor cursor = null;

		try {

			cursor = database.rawQuery("select * from Reservation where [UID] = ? ", new String[] { reservationUid });

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				return readReservation(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	public static Voyage getNextReservation(Context context) {

		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getReadableDatabase();
			return findNextReservation(database);

		} finally {

			if (database != null) {
				database.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}

		}

	}

	/**
	 * Picks the earliest-starting reservation that is not completed, whose End is later than the
	 * current minute, and whose MobileStatus is not 3. The ? < [End] test compares text, so times
	 * sort correctly only when End is stored in the same format that DateUtils.formatCompactMinute
	 * produces.
	 */
	public static Voyage findNextReservation(SQLiteDatabase database) {

		Cursor cursor = null;

		try {
			String sql = "select * from Reservation where [IsCompleted] = 0 and ? < [End] and [MobileStatus] <> 3 order by [Start] asc Limit 1";
			cursor = database.rawQuery(sql, new String[] { DateUtils.formatCompactMinute(new Date()) });

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				return readReservation(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;

	}

	public static Voyage getReservationAfter(Date dateTimeFormat, Context context) {

		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getReadableDatabase();
			return findReservationAfter(dateTimeFormat, database);

		} finally {

			if (database != null) {
				database.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}

		}

	}

	/**
	 * Applies the same selection as findNextReservation but measures against the given moment
	 * instead of now, so passing the current time yields the same row. Returns null when nothing
	 * qualifies.
	 */
	public static Voyage findReservationAfter(Date dateTimeFormat, SQLiteDatabase database) {

		Cursor cursor = null;

		try {

			cursor = database.rawQuery("select * from Reservation where  ? < [End] and [IsCompleted] = 0 and [MobileStatus] <> 3 order by [Start] asc Limit 1", new String[] { DateUtils.formatCompactMinute(dateTimeFormat) });

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				return readReservation(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	public static String getStartTime(String reservationUid, Context context) {
		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getReadableDatabase();
			return findStartTime(reservationUid, database);

		} finally {

			if (database != null) {
				database.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}

		}
	}

	/**
	 * Returns an empty string, not null, when the UID is not found, so callers cannot tell a
	 * missing row from an empty Start value.
	 */
	public static String findStartTime(String reservationUid, SQLiteDatabase database) {

		Cursor cursor = null;

		try {

			cursor = database.rawQuery("select [Start] from Reservation where [UID] = ? ", new String[] { reservationUid });

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				// Column 0 is Start, the only column selected.
				return cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return "";

	}

	public static Leg getLastVoyage(String reservationUid, Context context) {
		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {
			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getReadableDatabase();
			return findLastVoyage(reservationUid, database);
		} finally {
			if (database != null) {
				database.close();
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}
		}
	}

	/**
	 * Sorting by ArriveTime descending with Limit 1 yields the leg that arrives last; the result
	 * is null when the reservation has no legs.
	 */
	public static Leg findLastVoyage(String reservationUid, SQLiteDatabase database) {

		Cursor cursor = null;

		try {
			String sql = String.format("select * from [%s] where [ReservationUID]=? order by [ArriveTime] desc Limit 1", "Voyage");
			cursor = database.rawQuery(sql, new String[] { reservationUid });
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				return VoyageTable.readVoyage(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;

	}

	/**
	 * Returns the UIDs of reservations whose start (first 8 characters) is
	 * before the given date.
	 */
	public static ArrayList<String> getUidsStartedBefore(String date, SQLiteDatabase database) {

		ArrayList<String> reservationUids = new ArrayList<String>();

		Cursor cursor = null;

		try {

			// Only the first 8 characters of Start are compared, and as text, so the date argument
			// must use the same leading form. Rows whose prefix equals the date are not returned,
			// only those strictly before it.
			cursor = database.rawQuery("select [UID] from Reservation where substr([Start],1,8) < ? ", new String[] { date });

			// Returns the empty list, never null, when nothing matches; the finally block still
			// closes the cursor.
			if (cursor == null || cursor.getCount() == 0) {
				return reservationUids;
			}

			cursor.moveToFirst();

			do {
				reservationUids.add(cursor.getString(0));
			} while (cursor.moveToNext());

			return reservationUids;

		} finally {

			if (cursor != null) {
				cursor.close();
			}

		}

	}

	/**
	 * Collects the UID of every reservation on the given roadmap and returns an empty list, never
	 * null, when there is none.
	 */
	public static ArrayList<String> getUidsByRoadmap(String routeCode, SQLiteDatabase database) {

		ArrayList<String> reservationUids = new ArrayList<String>();

		Cursor cursor = null;

		try {
			String query = String.format("select [UID] from [%s] where [RoadmapUID] = ?", "Reservation");
			cursor = database.rawQuery(query, new String[] { routeCode });

			if (cursor == null || cursor.getCount() == 0) {
				return reservationUids;
			}

			cursor.moveToFirst();

			do {
				reservationUids.add(cursor.getString(0));

			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return reservationUids;
	}

	/**
	 * Context wrapper around countActiveDriverReservations; the long comes straight from
	 * DatabaseUtils.queryNumEntries.
	 */
	public static long getActiveDriverCount(Context context) {

		SQLiteOpenHelper databaseHelper = null;
		SQLiteDatabase database = null;

		try {

			databaseHelper = new DatabaseHelper(context);
			database = databaseHelper.getReadableDatabase();
			return countActiveDriverReservations(database);
		} finally {

			if (database != null) {
				database.close();
			}

			if (databaseHelper != null) {
				databaseHelper.close();
			}

		}

	}

}
