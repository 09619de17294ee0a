/*
 * Reads and writes rows of the UserReport table, one row per agency ID and year, and maps each row
 * to a Slot. The optional DateRange2 header holds the LastTrx columns, and it is present only when
 * LastTrxTotalAfterTax is not null. The Context overloads open a SevDatabaseHelper, delegate to
 * the SQLiteDatabase overload of the same name and close both in finally. The insert methods join
 * a transaction the caller already has open, or else run in their own. Every delete path also
 * removes the matching rows through UserReportTaxStore.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelterix.common.sev.types.DateRange2;
import com.pelterix.common.sev.types.Slot;

import java.util.ArrayList;

public final class UserReportDao {

    /**
     * The two deletes run outside any transaction opened here, so they are atomic only if the
     * caller wraps them in one.
     */
    public static void deleteAll(SQLiteDatabase db) {
        db.delete("UserReport", null, null);
        UserReportTaxStore.clearAll(db);
    }

    /**
     * The year is bound as text through string concatenation, so 2023 is passed as "2023".
     */
    public static void deleteByAgencyAndYear(String agencyName, int year, SQLiteDatabase db) {
        db.delete("UserReport",
                "[RevenuAgencyID]=? and [Year]=?",
                new String[]{agencyName, "" + year});
        UserReportTaxStore.deleteByAgencyAndYear(agencyName, year, db);
    }

    public static void deleteByAgency(String agencyId, SQLiteDatabase db) {
        db.delete("UserReport",
                "[RevenuAgencyID]=?",
                new String[]{agencyId});
        UserReportTaxStore.deleteByAgencyId(agencyId, db);
    }

    /**
     * Maps only the first row and returns null when the cursor is null or empty. The caller keeps
     * ownership of the cursor and closes it.
     */
    private static Slot readAgencyRevenue(Cursor c) {
        Slot rev = null;
        if (c == null || c.getCount() == 0) return null;
        c.moveToFirst();
        rev = new Slot(c.getString(c.getColumnIndex("RevenuAgencyID")));

        rev.rows = c.getInt(c.getColumnIndex("TotalTransactions"));
        rev.cols = c.getInt(c.getColumnIndex("SalesTotalTransactions"));
        rev.weight = c.getDouble(c.getColumnIndex("AmountBeforeTax"));
        rev.ratio = c.getDouble(c.getColumnIndex("AmountAfterTax"));
        rev.mode = c.getInt(c.getColumnIndex("Year"));

        rev.header = new DateRange2();
        // The null check keys only on LastTrxTotalAfterTax. If that column is null, the other
        // LastTrx columns are ignored even when they hold values.
        if (c.isNull(c.getColumnIndex("LastTrxTotalAfterTax"))) {
            rev.header = null;
        } else {
            rev.header = new DateRange2();
            rev.header.label = c.getString(c.getColumnIndex("LastTrxDisplayNumber"));
            rev.header.notes = c.getString(c.getColumnIndex("LastTrxFormImpression"));
            rev.header.reference = c.getString(c.getColumnIndex("LastTrxEmail"));
            rev.header.endDate = c.getString(c.getColumnIndex("LastTrxSubmitDate"));
            rev.header.comment = c.getString(c.getColumnIndex("LastTrxPsiTransactionID"));
            rev.header.startDate = c.getString(c.getColumnIndex("LastTrxPsiDate"));
            rev.header.amount = c.getDouble(c.getColumnIndex("LastTrxTotalAfterTax"));
        }
        return rev;
    }

    /**
     * Column indices are looked up once, outside the loop. An empty or null cursor gives an empty
     * list, not null.
     */
    private static ArrayList<Slot> readAllAgencyRevenues(Cursor c) {
        ArrayList<Slot> al = new ArrayList<Slot>();
        if (c == null || c.getCount() == 0) return al;
        c.moveToFirst();
        int col = c.getColumnIndex("RevenuAgencyID");
        int col2 = c.getColumnIndex("TotalTransactions");
        int col3 = c.getColumnIndex("SalesTotalTransactions");
        int col4 = c.getColumnIndex("AmountBeforeTax");
        int col5 = c.getColumnIndex("AmountAfterTax");
        int col6 = c.getColumnIndex("Year");
        int col7 = c.getColumnIndex("LastTrxDisplayNumber");
        int col8 = c.getColumnIndex("LastTrxFormImpression");
        int col9 = c.getColumnIndex("LastTrxEmail");
        int col10 = c.getColumnIndex("LastTrxSubmitDate");
        int col11 = c.getColumnIndex("LastTrxPsiTransactionID");
        int col12 = c.getColumnIndex("LastTrxPsiDate");
        int col13 = c.getColumnIndex("LastTrxTotalAfterTax");

        // A do-while fits here because moveToFirst already placed the cursor on a row, and the
        // count was checked to be above zero.
        do {
            Slot rev = new Slot(c.getString(col));
            rev.rows = c.getInt(col2);
            rev.cols = c.getInt(col3);
            rev.weight = c.getDouble(col4);
            rev.ratio = c.getDouble(col5);
            rev.mode = c.getInt(col6);
            if (c.isNull(col13)) {
                rev.header = null;
            } else {
                rev.header = new DateRange2();
                rev.header.label = c.getString(col7);
                rev.header.notes = c.getString(col8);
                rev.header.reference = c.getString(col9);
                rev.header.endDate = c.getString(col10);
                rev.header.comment = c.getString(col11);
                rev.header.startDate = c.getString(col12);
                rev.header.amount = c.getDouble(col13);
            }
            al.add(rev);
        } while (c.moveToNext());
        return al;
    }

    /**
     * The Slot is fully built from the cursor before the finally block closes the database, so the
     * result stays usable after the connection is gone.
     */
    public static Slot getAgencyRevenue(String agencyName, int year, Context ctx) {
        SevDatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new SevDatabaseHelper(ctx);
            db = dbHelper.getReadableDatabase();
            return queryAgencyRevenue(agencyName, year, db);
        } finally {
            if (db != null) db.close();
            if (dbHelper != null) dbHelper.close();
        }
    }


    /**
     * Returns null both when no row matches and when the query throws, because the exception is
     * logged and swallowed. Callers cannot tell the two cases apart. The table name is formatted
     * in, while the agency and year are bound as arguments.
     */
    public static Slot queryAgencyRevenue(String agencyName, int year, SQLiteDatabase db) {
        Cursor c = null;
        try {
            String sql = String.format("select * from [%s] where [RevenuAgencyID]=? and [Year]=?", "UserReport");
            c = db.rawQuery(sql, new String[]{agencyName, "" + year});
            return readAgencyRevenue(c);
        } catch (Exception e) {
            Log.e("ReportLog", null, e);
            return null;
        } finally {
            // The cursor is closed only after readAgencyRevenue has copied every value out of it.
            if (c != null) c.close();
        }
    }

    /**
     * Returns an empty list when the table has no rows and null when the query throws, so callers
     * must handle both.
     */
    public static ArrayList<Slot> queryAllAgencyRevenues(SQLiteDatabase db) {
        Cursor c = null;
        try {
            String sql = String.format("select * from [%s]", "UserReport");
            c = db.rawQuery(sql, null);
            return readAllAgencyRevenues(c);
        } catch (Exception e) {
            Log.e("ReportLog", null, e);
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * A writable database is needed here because the delegate may update or insert.
     */
    public static void addTransactions(String agencyName, int year, int addTrx, Context ctx) {
        SevDatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new SevDatabaseHelper(ctx);
            db = dbHelper.getWritableDatabase();
            addTransactions(agencyName, year, addTrx, db);
        } finally {
            if (db != null) db.close();
            if (dbHelper != null) dbHelper.close();
        }
    }

    /**
     * Does a read-modify-write on TotalTransactions. If the stored value is 5 and addTrx is 3, the
     * row is updated to 8, and the other columns are left unchanged. There is no transaction of
     * its own here, so the read and the write are isolated only if the caller holds one.
     * Exceptions are logged and not rethrown.
     */
    public static void addTransactions(String agencyName, int year, int addTrx, SQLiteDatabase db) {
        try {
            // Query
            Slot rev = queryAgencyRevenue(agencyName, year, db);
            if (rev != null) {
                ContentValues values = new ContentValues();
                // The update uses the same agency and year filter as the lookup, so it touches
                // exactly the row or rows the query matched.
                values.put("TotalTransactions", rev.rows + addTrx);
                db.update("UserReport", values,
                        "[RevenuAgencyID]=? and [Year]=?",
                        new String[]{agencyName, "" + year});
            } else {
                // This is the first record for this agency and year: amounts and sales count start
                // at zero, there is no last-transaction header, and the added count becomes the
                // total.
                rev = new Slot(agencyName);
                rev.ratio = 0;
                rev.weight = 0;
                rev.header = null;
                rev.cols = 0;
                rev.rows = addTrx;
                rev.mode = year;
                // Insert
                insertAgencyRevenue(rev, false, db);
            }
        } catch (Exception e) {
            Log.e("ReportLog", null, e);
        }
    }

    /**
     * When the database is already in a transaction, transStarted is true. In that case this
     * method neither marks success nor ends the transaction, and the caller decides whether to
     * commit. When a header is absent, each LastTrx column is written as an explicit null, so
     * readers map the row back to a null header.
     */
    public static void insertAgencyRevenue(Slot rev, boolean deletePrevious,
                                           SQLiteDatabase db) {
        boolean transStarted = false;
        try {
            if (db.inTransaction()) {
                transStarted = true;
            } else {
                db.beginTransaction();
            }
            ContentValues values = new ContentValues();
            values.put("RevenuAgencyID", rev.name);
            values.put("TotalTransactions", rev.rows);
            values.put("SalesTotalTransactions", rev.cols);
            values.put("AmountBeforeTax", rev.weight);
            values.put("AmountAfterTax", rev.ratio);
            values.put("Year", rev.mode);
            if (rev.header != null) {
                values.put("LastTrxDisplayNumber", rev.header.label);
                values.put("LastTrxFormImpression", rev.header.notes);
                values.put("LastTrxEmail", rev.header.reference);
                values.put("LastTrxSubmitDate", rev.header.endDate);
                values.put("LastTrxPsiTransactionID", rev.header.comment);
                values.put("LastTrxPsiDate", rev.header.startDate);
                values.put("LastTrxTotalAfterTax", rev.header.amount);
            } else {
                values.put("LastTrxDisplayNumber", (String) null);
                values.put("LastTrxFormImpression", (String) null);
                values.put("LastTrxEmail", (String) null);
                values.put("LastTrxSubmitDate", (String) null);
                values.put("LastTrxPsiTransactionID", (String) null);
                values.put("LastTrxPsiDate", (String) null);
                values.put("LastTrxTotalAfterTax", (Double) null);
            }
            // The delete runs inside the same transaction as the insert. If an exception is thrown
            // before setTransactionSuccessful, the delete rolls back too, provided this method
            // owns the transaction.
            if (deletePrevious) {
                deleteByAgencyAndYear(rev.name, rev.mode, db);
                UserReportTaxStore.deleteByAgencyAndYear(rev.name, rev.mode, db);
            }
            db.insert("UserReport", null, values);
            if (!transStarted) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (!transStarted) db.endTransaction();
        }
    }


    /**
     * Each element is mapped exactly as in insertAgencyRevenue. An empty list commits a
     * transaction that makes no changes.
     */
    public static void insertAgencyRevenues(ArrayList<Slot> revenues, boolean deleteAllBeforeInsert, SQLiteDatabase db) {
        boolean transStarted = false;
        try {
            if (db.inTransaction()) {
                transStarted = true;
            } else {
                db.beginTransaction();
            }
            for (int i = 0; i < revenues.size(); i++) {
                Slot rev = revenues.get(i);
                ContentValues values = new ContentValues();
                values.put("RevenuAgencyID", rev.name);
                values.put("TotalTransactions", rev.rows);
                values.put("SalesTotalTransactions", rev.cols);
                values.put("AmountBeforeTax", rev.weight);
                values.put("AmountAfterTax", rev.ratio);
                values.put("Year", rev.mode);
                if (rev.header != null) {
                    values.put("LastTrxDisplayNumber", rev.header.label);
                    values.put("LastTrxFormImpression", rev.header.notes);
                    values.put("LastTrxEmail", rev.header.reference);
                    values.put("LastTrxSubmitDate", rev.header.endDate);
                    values.put("LastTrxPsiTransactionID", rev.header.comment);
                    values.put("LastTrxPsiDate", rev.header.startDate);
                    values.put("LastTrxTotalAfterTax", rev.header.amount);
                } else {
                    values.put("LastTrxDisplayNumber", (String) null);
                    values.put("LastTrxFormImpression", (String) null);
                    values.put("LastTrxEmail", (String) null);
                    values.put("LastTrxSubmitDate", (String) null);
                    values.put("LastTrxPsiTransactionID", (String) null);
                    values.put("LastTrxPsiDate", (String) null);
                    values.put("LastTrxTotalAfterTax", (Double) null);
                }
                // The delete runs per element, just before that element's insert. If two elements
                // share an agency and year, the flag true leaves only the later row. The flag
                // false keeps both rows.
                if (deleteAllBeforeInsert) {
                    deleteByAgencyAndYear(rev.name, rev.mode, db);
                    UserReportTaxStore.deleteByAgencyAndYear(rev.name, rev.mode, db);
                }
                db.insert("UserReport", null, values);
            }
            // Commits only when this method opened the transaction itself. Inside a caller's
            // transaction, it leaves the commit to the caller.
            if (!transStarted) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (!transStarted) db.endTransaction();
        }
    }

    /**
     * The delete and the inserts run in one transaction, so they commit or roll back together.
     * Unlike deleteAll, this leaves UserReportTaxStore untouched.
     */
    public static void replaceAllAgencyRevenues(ArrayList<Slot> revenues, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete("UserReport", null, null);
            // Because the transaction opened above is active, insertAgencyRevenues sees
            // inTransaction as true and leaves beginning and ending it to this method.
            insertAgencyRevenues(revenues, false, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
