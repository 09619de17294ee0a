package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.core.DateUtils;

import com.pelterix.common.types.DatedEntry;

import java.util.Calendar;

public final class ReservationLastActionDao {

    /**
     * Deletes all data from the ReservationLastAction table dated before yesterday,
     * leaving only the records of yesterday onwards in persistent storage
     * @param db DB handle to the SQLite local database
     */
    public static void deleteOldLastActions(final SQLiteDatabase db) {
        final String table = "ReservationLastAction";
        final String whereClause = "[Date] < ?";

        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        final String date = DateUtils.formatCompactDay(calendar.getTime());

        final String[] whereArgs = new String[]{
            date
        };

        db.delete(table, whereClause, whereArgs);
    }

    /** Converts a row of the ReservationLastAction table in an entry object
     * @param cursor Data cursor pointed to a row of the ReservationLastAction table
     * @return Entry item with the data found in the cursor data row
     */
    private static DatedEntry readLastAction(final Cursor cursor) {
        //Reservation ID
        final String id = cursor.getString(cursor.getColumnIndex("ReservationUID"));

        //Trip ID referenced by the last action
        final String label = cursor.getString(cursor.getColumnIndex("TripUID"));

        //Reservation date
        final String dateString = cursor.getString(cursor.getColumnIndex("Date"));

        //Last action date
        final String lastDateString = cursor.getString(cursor.getColumnIndex("ActionDate"));

        return new DatedEntry(id, label, dateString, lastDateString);
    }

    /** Opens a DB handle to the SQLite local database, looks into the ReservationLastAction table,
     * and returns a DatedEntry with the cached last action info for the specified reservation.
     * If no such entry can be found, this method returns null
     * @param reservationUID Reservation UID to look into the DB for the last action
     * @param date Date of the reservation used to filter the data
     * @param context Android application context
     * @return Entry object with the rows for the specified reservation; may be null
     */
    public static DatedEntry loadLastAction(final String reservationUID,
                                            final String date,
                                            final Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            //Initialize the helpers to open a handle to the local SQLiteDB
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();

            //Reads the last action from the DB and returns it
            return queryLastAction(reservationUID, date, db);
        } finally {
            //Close the DB and release all the resources
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Looks into the ReservationLastAction table and returns a DatedEntry with the cached last action info
     * for the specified reservation. If no such entry can be found, this method returns null
     * @param reservationUID Reservation UID to look into the DB for the last action
     * @param date Date of the reservation used to filter the data
     * @param db DB handle to the SQLite local database
     * @return Entry object with the rows for the specified reservation; may be null
     */
    public static DatedEntry queryLastAction(String reservationUID,
                                             String date,
                                             SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            final String sql = String.format(
                "select * from [%s] where [ReservationUID]=? and [Date]=? Limit 1",
                "ReservationLastAction");
            final String[] selectionArgs = new String[]{
                reservationUID,
                date
            };

            //Reads the specified row from the DB
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }

            //Converts the cursor item into a DatedEntry object
            cursor.moveToFirst();
            return readLastAction(cursor);
        }
        catch (final Exception e) {
            return null;
        } finally {
            //Close the cursor
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The method checks if an entry with the reservation and date exists in the
     * ReservationLastAction. In case the record already exists, it updates the record with
     * the information passed, otherwise, it adds a new record to the database.
     * @param entry Entry object referencing the last action of a reservation stored in the local DB
     * @param db DB handle to the SQLite local database
     */
    public static void saveLastAction(DatedEntry entry, SQLiteDatabase db) {
        //Checks if a record for the same reservation and date has been cached already in the DB
        final long matches = DatabaseUtils.queryNumEntries(
            db,
            "ReservationLastAction",
            "[ReservationUID]=? and [Date]=?",
            new String[] { entry.getId(), entry.getCode() }
        );

        //If no rows are found, inserts a new row to the ReservationLastAction table
        if (matches == 0) {
            final String sql = String.format(
                "insert into [%s] ([ReservationUID], [TripUID], [Date], [ActionDate]) " +
                    "values (?, ? , ?, ?)",
                "ReservationLastAction");

            SQLiteStatement stmt = null;

            try {
                //Compile the insert SQL statement and execute it
                stmt = db.compileStatement(sql);
                stmt.bindString(1, entry.getId());
                stmt.bindString(2, entry.getLabel());
                stmt.bindString(3, entry.getCode());
                stmt.bindString(4, entry.getDateString());

                stmt.execute();
            } finally {
                //Release the compiled statement resources
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
        else{
            //Maps the ContentValue object with the values of the last action record
            final ContentValues values = new ContentValues();
            values.put("TripUID", entry.getLabel());
            values.put("ActionDate", entry.getDateString());

            final String table = "ReservationLastAction";
            final String whereClause = "[ReservationUID]=? and [Date]=?";
            final String[] whereArgs = new String[] { entry.getId(), entry.getCode() };

            //Update the last action record in the ReservationLastAction table
            db.update(table, values, whereClause, whereArgs);
        }
    }
}
