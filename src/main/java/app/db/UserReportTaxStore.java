package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelterix.common.sev.types.Rate;

import java.util.ArrayList;

/**
 * SQLite data access for the <code>UserReportTax</code> table —
 * tax amounts scoped by <code>(RevenuAgencyID, Year)</code>.
 */
public final class UserReportTaxStore {

    /**
     * DELETE-all on an already-open writable database.
     */
    public static void clearAll(SQLiteDatabase db) {
        db.delete("UserReportTax", null, null);
    }

    /**
     * Delete the row(s) matching <code>(agencyId, year)</code> on an
     * already-open writable database.
     */
    public static void deleteByAgencyAndYear(String agencyId, int year, SQLiteDatabase db) {
        // The year is bound as its decimal text, so 42 becomes "42".
        db.delete("UserReportTax", "[RevenuAgencyID]=? and [Year]=?",
                new String[]{agencyId, year + ""});
    }

    /**
     * Delete every row matching the given agency ID.
     */
    public static void deleteByAgencyId(String agencyId, SQLiteDatabase db) {
        db.delete("UserReportTax", "[RevenuAgencyID]=?",
                new String[]{agencyId});
    }

    private static ArrayList<Rate> readList(Cursor cursor) {
        ArrayList<Rate> ranges = new ArrayList<Rate>();
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return ranges;
        }

        cursor.moveToFirst();
        final int agencyIDIndex = cursor.getColumnIndex("RevenuAgencyID");
        final int yearIndex = cursor.getColumnIndex("Year");
        final int taxIDIndex = cursor.getColumnIndex("TaxID");
        final int amountIndex = cursor.getColumnIndex("Amount");

        while (!cursor.isAfterLast()) {
            final String agencyID = cursor.getString(agencyIDIndex);
            // Year and TaxID are read as ints, Amount as a double.
            final int year = cursor.getInt(yearIndex);
            final int taxID = cursor.getInt(taxIDIndex);
            final double amount = cursor.getDouble(amountIndex);
            final Rate range = new Rate(agencyID, year, taxID, amount);
            ranges.add(range);
            cursor.moveToNext();
        }
        return ranges;
    }

    /**
     * Read every row in <code>UserReportTax</code>. Logs and returns
     * {@code null} on database error.
     */
    public static ArrayList<Rate> readAll(SQLiteDatabase readableDb) {
        Cursor cursor = null;
        try {
            cursor = readableDb.rawQuery(String.format("select * from [%s]",
                            "UserReportTax"), null);
            return readList(cursor);
        } catch (Exception e) {
            // Only this reader logs the exception, with a null message, before returning null.
            Log.e("TaxApp", null, e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Read the rows for a specific <code>(agencyId, year)</code>.
     */
    public static ArrayList<Rate> readByAgencyAndYear(String agencyId, int year, Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SevDatabaseHelper(context);
            db = helper.getReadableDatabase();
            return readByAgencyAndYearRows(agencyId, year, db);
        } finally {
            if (db != null) db.close();
            if (helper != null) helper.close();
        }
    }

    /**
     * Read on an already-open readable database. Returns
     * {@code null} on database error.
     */
    public static ArrayList<Rate> readByAgencyAndYearRows(String agencyId, int year, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("select * from [%s] where [RevenuAgencyID]=? and [Year]=?",
                            "UserReportTax"), new String[]{agencyId, year + ""});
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
     * Insert a list of rows into <code>UserReportTax</code>. Joins the
     * caller's transaction if one is open, otherwise runs in its own.
     */
    public static void insertAll(ArrayList<Rate> ranges, SQLiteDatabase db) {
        // When true, a caller's transaction is open; this method then neither marks success nor
        // ends it, so the caller's commit or rollback covers these inserts.
        boolean innerTx = false;
        try {
            if (db.inTransaction()) {
                innerTx = true;
            } else {
                // Opened only when no outer transaction exists; this method must then end it in
                // the finally block.
                db.beginTransaction();
            }
            // A null or empty list still commits an empty transaction of its own.
            if ((ranges != null) && (ranges.size() > 0)) {
                for(int i = 0; i < ranges.size(); i++) {
                    Rate range = ranges.get(i);

                    // save new item
                    final ContentValues values = new ContentValues();
                    // Mapping is name to RevenuAgencyID, count to Year, index to TaxID, value to
                    // Amount, mirroring readList.
                    values.put("RevenuAgencyID", range.name);
                    values.put("Year", range.count);
                    values.put("TaxID", range.index);
                    values.put("Amount", range.value);
                    db.insert("UserReportTax", null, values);
                }
            }
            if (!innerTx) {
                // Reached only if nothing above threw; an unmarked transaction is rolled back by
                // endTransaction.
                db.setTransactionSuccessful();
            }
        }
        finally {
            // Ends only the transaction this method began; an outer one is left to the caller.
            if (!innerTx) {
                db.endTransaction();
            }
        }
    }

    /**
     * Replace the entire <code>UserReportTax</code> table contents.
     */
    public static void replaceAll(ArrayList<Rate> ranges, SQLiteDatabase db) {
        // The delete and the inserts run in one transaction, so they commit or roll back together.
        db.beginTransaction();
        try {
            db.delete("UserReportTax", null, null);
            insertAll(ranges, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
