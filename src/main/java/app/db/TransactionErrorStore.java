/*
 * Stores failed transactions as InvoiceHeader objects in the SevTransactionError table. The id,
 * name, customerCode, customerName and date fields carry the UID, RevenuAgencyID,
 * TransactionNumber, Data and Date columns. Each Context method opens a SevDatabaseHelper handle,
 * delegates to its SQLiteDatabase counterpart, and closes the handle and then the helper in a
 * finally block. Rows are removed by UID, by agency or all at once, and read back either whole or
 * as UIDs only, in Date order. They can also be counted, and are written by replaceAll, which can
 * clear the table first.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.sev.types.InvoiceHeader;

import java.util.ArrayList;

/**
 * SQLite data access for the <code>SevTransactionError</code> table —
 * failed transactions.
 *
 * <p>Public {@link Context} wrappers open and close their own SQLite
 * handle; the {@link SQLiteDatabase} overloads work on an already-open
 * handle.</p>
 */
public final class TransactionErrorStore {

    /**
     * Delete every row from the <code>SevTransactionError</code> table.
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
        // Passing null as the where clause deletes every row.
        db.delete("SevTransactionError", null, null);
    }

    /**
     * Delete the row(s) matching the given UID.
     */
    public static void deleteByUid(String uid, Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SevDatabaseHelper(context);
            db = helper.getWritableDatabase();
            deleteByUidRow(uid, db);
        } finally {
            if (db != null) db.close();
            if (helper != null) helper.close();
        }
    }

    /**
     * DELETE-by-uid on an already-open writable database.
     */
    public static void deleteByUidRow(String uid, SQLiteDatabase db) {
        // Deletes every row with this UID, not only the first. When no row matches, the call
        // changes nothing.
        db.delete("SevTransactionError",
                "[UID]=?", new String[]{uid});
    }

    /**
     * Delete every row matching the given agency ID.
     */
    public static void deleteByAgencyId(String agencyId, SQLiteDatabase db) {
        // Unlike the other deletes, this one has no Context wrapper, so it always runs on a handle
        // the caller owns and closes.
        db.delete("SevTransactionError",
                "[RevenuAgencyID]=?", new String[]{agencyId});
    }

    /**
     * Builds each InvoiceHeader by setting its fields rather than through a constructor. It fills
     * the same five fields that replaceAll reads, so a stored row reads back with the same values.
     */
    private static ArrayList<InvoiceHeader> readList(Cursor cursor) {
        ArrayList<InvoiceHeader> invoiceHeaders = new ArrayList<InvoiceHeader>();
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return invoiceHeaders;
        }

        cursor.moveToFirst();
        final int uidIndex = cursor.getColumnIndex("UID");
        final int agencyIdIndex = cursor.getColumnIndex("RevenuAgencyID");
        final int transactionNumberIndex = cursor.getColumnIndex("TransactionNumber");
        final int dataIndex = cursor.getColumnIndex("Data");
        final int dateIndex = cursor.getColumnIndex("Date");

        while (!cursor.isAfterLast()) {
            final InvoiceHeader invoiceHeader = new InvoiceHeader();
            invoiceHeader.id = cursor.getString(uidIndex);
            invoiceHeader.name = cursor.getString(agencyIdIndex);
            invoiceHeader.customerCode = cursor.getString(transactionNumberIndex);
            invoiceHeader.customerName = cursor.getString(dataIndex);
            invoiceHeader.date = cursor.getString(dateIndex);
            invoiceHeaders.add(invoiceHeader);
            cursor.moveToNext();
        }
        return invoiceHeaders;
    }

    /**
     * Follows the same empty-cursor rule as readList: it returns an empty list, never null, when
     * there are no rows.
     */
    private static ArrayList<String> readUidList(Cursor cursor) {
        ArrayList<String> uids = new ArrayList<String>();
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return uids;
        }

        cursor.moveToFirst();
        // readUidRows selects only the UID column, so this is the only index looked up.
        final int uidIndex = cursor.getColumnIndex("UID");

        while (!cursor.isAfterLast()) {
            final String uid = cursor.getString(uidIndex);
            uids.add(uid);
            cursor.moveToNext();
        }
        return uids;
    }

    /**
     * Read every row in the <code>SevTransactionError</code> table.
     */
    public static ArrayList<InvoiceHeader> readAll(Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SevDatabaseHelper(context);
            db = helper.getReadableDatabase();
            // The list is complete before the handle closes, because readAllRows copies every row
            // and closes its cursor before returning.
            return readAllRows(db);
        } finally {
            if (db != null) db.close();
            if (helper != null) helper.close();
        }
    }

    /**
     * Read on an already-open readable database, oldest first. Returns
     * {@code null} on database error.
     */
    public static ArrayList<InvoiceHeader> readAllRows(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("select * from [%s] order by [Date] asc",
                            "SevTransactionError"), null);
            return readList(cursor);
        } catch (Exception e) {
            // Null signals a failed query or mapping, whereas an empty table gives an empty list.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Read every UID currently in the <code>SevTransactionError</code>
     * table.
     */
    public static ArrayList<String> readUids(Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SevDatabaseHelper(context);
            db = helper.getReadableDatabase();
            return readUidRows(db);
        } finally {
            if (db != null) db.close();
            if (helper != null) helper.close();
        }
    }

    /**
     * UID-read on an already-open readable database, oldest first.
     * Returns {@code null} on database error.
     */
    public static ArrayList<String> readUidRows(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("select [UID] from [%s] order by [Date] asc",
                            "SevTransactionError"), null);
            return readUidList(cursor);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Count rows in the <code>SevTransactionError</code> table.
     */
    public static long count(Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SevDatabaseHelper(context);
            db = helper.getReadableDatabase();
            return countRows(db);
        } finally {
            if (db != null) db.close();
            if (helper != null) helper.close();
        }
    }

    /**
     * Count on an already-open readable database.
     */
    public static long countRows(SQLiteDatabase db) {
        // queryNumEntries runs a COUNT over the whole table, so no rows are loaded to get the
        // number.
        return DatabaseUtils.queryNumEntries(db, "SevTransactionError");
    }

    /**
     * Write a list of failed transactions into the
     * <code>SevTransactionError</code> table. Optionally clears the
     * table first.
     */
    public static void replaceAll(ArrayList<InvoiceHeader> invoiceHeaders,
            boolean clearFirst, SQLiteDatabase db) {

        // When clearFirst is false, the new rows are added to whatever is already stored. No UID
        // check is made here, so whether a repeated UID is accepted depends on the table's schema.
        if (clearFirst) {
            db.delete("SevTransactionError", null, null);
        }

        // One ContentValues object is reused for every row. This works because each pass puts all
        // five keys again, overwriting the previous row's values before the insert.
        ContentValues contentValues = new ContentValues();
        // The list must not be null, since size() is called on it without a check, unlike the
        // replaceAll methods that test items for null.
        for (int i = 0; i < invoiceHeaders.size(); i++) {
            final InvoiceHeader invoiceHeader = invoiceHeaders.get(i);
            contentValues.put("UID", invoiceHeader.id);
            contentValues.put("RevenuAgencyID", invoiceHeader.name);
            contentValues.put("TransactionNumber", invoiceHeader.customerCode);
            contentValues.put("Data", invoiceHeader.customerName);
            // The key is written in brackets, as the queries here also quote [Date], while
            // readList looks the column up by its bare name.
            contentValues.put("[Date]", invoiceHeader.date);
            // No transaction is opened here. With clearFirst set, the delete and the inserts are
            // atomic only if the caller wraps them in one.
            db.insert("SevTransactionError", "", contentValues);
        }
    }
}
