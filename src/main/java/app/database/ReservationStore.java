/*
 * Reads and writes rows of the InfoPerceptionReservation table, one per reservation keyed by
 * ReservationUID, and maps them to and from StockItem objects field by field. Most operations come
 * in two forms. The Context overload builds a DatabaseHelper, opens a readable or writable
 * database, does the work, and closes the database and then the helper in a finally block. The
 * SQLiteDatabase overload leaves opening and closing to the caller. The one join query also reads
 * the Reservation and Voyage tables.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelterix.common.types.StockItem;

import java.util.ArrayList;
import java.util.Locale;

public class ReservationStore {

    /**
     * Opens its own readable database for this one check and closes it afterwards. When a database
     * is already open, use the SQLiteDatabase overload instead.
     */
    public static boolean hasNoPendingVoyages(String reservationId, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();

            return hasNoPendingVoyages(reservationId, db);
        }
        finally
        {
            // The database is closed before the helper that produced it. Both are null-checked
            // because the helper constructor or getReadableDatabase can throw before the variable
            // is assigned.
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    // True when no voyage of the reservation (other than type 0) is still waiting to be submitted.
    public static boolean hasNoPendingVoyages(String reservationId, SQLiteDatabase db)
    {
        Cursor crs = null;
        try
        {
            // Locale.US makes %d render with ASCII digits whatever the device locale is. Only the
            // reservation id goes in as a bound argument. A voyage whose InfoPerceptionSubmitted
            // is NULL makes the <> 1 test NULL in SQL, so that voyage is not counted.
            final String sql = String.format(Locale.US,
                    "select count(*) from [%s] R inner join [%s] V on R.[UID] = V.[ReservationUID] where R.[UID]=? and V.[InfoPerceptionType] <> %d and V.[InfoPerceptionSubmitted] <> 1",
                    "Reservation",
                    "Voyage",
                    0);

            crs = db.rawQuery(sql, new String[]{reservationId});
            // A count(*) query yields one row, so the fallback to true only covers a null or empty
            // cursor. Example: a voyage of type 3 with InfoPerceptionSubmitted 0 gives count 1, so
            // the result is false. A reservation with no voyages at all gives count 0, so the
            // result is true.
            if(crs != null && crs.getCount() != 0)
            {
                crs.moveToFirst();

                return crs.getInt(0) == 0;
            }
            return true;
        }
        finally
        {
            if(crs != null)
            {
                crs.close();
            }
        }
    }

    /**
     * Removes every row whose ReservationUID equals the identifier, passed as a bound argument.
     * Nothing happens if no row matches.
     */
    public static void deleteReservation(String identifier, SQLiteDatabase db)
    {
        String table = "InfoPerceptionReservation";
        String where = "[ReservationUID]=?";
        db.delete(table, where, new String[]{identifier});
    }

    /**
     * Builds one IN list instead of bound arguments, so each identifier is quoted by
     * sqlEscapeString, which wraps it in single quotes and doubles embedded quotes. Example:
     * ["a1", "b'2"] becomes [ReservationUID] in ('a1','b''2'). A null or empty list deletes
     * nothing. A null element becomes the text null through String.valueOf and is then quoted as
     * 'null'.
     */
    public static void deleteReservations(ArrayList<String> identifiers, SQLiteDatabase db)
    {
        if(identifiers != null && identifiers.size()>0)
        {
            ArrayList<String> quoted = new ArrayList<>();
            for(String identifier : identifiers)
            {
                quoted.add(DatabaseUtils.sqlEscapeString(String.valueOf(identifier)));
            }
            String where = String.format("[ReservationUID] in (%s)", TextUtils.join(",", quoted));
            db.delete("InfoPerceptionReservation", where, null);
        }
    }

    /**
     * Maps only the first row of the cursor to a new StockItem, or returns null for a null or
     * empty cursor. Columns are looked up by name, so the query must select all eleven of them.
     * The cursor is moved but not closed; closing it stays the caller's job.
     */
    private static StockItem readReservation(Cursor crs)
    {
        if(crs == null || crs.getCount() == 0)
        {
            return null;
        }
        crs.moveToFirst();
        int columnUID = crs.getColumnIndex("ReservationUID");
        int columnHowToPayId = crs.getColumnIndex("HowToPayId");
        int columnServerValue = crs.getColumnIndex("ServerValue");
        int columnDriverValue = crs.getColumnIndex("DriverValue");
        int columnDriverNote = crs.getColumnIndex("DriverNote");
        int columnReasonId = crs.getColumnIndex("DeviationReasonId");
        int columnDeviationNote = crs.getColumnIndex("DeviationNote");
        int columnSubmitted = crs.getColumnIndex("Submitted");
        int columnUseEstimation = crs.getColumnIndex("UseEstimation");
        int columnAllowChangeAccompPresence = crs.getColumnIndex("AllowChangeAccompPresence");
        int columnRequireSignature = crs.getColumnIndex("RequireSignature");

        // This field-to-column pairing must match the one in insertReservation, insertReservations
        // and updateReservation, or a stored item reads back with values in other fields.
        StockItem stockItem = new StockItem();
        stockItem.sku = crs.getString(columnUID);
        stockItem.quantity = crs.getInt(columnHowToPayId);
        stockItem.price = crs.getDouble(columnServerValue);
        stockItem.weight = crs.getDouble(columnDriverValue);
        stockItem.name = crs.getString(columnDriverNote);
        stockItem.category = crs.getInt(columnReasonId);
        stockItem.description = crs.getString(columnDeviationNote);
        stockItem.minStock = crs.getInt(columnSubmitted);
        stockItem.maxStock = crs.getInt(columnUseEstimation);
        stockItem.rank = crs.getInt(columnAllowChangeAccompPresence);
        stockItem.priority = crs.getShort(columnRequireSignature);
        return stockItem;
    }

    /**
     * Opens a readable database just for the lookup. Returns null when no row has this
     * ReservationUID.
     */
    public static StockItem findReservation(String identifier, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();

            return findReservation(identifier, db);
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * Selects every column so readReservation finds all the names it looks up. The cursor is
     * closed in finally only after the values have been copied into the returned StockItem.
     */
    public static StockItem findReservation(String uid, SQLiteDatabase db)
    {
        Cursor crs = null;
        try
        {
            String sql = String.format("select * from [%s] where [ReservationUID]=?",
                    "InfoPerceptionReservation");
            crs = db.rawQuery(sql, new String[]{uid});
            return readReservation(crs);
        }
        finally
        {
            if(crs != null)
            {
                crs.close();
            }
        }
    }

    /**
     * A null item is ignored. All eleven columns, including the ReservationUID key taken from sku,
     * go into a single insert.
     */
    public static void insertReservation(StockItem item, SQLiteDatabase db)
    {
        if(item == null)
        {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("ReservationUID", item.sku);
        values.put("DeviationReasonId", item.category);
        values.put("ServerValue", item.price);
        values.put("DriverValue", item.weight);
        values.put("DriverNote", item.name);
        values.put("HowToPayId", item.quantity);
        values.put("DeviationNote", item.description);
        values.put("Submitted", item.minStock);
        values.put("UseEstimation", item.maxStock);
        values.put("AllowChangeAccompPresence", item.rank);
        values.put("RequireSignature", item.priority);

        String table = "InfoPerceptionReservation";
        db.insert(table, null, values);
    }

    /**
     * One ContentValues is reused across the loop. This works only because every pass puts all
     * eleven keys again, overwriting the previous item's values. A null list is ignored and an
     * empty one inserts nothing. No transaction is opened here, so a caller wanting all-or-nothing
     * must open one around the call.
     */
    public static void insertReservations(ArrayList<StockItem> stockItems, SQLiteDatabase db)
    {
        if(stockItems == null)
        {
            return;
        }

        final ContentValues values = new ContentValues();
        for(StockItem item : stockItems)
        {
            values.put("ReservationUID", item.sku);
            values.put("DeviationReasonId", item.category);
            values.put("ServerValue", item.price);
            values.put("DriverValue", item.weight);
            values.put("DriverNote", item.name);
            values.put("HowToPayId", item.quantity);
            values.put("DeviationNote", item.description);
            values.put("Submitted", item.minStock);
            values.put("UseEstimation", item.maxStock);
            values.put("AllowChangeAccompPresence", item.rank);
            values.put("RequireSignature", item.priority);

            db.insert("InfoPerceptionReservation", null, values);
        }
    }

    /**
     * Returns false both when the row is missing and when Submitted holds anything other than 1.
     */
    public static boolean isSubmitted(String identifier, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();

            return isSubmitted(identifier, db);
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    public static boolean isSubmitted(String uid, SQLiteDatabase db)
    {
        Cursor crs = null;
        try
        {
            final String sql = String.format("select [Submitted] from [%s] where [ReservationUID]=?",
                    "InfoPerceptionReservation");

            crs = db.rawQuery(sql, new String[]{uid});
            if(crs != null && crs.getCount() != 0)
            {
                crs.moveToFirst();

                // Only the exact value 1 counts as submitted; 0, 2 or any other integer gives
                // false.
                return crs.getInt(0) == 1;
            }
            return false;
        }
        finally
        {
            if(crs != null)
            {
                crs.close();
            }
        }
    }

    /**
     * Opens a readable database for one lookup. Returns false when no row has this ReservationUID.
     */
    public static boolean isSignatureRequired(String identifier, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();

            return isSignatureRequired(identifier, db);
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    public static boolean isSignatureRequired(String uid, SQLiteDatabase db)
    {
        Cursor crs = null;
        try
        {
            final String sql = String.format("select [RequireSignature] from [%s] where [ReservationUID]=?",
                    "InfoPerceptionReservation");
            crs = db.rawQuery(sql, new String[]{uid});

            if(crs != null && crs.getCount() != 0)
            {
                crs.moveToFirst();
                // RequireSignature must be exactly 1 for true. A missing row falls through to
                // false.
                return crs.getInt(0) == 1;
            }
            return false;
        }
        finally
        {
            if(crs != null)
            {
                crs.close();
            }
        }
    }

    /**
     * Changes only UseEstimation and returns the number of rows updated, so 0 means no row had
     * that ReservationUID.
     */
    public static int setUseEstimation(String identifier, int useEstimation, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("UseEstimation", useEstimation);

            String table = "InfoPerceptionReservation";
            String where = "[ReservationUID]=?";
            return db.update(table, value, where, new String[]{identifier});
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * The item must not be null, because the SQLiteDatabase overload reads its fields without a
     * check.
     */
    public static void updateReservation(StockItem item, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
            updateReservation(item, db);
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * Writes ten columns and uses sku only in the WHERE clause, so the ReservationUID key itself
     * never changes. A sku with no matching row updates nothing, and the update count is not
     * returned.
     */
    public static void updateReservation(StockItem item, SQLiteDatabase db)
    {
        ContentValues values = new ContentValues();
        values.put("DeviationReasonId", item.category);
        values.put("ServerValue", item.price);
        values.put("DriverValue", item.weight);
        values.put("DriverNote", item.name);
        values.put("HowToPayId", item.quantity);
        values.put("DeviationNote", item.description);
        values.put("Submitted", item.minStock);
        values.put("UseEstimation", item.maxStock);
        values.put("AllowChangeAccompPresence", item.rank);
        values.put("RequireSignature", item.priority);

        String table = "InfoPerceptionReservation";
        String where = "[ReservationUID]=?";

        db.update(table, values, where, new String[]{item.sku});
    }

    /**
     * Stores the serverValue argument in the DriverValue column, next to the reason id and note.
     * The ServerValue column is not touched. Returns the number of rows changed.
     */
    public static int updateDeviation(String identifier, double serverValue, int deviationReasonId, String deviationNote, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("DeviationReasonId", deviationReasonId);
            value.put("DeviationNote", deviationNote);
            value.put("DriverValue", serverValue);

            String table = "InfoPerceptionReservation";
            String where = "[ReservationUID]=?";

            return db.update(table, value, where, new String[]{identifier});
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * Replaces only DriverNote and returns the number of rows changed. A null note is written as
     * SQL NULL.
     */
    public static int setDriverNote(String identifier, String driverNote, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("DriverNote", driverNote);

            String table = "InfoPerceptionReservation";
            String where = "[ReservationUID]=?";
            return db.update(table, value, where, new String[]{identifier});
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }
}
