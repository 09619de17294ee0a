/*
 * Maps rows of the TaxRates table to and from LineItem objects, whose index, name, note and amount
 * fields carry the TaxID, StartDate, EndDate and Rate columns. Context methods open a
 * SevDatabaseHelper handle, delegate to the matching SQLiteDatabase method, and close the handle
 * and then the helper in a finally block. readCurrentRows narrows the full read of readAllRows to
 * the rates in force at the moment of the call, using the same readList mapping. Both return null
 * rather than throwing when the query or the mapping fails.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.DateUtils;

import com.pelterix.common.sev.types.LineItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * SQLite data access for the <code>TaxRates</code> table — tax-rate
 * value rows with their validity period.
 */
public final class TaxRateStore {

    /**
     * Delete every row from <code>TaxRates</code>.
     */
    public static void clearAll(Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SevDatabaseHelper(context);
            db = helper.getWritableDatabase();
            clearAllRows(db);
        } finally {
            if (db != null) db.close();
            if (helper != null) helper.close();
        }
    }

    /**
     * DELETE-all on an already-open writable database.
     */
    public static void clearAllRows(SQLiteDatabase db) {
        db.delete("TaxRates", null, null);
    }

    /**
     * An empty list is returned for a null cursor or zero rows, so an empty result differs from
     * the null that the callers return on error.
     */
    private static ArrayList<LineItem> readList(Cursor cursor) {
        ArrayList<LineItem> taxRates = new ArrayList<LineItem>();
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return taxRates;
        }

        cursor.moveToFirst();
        final int taxIDIndex = cursor.getColumnIndex("TaxID");
        final int startDateIndex = cursor.getColumnIndex("StartDate");
        final int endDateIndex = cursor.getColumnIndex("EndDate");
        final int rateIndex = cursor.getColumnIndex("Rate");

        while (!cursor.isAfterLast()) {
            final int taxID = cursor.getInt(taxIDIndex);
            final String startDate = cursor.getString(startDateIndex);
            final String endDate = cursor.getString(endDateIndex);
            // Rate is read as a double, matching the amount field that replaceAll writes into that
            // column.
            final double rate = cursor.getDouble(rateIndex);
            final LineItem taxRate = new LineItem(taxID, startDate, endDate, rate);
            taxRates.add(taxRate);
            cursor.moveToNext();
        }
        return taxRates;
    }

    /**
     * Read every row on an already-open readable database. Returns
     * {@code null} on database error.
     */
    public static ArrayList<LineItem> readAllRows(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("select * from [%s]", "TaxRates"), null);
            return readList(cursor);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Read the tax-rates whose <code>StartDate &lt;= now &lt;= EndDate</code>.
     */
    public static ArrayList<LineItem> readCurrent(Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SevDatabaseHelper(context);
            db = helper.getReadableDatabase();
            return readCurrentRows(db);
        } finally {
            if (db != null) db.close();
            if (helper != null) helper.close();
        }
    }

    /**
     * Current-rate read on an already-open readable database. Returns
     * {@code null} on database error.
     */
    public static ArrayList<LineItem> readCurrentRows(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Rates whose validity period includes the current date
            final String sqlQuery = String.format("select * from [%s] where [StartDate] <= ? and [EndDate] >= ?", "TaxRates");
            // One formatted timestamp is taken per call and bound to both placeholders, so a row
            // matches when that value lies between StartDate and EndDate, inclusive at both ends.
            // For example, a row whose EndDate equals the bound string still matches through >=.
            // The comparison is made on the stored values, so the date columns need the same
            // format as DateUtils.formatCompactSecond for it to follow time order.
            final String date = DateUtils.formatCompactSecond(new Date());
            cursor = db.rawQuery(sqlQuery, new String[]{ date, date });
            return readList(cursor);
        } catch (Exception e) {
            // Any exception, including one thrown inside readList, ends up here. Null therefore
            // means failure, while an empty list means no rate is valid right now.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replace the entire <code>TaxRates</code> table contents.
     */
    public static void replaceAll(ArrayList<LineItem> items, SQLiteDatabase db) {
        try {
            // 1) clear all items
            db.delete("TaxRates", "", null);
            if (items != null) {
                for(int i = 0; i < items.size(); i++) {
                    LineItem item = items.get(i);
                    final ContentValues values = new ContentValues();
                    // This field-to-column mapping is the inverse of the one in readList, so rows
                    // written here read back into LineItem objects with the same values. No
                    // transaction is opened, so the caller decides whether the delete and the
                    // inserts are atomic.
                    values.put("TaxID", item.index);
                    values.put("StartDate", item.name);
                    values.put("EndDate", item.note);
                    values.put("Rate", item.amount);
                    db.insert("TaxRates", null, values);
                }
            }
        } finally {
        }
    }
}
