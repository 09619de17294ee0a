/*
 * Stores queued TaskRecord actions in the OfflineAction table and moves them between status
 * values. Each operation has two forms. A Context overload opens a DatabaseHelper, runs the
 * SQLiteDatabase overload and closes both. The SQLiteDatabase overload works on a connection the
 * caller owns. Rows are written through toValues and read back through readActions, which turn
 * empty text into NULL and the Location text into a LocationFix. markFailedBefore moves old status
 * 0 rows to status 10, resetFailedActions returns them to 0, deleteFailedActions removes them, and
 * getPendingActions reads status 0 rows oldest first.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelterix.common.types.LocationFix;
import com.pelterix.common.types.TaskRecord;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

public final class OfflineActionDb {
    /**
     * Opens its own connection and delegates. The finally block closes the database and then the
     * helper even when the update throws. If getWritableDatabase throws, db stays null and only
     * the helper is closed.
     */
    public static void resetFailedActions(Context context)
    {
        SQLiteDatabase db = null;
        DatabaseHelper helper = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            resetFailedActions(db);
        }finally {
            if (db!= null)
                db.close();
            if (helper != null)
                helper.close();
        }

    }

    // Moves actions with status 10 back to status 0.
    public static void resetFailedActions(SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();
        cv.put("Status", 0);
        db.update("OfflineAction",cv, "[Status]=?", new String[]{String.valueOf(10)});
    }


    /**
     * Same open, delegate and close sequence as resetFailedActions(Context).
     */
    public static void deleteFailedActions(Context context)
    {
        SQLiteDatabase db = null;
        DatabaseHelper helper = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            deleteFailedActions(db);
        }finally {
            if (db!= null)
                db.close();
            if (helper != null)
                helper.close();
        }

    }

    /**
     * Removes every status 10 row, the status that markFailedBefore assigns. Nothing is moved back
     * first, so call resetFailedActions before this if those rows should be retried instead.
     */
    public static void deleteFailedActions(SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();
        db.delete("OfflineAction","[Status]=?", new String[]{String.valueOf(10)});
    }

    /**
     * Maps each cursor row to a TaskRecord, starting from the first row whatever the cursor
     * position was. Returns null, not an empty list, when the cursor is null or empty. Column
     * indexes are looked up once by name, so the query must select all eight columns. NULL Scope,
     * ObjectID and Data become null fields.
     */
    private static ArrayList<TaskRecord> readActions(Cursor reader) {
        ArrayList<TaskRecord> data = null;
        if (reader != null && reader.getCount() > 0) {
            reader.moveToFirst();
            data = new ArrayList<TaskRecord>();
            int dateOrdinal = reader.getColumnIndex("Date");
            int driverOrdinal = reader.getColumnIndex("DriverUID");
            int scopeOrdinal = reader.getColumnIndex("Scope");
            int idOrdinal = reader.getColumnIndex("ID");
            int objectIdOrdinal = reader.getColumnIndex("ObjectID");
            int dataOrdinal = reader.getColumnIndex("Data");
            int locationOrdinal = reader.getColumnIndex("Location");
            int statusOrdinal = reader.getColumnIndex("Status");
            do {
                TaskRecord action = new TaskRecord();
                action.date = reader.getString(dateOrdinal);
                action.driverUid = reader.getString(driverOrdinal);
                action.scope = reader.isNull(scopeOrdinal) ? null : reader.getString(scopeOrdinal);
                action.id = reader.getInt(idOrdinal);
                action.objectId = reader.isNull(objectIdOrdinal) ? null : reader.getString(objectIdOrdinal);
                action.data = reader.isNull(dataOrdinal) ? null : reader.getString(dataOrdinal);
                String location = reader.isNull(locationOrdinal) ? null : reader.getString(locationOrdinal);
                // The Location column holds the text written by LocationFix.toJson in toValues,
                // and Gson parses it back into a new LocationFix.
                if (location != null)
                    action.location = new Gson().fromJson(location, LocationFix.class);
                else
                    action.location = null;
                action.status = reader.getInt(statusOrdinal);
                data.add(action);
            } while (reader.moveToNext());

        }

        return data;
    }

    /**
     * Reads every row regardless of status, in table order. An empty table and any exception
     * during the query or mapping both yield null, and the cursor is closed in either case.
     */
    public static ArrayList<TaskRecord> getAllActions(SQLiteDatabase db) {
        Cursor reader = null;
        try {
            reader = db
                    .rawQuery(String.format("select * from [%s]", "OfflineAction"),
                            null);
            if (reader != null && reader.getCount() != 0) {
                return readActions(reader);
            }
        } catch (Exception e) {
        } finally {
            if (reader != null)
                reader.close();
        }
        return null;
    }

    /**
     * The list is fully built from the cursor before the finally block closes the database and
     * helper, so the returned records stay usable afterwards.
     */
    public static ArrayList<TaskRecord> getPendingActions(int maxAction, Context context) {
        SQLiteDatabase db = null;
        DatabaseHelper helper = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            return getPendingActions(maxAction, db);

        } finally {
            if (db != null)
                db.close();
            if (helper != null)
                helper.close();
        }
    }

    public static ArrayList<TaskRecord> getPendingActions(int maxAction, SQLiteDatabase db) {
        Cursor reader = null;
        try {
            // Locale.US keeps the %d for the limit in ASCII digits whatever the device locale. For
            // maxAction 5 the query is select * from [OfflineAction] where [Status] = ? order by
            // [Date] asc Limit 5, with ? bound to 0, so the five earliest-dated status 0 rows come
            // back. SQLite treats a negative limit as no limit.
            reader = db
                    .rawQuery(String.format(Locale.US, "select * from [%s] where [%s] = ? " +
                                    " order by [%s] asc Limit %d",
                            "OfflineAction",
                            "Status",
                            "Date",
                            maxAction),
                            new String[]{String.valueOf(0)});
            // Empty results and exceptions both return null, so callers must check for null rather
            // than for an empty list.
            if (reader != null && reader.getCount() != 0) {
                return readActions(reader);
            }
        } catch (Exception e) {
        } finally {
            if (reader != null)
                reader.close();
        }
        return null;
    }


    /**
     * The count covers every status other than 1, so status 10 rows are included along with status
     * 0 rows.
     */
    public static long countPending(Context context) {
        SQLiteDatabase db = null;
        DatabaseHelper helper = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            return countPendingActions(db);

        } finally {
            if (db != null)
                db.close();
            if (helper != null)
                helper.close();
        }
    }

    // Counts actions whose status is not 1.
    public static long countPendingActions(SQLiteDatabase db) {
        // queryNumEntries runs a count query with this where clause, so an empty table gives 0.
        return DatabaseUtils.queryNumEntries(db,"OfflineAction", "[Status] <> ?",
                new String[]{String.valueOf(1)});
    }


    public static void insertAction(TaskRecord action, Context context) {
        SQLiteDatabase db = null;
        DatabaseHelper helper = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            insertAction(action, db);
        }finally {
            if (db!= null)
                db.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * A null action is ignored. Otherwise one row is inserted on the caller's connection, and the
     * row id returned by insert, -1 on failure, is not used.
     */
    public static void insertAction(TaskRecord action, SQLiteDatabase db) {

        if (action == null)
            return;
        db.insert("OfflineAction", null, toValues(action));
    }

    /**
     * Inserts one row per action in list order, with no transaction of its own. Each insert
     * therefore commits separately unless the caller has begun a transaction. A null or empty list
     * does nothing.
     */
    public static void insertActions(ArrayList<TaskRecord> actions, SQLiteDatabase db) {
        if (actions == null || actions.size() == 0)
            return;
        for (int i = 0; i < actions.size(); i++) {
            db.insert("OfflineAction", null, toValues(actions.get(i)));
        }
    }

    /**
     * Builds the column values for one OfflineAction row. Empty or null Scope, ObjectID and Data
     * are stored as NULL, so an empty string comes back through readActions as null. Date,
     * DriverUID, ID and Status are stored as given.
     */
    private static ContentValues toValues(TaskRecord action) {
        ContentValues values = new ContentValues();
        values.put("Date", action.date);
        values.put("DriverUID", action.driverUid);
        if (!TextUtils.isEmpty(action.scope))
            values.put("Scope", action.scope);
        else
            values.putNull("Scope");
        values.put("ID", action.id);
        if (!TextUtils.isEmpty(action.objectId))
            values.put("ObjectID", action.objectId);
        else
            values.putNull("ObjectID");
        if (!TextUtils.isEmpty(action.data))
            values.put("Data", action.data);
        else
            values.putNull("Data");
        if (action.location != null)
            values.put("Location", action.location.toJson());
        else
            values.putNull("Location");
        values.put("Status", action.status);
        return values;
    }

    /**
     * Same open, delegate and close sequence as resetFailedActions(Context), on a writable
     * connection.
     */
    public static void markFailedBefore(String date, Context context)
    {
        SQLiteDatabase db = null;
        DatabaseHelper helper = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            markFailedBefore(date, db);
        }finally {
            if (db!= null)
                db.close();
            if (helper != null)
                helper.close();
        }

    }

    // Sets status 10 on actions with status 0 dated on or before the given date.
    public static void markFailedBefore(String date, SQLiteDatabase db)
    {

        ContentValues cv = new ContentValues();
        cv.put("Status", 10);
        // Only rows still at status 0 change, so rows already at 10 or any other status keep their
        // status. The date argument is bound as a string and compared by SQLite with each stored
        // Date value.
        db.update("OfflineAction",cv, "[Date]<=? and [Status]=?",
                new String[]{date, String.valueOf(0)});

    }

}
