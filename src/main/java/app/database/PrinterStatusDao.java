package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.pelterix.common.types.PrinterStatus;

import printing.StatusTypes;

import app.core.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Printer status history related queries and actions.
 */
public final class PrinterStatusDao {

    // region Read

    /**
     * Reads the printer status history.
     *
     * @param c the cursor
     * @return the list of printer status history items
     */
    private static ArrayList<PrinterStatus> readStatusHistory(Cursor c) {

        ArrayList<PrinterStatus> items = new ArrayList<>();
        // A null or empty cursor yields an empty list, never null.
        if (c == null || c.getCount() == 0) {
            return items;
        }
        c.moveToFirst();
        // Column names differ from the fields they fill: Address fills source, DriverUID fills
        // text, Sync fills attempts, Type fills reason.
        int idxDate = c.getColumnIndex("Date");
        int idxOwner = c.getColumnIndex("MandataireUID");
        int idxSource = c.getColumnIndex("Address");
        int idxText = c.getColumnIndex("DriverUID");
        int idxCode = c.getColumnIndex("Status");
        int idxAttempts = c.getColumnIndex("Sync");
        int idxReason = c.getColumnIndex("Type");
        do {
            PrinterStatus item = new PrinterStatus();
            item.date = c.getString(idxDate);
            item.owner = (!c.isNull(idxOwner)) ? c.getString(idxOwner) : null;
            item.text = c.getString(idxText);
            item.code = c.getInt(idxCode);
            item.source = (!c.isNull(idxSource)) ? c.getString(idxSource) : null;
            item.attempts = c.getInt(idxAttempts);
            // A NULL Type reads back as the UNDEFINED type name.
            item.reason = (!c.isNull(idxReason)) ? c.getString(idxReason) : StatusTypes.PrinterStatusType.UNDEFINED.name();
            items.add(item);
        } while (c.moveToNext());

        return items;
    }

    /**
     * Gets the printer status history from the sqlite database for the specified driver.
     *
     * @param driverTmsUid the driver uid
     * @param context      the application context
     * @return the list of all printer status history
     */
    public static ArrayList<PrinterStatus> getStatusHistoryForDriver(String driverTmsUid, Context context) {

        SQLiteOpenHelper database = null;
        SQLiteDatabase db = null;
        // Each call opens its own helper and closes the database before the helper.
        try {
            database = new DatabaseHelper(context);
            db = database.getReadableDatabase();
            return queryHistoryByDriver(driverTmsUid, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Queries the printer status history from the sqlite database for the specified driver.
     *
     * @param driverTmsUid the driver uid
     * @param db           the database
     * @return the list of all printer status history
     */
    public static ArrayList<PrinterStatus> queryHistoryByDriver(String driverTmsUid, SQLiteDatabase db) {

        Cursor c = null;
        try {
            c = db.rawQuery(
                    String.format("select * from [%s] where [DriverUID]=? order by [Date] desc",
                            "PrinterStatusHistory"),
                    new String[]{driverTmsUid}
            );

            // All rows are copied into the list before the finally block closes the cursor.
            return readStatusHistory(c);

        } catch (Exception e) {
            // Any error is logged and null returned, so callers must handle null as well as an
            // empty list.
            Log.e("FleetDriver", null, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Gets the printer status history not yet synchronized.
     *
     * @param maxItems the maximum number of items to get
     * @param context  the application context
     * @return the list of all unsynced printer status history
     */
    public static ArrayList<PrinterStatus> getUnsyncedHistory(int maxItems, Context context) {

        SQLiteOpenHelper database = null;
        SQLiteDatabase db = null;
        try {
            database = new DatabaseHelper(context);
            db = database.getReadableDatabase();
            return queryUnsynced(maxItems, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Queries the printer status history not yet synchronized from the sqlite database.
     *
     * @param maxItems the maximum number of items to get
     * @param db       the database
     * @return the list of all unsynced printer status history
     */
    public static ArrayList<PrinterStatus> queryUnsynced(int maxItems, SQLiteDatabase db) {

        Cursor c = null;
        try {
            // Rows with Sync NULL or not 1 count as unsynced, oldest first. maxItems of 0 or less
            // means no limit; 50 appends " Limit 50".
            String query = String.format("select * from [%s] where [Sync] is null or [Sync] <> 1 order by [Date] asc",
                    "PrinterStatusHistory");
            if (maxItems > 0) {
                query += " Limit " + maxItems;
            }
            c = db.rawQuery(query, null);

            return readStatusHistory(c);

        } catch (Exception e) {
            Log.e("FleetDriver", null, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    // endregion

    // region Insert

    /**
     * Saves the printer status to the printer status history table.
     *
     * @param date           the date of the status
     * @param code           the status code
     * @param statusText     the printer address
     * @param ownerTmsUid    the owner mandataire uid
     * @param driverTmsUid   the driver uid
     * @param reason         the printer status type
     * @param context        the application context
     */
    public static void insertHistory(Date date, int code, String statusText, String ownerTmsUid, String driverTmsUid, StatusTypes.PrinterStatusType reason, Context context) {

        SQLiteOpenHelper database = null;
        SQLiteDatabase db = null;
        try {
            database = new DatabaseHelper(context);
            db = database.getWritableDatabase();

            // insertHistoryRow catches its own errors, so this outer catch mostly sees open
            // failures.
            insertHistoryRow(date, code, statusText, ownerTmsUid, driverTmsUid, reason, db);

        } catch (Exception e) {
            Log.e("FleetDriver", null, e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Inserts the printer status in the printer status table.
     *
     * @param date           the date of the status
     * @param code           the status code
     * @param statusText     the printer address
     * @param ownerTmsUid    the owner mandataire uid
     * @param driverTmsUid   the driver uid
     * @param type           the printer status type
     * @param db             the database
     */
    public static void insertHistoryRow(Date date, int code, String statusText, String ownerTmsUid, String driverTmsUid, StatusTypes.PrinterStatusType type, SQLiteDatabase db) {

        try {
            ContentValues history = new ContentValues();
            // The formatted date is the key markSynced later matches on.
            history.put("Date", DateUtils.formatCompactSecond(date));
            history.put("Status", code);
            // Empty or null text is stored as SQL NULL, so readers get null back rather than "".
            if (!TextUtils.isEmpty(statusText)) {
                history.put("Address", statusText);
            } else {
                history.putNull("Address");
            }
            history.put("DriverUID", driverTmsUid);
            if (!TextUtils.isEmpty(ownerTmsUid)) {
                history.put("MandataireUID", ownerTmsUid);
            } else {
                history.putNull("MandataireUID");
            }
            // A null type throws here; the error is logged and no row is written. Sync is never
            // set, so new rows count as unsynced.
            history.put("Type", type.name());

            db.insert("PrinterStatusHistory", null, history);

        } catch (Exception e) {
            Log.e("FleetDriver", null, e);
        }
    }

    // endregion

    // region Update

    /**
     * Marks the specified printer status dates as synced.
     *
     * @param statusDates the dates of the statuses
     * @param context    the application context
     */
    public static void markSynced(String[] statusDates, Context context) {

        SQLiteOpenHelper database = null;
        SQLiteDatabase db = null;
        try {
            database = new DatabaseHelper(context);
            db = database.getWritableDatabase();

            updateSyncFlags(statusDates, db);

        } catch (Exception e) {
            Log.e("FleetDriver", null, e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Updates the specified printer status synced flag to true.
     *
     * @param statusDates the dates of the statuses
     * @param db          the database
     */
    public static void updateSyncFlags(String[] statusDates, SQLiteDatabase db) {

        try {
            // Rows are matched by Date text, so every row sharing that date is marked. Updates run
            // one by one with no transaction; an error partway leaves earlier rows marked.
            for (int i = 0; i < statusDates.length; i++) {
                ContentValues values = new ContentValues();
                values.put("Sync", 1);

                db.update("PrinterStatusHistory", values, "[Date]=?", new String[]{statusDates[i]});
            }
        } catch (Exception e) {
            Log.e("FleetDriver", null, e);
        }
    }

    // endregion
}
