/*
 * Keeps a per-driver log of on/off status changes in the OfflineHistory table and tracks which
 * rows have been sent with a Sync flag. Each operation comes in two forms: a Context overload that
 * opens a DatabaseHelper, delegates, and closes database and helper in finally, and an
 * SQLiteDatabase overload that callers can use on an already-open database. Reads go through
 * readHistoryList or readFirstHistory, which map the MandataireUID, DriverUID, Date, Status and
 * Sync columns into HistoryEntry objects. insertHistory only adds a row when it differs from the
 * driver's newest row. markHistorySynced later flags rows by their Date text.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.core.DateUtils;

import com.pelterix.common.types.HistoryEntry;

import java.util.ArrayList;
import java.util.Date;

public final class OfflineHistoryDao {

    /**
     * Returns null for a null or empty cursor and otherwise maps only the first row. Column
     * indexes are looked up by name, so the column order of "select *" does not matter.
     */
    private static HistoryEntry readFirstHistory(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        cursor.moveToFirst();
        int mandatIdx = cursor.getColumnIndex("MandataireUID");
        int driverIdx = cursor.getColumnIndex("DriverUID");
        int dateIdx = cursor.getColumnIndex("Date");
        int statusIdx = cursor.getColumnIndex("Status");
        int syncIdx = cursor.getColumnIndex("Sync");
        return new HistoryEntry(
                cursor.getString(mandatIdx),
                cursor.getString(driverIdx),
                cursor.getString(dateIdx),
                cursor.getInt(statusIdx),
                cursor.getInt(syncIdx));
    }

    /**
     * Returns an empty list, not null, when there are no rows. The query methods use null only to
     * signal an exception, so callers can tell "nothing found" from "query failed".
     */
    private static ArrayList<HistoryEntry> readHistoryList(Cursor cursor) {
        ArrayList<HistoryEntry> list = new ArrayList<HistoryEntry>();
        if (cursor == null || cursor.getCount() == 0) {
            return list;
        }
        cursor.moveToFirst();
        int mandatIdx = cursor.getColumnIndex("MandataireUID");
        int driverIdx = cursor.getColumnIndex("DriverUID");
        int dateIdx = cursor.getColumnIndex("Date");
        int statusIdx = cursor.getColumnIndex("Status");
        int syncIdx = cursor.getColumnIndex("Sync");
        // A do-while is correct here because moveToFirst has already positioned the cursor on a
        // row, which the count check guarantees exists.
        do {
            list.add(new HistoryEntry(
                    cursor.getString(mandatIdx),
                    cursor.getString(driverIdx),
                    cursor.getString(dateIdx),
                    cursor.getInt(statusIdx),
                    cursor.getInt(syncIdx)));
        } while (cursor.moveToNext());
        return list;
    }

    public static ArrayList<HistoryEntry> getHistoryForDriver(String driverUID, Context context) {
        ArrayList<HistoryEntry> result = null;
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            result = queryHistoryForDriver(driverUID, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return result;
    }

    public static ArrayList<HistoryEntry> queryHistoryForDriver(String driverUID, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Newest first, so the first element is the driver's most recent status change.
            String sql = String.format("select * from [%s] where [DriverUID]=? order by [Date] desc", "OfflineHistory");
            cursor = db.rawQuery(sql, new String[]{driverUID});
            ArrayList<HistoryEntry> list = readHistoryList(cursor);
            return list;
        } catch (Exception e) {
            Log.e("DriverApp", null, e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static ArrayList<HistoryEntry> getUnsyncedHistory(int limit, Context context) {
        ArrayList<HistoryEntry> result = null;
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            result = queryUnsyncedHistory(limit, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return result;
    }

    /**
     * Rows whose Sync is NULL or any value other than 1 count as unsent. Oldest first, so a
     * limited batch always takes the earliest pending rows.
     */
    public static ArrayList<HistoryEntry> queryUnsyncedHistory(int limit, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("select * from [%s] where [Sync] is null or [Sync] <> 1 order by [Date] asc", "OfflineHistory");
            // A limit of zero or less means no cap. For example, limit 50 appends " Limit 50", and
            // limit 0 returns every unsent row.
            if (limit > 0) {
                sql = sql + " Limit " + limit;
            }
            cursor = db.rawQuery(sql, null);
            ArrayList<HistoryEntry> list = readHistoryList(cursor);
            return list;
        } catch (Exception e) {
            Log.e("DriverApp", null, e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Used by insertHistory to fetch the driver's single newest row for the change check. A query
     * failure returns null, which insertHistory treats the same as no history and so inserts.
     */
    private static HistoryEntry queryLatestHistory(String driverUID, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("select * from [%s] where [DriverUID]=? order by [Date] desc Limit 1", "OfflineHistory");
            cursor = db.rawQuery(sql, new String[]{driverUID});
            HistoryEntry entry = readFirstHistory(cursor);
            return entry;
        } catch (Exception e) {
            Log.e("DriverApp", null, e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void saveHistory(Date date, boolean status, String mandatUID, String driverUID, Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            insertHistory(date, status, mandatUID, driverUID, db);
        } catch (Exception e) {
            Log.e("DriverApp", null, e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Silently ignores calls with a null or empty mandatUID. A true status is stored as 1 and
     * false as 0.
     */
    public static void insertHistory(Date date, boolean status, String mandatUID, String driverUID, SQLiteDatabase db) {
        try {
            if (mandatUID == null || mandatUID.length() == 0) {
                return;
            }
            int statusValue = status ? 1 : 0;
            // Only record a change: skip when the driver's latest entry already has this status
            HistoryEntry latest = queryLatestHistory(driverUID, db);
            if (latest != null && latest.count == statusValue) {
                return;
            }
            ContentValues values = new ContentValues();
            // The Date is stored at second resolution. updateSyncFlags matches rows on this exact
            // text, so the format here and the strings passed there must agree.
            values.put("Date", DateUtils.formatCompactSecond(date));
            values.put("Status", statusValue);
            values.put("DriverUID", driverUID);
            values.put("MandataireUID", mandatUID);
            // Sync is left unset; queryUnsyncedHistory matches both NULL and values other than 1.
            db.insert("OfflineHistory", null, values);
        } catch (Exception e) {
            Log.e("DriverApp", null, e);
        }
    }

    public static void markHistorySynced(String[] dateUIDs, Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            updateSyncFlags(dateUIDs, db);
        } catch (Exception e) {
            Log.e("DriverApp", null, e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Every row whose Date equals a given string is flagged, whichever driver it belongs to.
     * Updates run one by one with no transaction, so an exception stops the loop and keeps the
     * rows already flagged. A null array throws inside the try and is only logged.
     */
    public static void updateSyncFlags(String[] dateUIDs, SQLiteDatabase db) {
        try {
            for (int i = 0; i < dateUIDs.length; i++) {
                ContentValues values = new ContentValues();
                values.put("Sync", 1);
                db.update("OfflineHistory", values, "[Date]=?", new String[]{dateUIDs[i]});
            }
        } catch (Exception e) {
            Log.e("DriverApp", null, e);
        }
    }
}
