/*
 * Keeps form commands in the FormCommand table and maps each row to a TicketRequest whose field
 * names differ from the column names. Each operation has two overloads. The Context overload opens
 * a DatabaseHelper, runs the SQLiteDatabase overload, and closes both in finally. The
 * SQLiteDatabase overload leaves the connection to its caller. Commands are inserted with no
 * ExecutionDate, picked oldest-first by getFirstToProcess while unexecuted and unexpired, and
 * removed by deleteExpired once executed or past expiry.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.core.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelterix.common.types.TicketRequest;

import java.util.Date;

public final class FormCommandTable {

    /**
     * Opens its own connection for one delete and closes db, then the helper, in finally, so both
     * are released even if the delete throws.
     */
    public static void deleteCommandByUid(String commandUid, Context context) {
        DatabaseHelper databaseHelper = null;
        SQLiteDatabase db = null;
        try {
            databaseHelper = new DatabaseHelper(context);
            db = databaseHelper.getWritableDatabase();
            deleteCommandByUid(commandUid, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * Removes every row whose CommandUID equals the argument; no matching row is not an error.
     */
    public static void deleteCommandByUid(String commandUid, SQLiteDatabase db) {
        db.delete("FormCommand", "[CommandUID]=?", new String[]{commandUid});
    }

    /**
     * Expiry is compared as text against the current minute from DateUtils.formatCompactMinute, so
     * stored ExpirationDate values must use that same format for the order to hold. A row also
     * goes when ExecutionDate holds any non-empty text. The cutoff is strict, while
     * getFirstToProcess accepts ExpirationDate equal to now, so a command expiring in the current
     * minute stays selectable until the next one.
     */
    public static void deleteExpired(SQLiteDatabase db) {
        db.delete("FormCommand", "[ExpirationDate] < ? " +
                        " or ([ExecutionDate] <> '' and [ExecutionDate] is not null)",
                new String[]{DateUtils.formatCompactMinute(new Date())});
        //Removes expired and commands already executed.
    }

    /**
     * Reads the row the cursor already points at without moving it. Columns land in differently
     * named fields, for instance CommandUID in title and ExpirationDate in category, mirroring
     * insertCommand.
     */
    private static TicketRequest readCommand(Cursor cursor) {
        TicketRequest command = new TicketRequest();
        command.name = cursor.getString(cursor.getColumnIndex("Action"));
        command.date = cursor.getString(cursor.getColumnIndex("CreationDate"));
        command.note = cursor.getString(cursor.getColumnIndex("ExecutionDate"));
        command.title = cursor.getString(cursor.getColumnIndex("CommandUID"));
        command.category = cursor.getString(cursor.getColumnIndex("ExpirationDate"));
        command.reference = cursor.getString(cursor.getColumnIndex("NotificationUID"));
        command.city = cursor.getString(cursor.getColumnIndex("DriverUID"));
        return command;
    }

    public static long countCommands(Context context) {
        DatabaseHelper databaseHelper = null;
        SQLiteDatabase db = null;
        try {
            databaseHelper = new DatabaseHelper(context);
            db = databaseHelper.getReadableDatabase();
            return countCommands(db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * Counts all rows with no filter, so executed or expired commands not yet cleared by
     * deleteExpired are included.
     */
    public static long countCommands(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, "FormCommand", null, null);
    }

    public static TicketRequest getFirstToProcess(Context context) {
        DatabaseHelper databaseHelper = null;
        SQLiteDatabase db = null;
        try {
            databaseHelper = new DatabaseHelper(context);
            db = databaseHelper.getReadableDatabase();
            return getFirstToProcess(db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * Returns the oldest pending command: ExecutionDate empty or NULL and ExpirationDate at or
     * after the current minute, ordered by CreationDate with limit 1. Null means either no such
     * row or a failure; a failure is recorded in Crashlytics and logged. The cursor is closed in
     * finally on every path.
     */
    public static TicketRequest getFirstToProcess(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String query = String.format(
                    "select * from [%s] where ([ExecutionDate] = '' or [ExecutionDate] is null) and [ExpirationDate] >= ? order by [CreationDate] asc limit 1",
                    "FormCommand");
            cursor = db.rawQuery(query, new String[]{
                    DateUtils.formatCompactMinute(new Date())}
            );

            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return readCommand(cursor);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("DriverApp", "FormCommandTbl.getFirstToProcess : " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void insertCommand(TicketRequest command, Context context) {
        DatabaseHelper databaseHelper = null;
        SQLiteDatabase db = null;
        try {
            databaseHelper = new DatabaseHelper(context);
            db = databaseHelper.getWritableDatabase();
            insertCommand(command, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * ExecutionDate is written as NULL so the new row counts as pending for getFirstToProcess. Any
     * exception, for instance from a null command, is logged and not rethrown.
     */
    public static void insertCommand(TicketRequest command, SQLiteDatabase db) {
        try {
            ContentValues commandValues = new ContentValues();
            commandValues.put("Action", command.name);
            commandValues.put("CommandUID", command.title);
            commandValues.put("CreationDate", command.date);
            commandValues.putNull("ExecutionDate");
            commandValues.put("DriverUID", command.city);
            commandValues.put("ExpirationDate", command.category);
            commandValues.put("NotificationUID", command.reference);
            db.insert("FormCommand", null, commandValues);
        } catch (Exception e) {
            Log.e("DriverApp", e.getMessage());
        }
    }

}
