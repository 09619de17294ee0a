/*
 * Loads, counts and replaces the rows of the DriverCancelReason table, and maps each row to a
 * TimeWindow holding a code, two names and the Before, After, Booked and Position values. The two
 * readers each open their own DatabaseHelper, run a query, and close the cursor, database and
 * helper themselves, both on success and when the query throws. The writer works on a database the
 * caller already holds. It either joins the caller's open transaction or runs its own, so the wipe
 * and the re-inserts are committed together.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.pelterix.common.types.TimeWindow;

import java.util.ArrayList;

public final class CancelReasonDao
{
    /**
     * Copies the cursor's current row into a new TimeWindow. The caller must already have
     * positioned the cursor on a row, and each column is looked up by name on every call.
     */
    private static TimeWindow readReason(final Cursor cursor) {
        final TimeWindow timeWindow = new TimeWindow();
        timeWindow.code = cursor.getInt(cursor.getColumnIndex("Code"));
        timeWindow.nameFr = cursor.getString(cursor.getColumnIndex("NameFr"));
        timeWindow.nameEn = cursor.getString(cursor.getColumnIndex("NameEn"));
        timeWindow.before = cursor.getInt(cursor.getColumnIndex("Before"));
        timeWindow.after = cursor.getInt(cursor.getColumnIndex("After"));
        timeWindow.booked = cursor.getInt(cursor.getColumnIndex("Booked"));
        timeWindow.position = cursor.getInt(cursor.getColumnIndex("Position"));
        return timeWindow;
    }
    
    /**
     * Returns every cancel reason ordered by Position ascending. When the table has no rows it
     * returns null, not an empty array, because the array is only created once rows are found.
     */
    public static TimeWindow[] getCancelReasons(final Context context) {
        Cursor cursor = null;
        SQLiteOpenHelper sqLiteOpenHelper = null;
        SQLiteDatabase sqLiteDatabase = null;
        TimeWindow[] array = null;
        try {
            sqLiteOpenHelper = new DatabaseHelper(context);
            sqLiteDatabase = sqLiteOpenHelper.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery("select * from DriverCancelReason order by [Position] asc", null);
            // The array is sized from getCount, so it has exactly one slot per row, and n stays in
            // range because the do/while visits each row once.
            if (cursor != null && cursor.getCount() != 0) {
                array = new TimeWindow[cursor.getCount()];
                cursor.moveToFirst();
                int n = 0;
                do {
                    array[n] = readReason(cursor);
                    ++n;
                } while (cursor.moveToNext());
            }
        }
        catch (Throwable t) {
            // On any failure, whatever was opened is closed in reverse order of opening, and the
            // original throwable is then rethrown unchanged.
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
            throw t;
        }
        if (cursor != null) {
            cursor.close();
        }
        sqLiteDatabase.close();
        sqLiteOpenHelper.close();
        return array;
    }
    
    /**
     * Returns the row count of DriverCancelReason through DatabaseUtils.queryNumEntries, using the
     * same open-and-close pattern as getCancelReasons.
     */
    public static long countCancelReasons(final Context context) {
        long queryNumEntries;
        SQLiteDatabase sqLiteDatabase = null;
        SQLiteOpenHelper sqLiteOpenHelper = null;
        try {
            sqLiteOpenHelper = new DatabaseHelper(context);
            sqLiteDatabase = sqLiteOpenHelper.getReadableDatabase();
            queryNumEntries = DatabaseUtils.queryNumEntries(sqLiteDatabase, "DriverCancelReason");
        }
        catch (Throwable t) {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
            throw t;
        }
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
        sqLiteOpenHelper.close();
        return queryNumEntries;
    }
    
    /**
     * Empties DriverCancelReason and then inserts the list's entries in list order, so the table
     * ends up holding exactly the given list.
     */
    public static void replaceCancelReasons(final ArrayList<TimeWindow> list, final SQLiteDatabase sqLiteDatabase) {
        boolean inTransaction = false;
        SQLiteStatement compileStatement = null;
        try {
            // If a transaction is already open, this method neither commits nor ends it and leaves
            // the outcome to the caller. Otherwise it owns the whole transaction.
            inTransaction = sqLiteDatabase.inTransaction();
            if (!inTransaction) {
                sqLiteDatabase.beginTransaction();
            }
            sqLiteDatabase.delete("DriverCancelReason", null, null);
            // One compiled statement is reused for every entry, and all seven parameters are
            // rebound on each pass, so no value carries over from the previous row.
            compileStatement = sqLiteDatabase.compileStatement("insert into DriverCancelReason ([Code], [NameFr], [NameEn], [Before], [After], [Booked], [Position]) values (?, ?, ?, ?, ?, ?, ?)");
            for (final TimeWindow timeWindow : list) {
                compileStatement.bindLong(1, timeWindow.code);
                // bindString rejects null, so every TimeWindow needs a non-null nameFr and nameEn.
                compileStatement.bindString(2, timeWindow.nameFr);
                compileStatement.bindString(3, timeWindow.nameEn);
                compileStatement.bindLong(4, timeWindow.before);
                compileStatement.bindLong(5, timeWindow.after);
                compileStatement.bindLong(6, timeWindow.booked);
                compileStatement.bindLong(7, timeWindow.position);
                compileStatement.execute();
            }
            if (!inTransaction) {
                sqLiteDatabase.setTransactionSuccessful();
            }
        }
        finally {
            if (compileStatement != null) {
                compileStatement.close();
            }
            // When this method owns the transaction and an exception skipped
            // setTransactionSuccessful, endTransaction rolls it back, which undoes the delete
            // together with any partial inserts.
            if (!inTransaction) {
                sqLiteDatabase.endTransaction();
            }
        }
    }
}
