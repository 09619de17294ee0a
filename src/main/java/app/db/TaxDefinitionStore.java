/*
 * Maps rows of the TaxDefinition table to and from InvoiceLine objects. The lineNumber,
 * productCode, quantity and description fields carry the TaxID, Label, Order and Reference
 * columns. Context methods build a SevDatabaseHelper, open a handle, delegate to the
 * SQLiteDatabase method with the same purpose, and close the handle and then the helper in a
 * finally block. The SQLiteDatabase methods leave opening, closing and any transaction to the
 * caller. Reads go through readList, which turns a cursor into a fully built list before the
 * cursor is closed.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.sev.types.InvoiceLine;

import java.util.ArrayList;

/**
 * SQLite data access for the <code>TaxDefinition</code> table — tax
 * ID to label definitions.
 */
public final class TaxDefinitionStore {

    /**
     * Delete every row from <code>TaxDefinition</code>.
     */
    public static void clearAll(Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SevDatabaseHelper(context);
            // A writable handle is needed because clearAllRows issues a DELETE. The handle is
            // closed before the helper in the finally block, even when the delete throws.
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
        db.delete("TaxDefinition", "", null);
    }

    /**
     * Returns an empty list, not null, for a null or empty cursor, so callers can tell an empty
     * table apart from the null that readAllRows returns on error.
     */
    private static ArrayList<InvoiceLine> readList(Cursor cursor) {
        ArrayList<InvoiceLine> taxDefinitions = new ArrayList<InvoiceLine>();
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return taxDefinitions;
        }

        cursor.moveToFirst();
        // Column indexes are looked up once, before the loop. If a column is absent its index is
        // -1 and the getter throws, which readAllRows turns into a null result.
        final int taxIdIndex = cursor.getColumnIndex("TaxID");
        final int labelIndex = cursor.getColumnIndex("Label");
        final int orderIndex = cursor.getColumnIndex("Order");
        final int referenceIndex = cursor.getColumnIndex("Reference");

        while (!cursor.isAfterLast()) {
            final int taxId = cursor.getInt(taxIdIndex);
            final String label = cursor.getString(labelIndex);
            final int order = cursor.getInt(orderIndex);
            final String reference = cursor.getString(referenceIndex);
            final InvoiceLine taxDefinition = new InvoiceLine(taxId, label, order, reference);
            taxDefinitions.add(taxDefinition);
            cursor.moveToNext();
        }
        return taxDefinitions;
    }

    /**
     * Read every row in <code>TaxDefinition</code>.
     */
    public static ArrayList<InvoiceLine> readAll(Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SevDatabaseHelper(context);
            db = helper.getReadableDatabase();
            // Returning after the finally block closes the handle works because readAllRows has
            // already copied every row into objects and closed its cursor.
            return readAllRows(db);
        } finally {
            if (db != null) db.close();
            if (helper != null) helper.close();
        }
    }

    /**
     * Read on an already-open readable database, sorted by
     * {@code Order}. Returns {@code null} on database error.
     */
    public static ArrayList<InvoiceLine> readAllRows(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("select * from [%s] order by [Order] asc",
                            "TaxDefinition"), null);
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
     * Replace the entire <code>TaxDefinition</code> table
     * contents.
     */
    public static void replaceAll(ArrayList<InvoiceLine> items, SQLiteDatabase db) {
        try {
            // 1) clear all items
            db.delete("TaxDefinition", "", null);
            if (items != null) {
                for(int i = 0; i < items.size(); i++) {
                    InvoiceLine item = items.get(i);
                    final ContentValues values = new ContentValues();
                    values.put("TaxID", item.lineNumber);
                    values.put("Label", item.productCode);
                    // Order is an SQL keyword, so the column key is written in brackets here,
                    // while readList looks the result column up by its bare name.
                    values.put("[Order]", item.quantity);
                    values.put("Reference", item.description);
                    db.insert("TaxDefinition", null, values);
                }
            }
        } finally {
        }
    }
}
