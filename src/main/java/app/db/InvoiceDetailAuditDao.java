/*
 * Records and reads per-invoice audit rows in the InvoiceDetailAudit table, carrying each row as a
 * Document whose fields are reused for audit columns. Writes come from Product items through
 * insertAudits or insertAudit, stamped with the current time and an operation string.
 * insertAuditRecords writes back Documents read by readAudits using the same column-to-field
 * mapping. Each Context overload opens a SevDatabaseHelper, runs the matching SQLiteDatabase
 * overload, then closes the database and the helper in finally. Queries return an empty list when
 * no rows match and null when the query throws.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import app.core.DateUtils;

import com.pelterix.common.sev.types.Document;
import com.pelterix.common.sev.types.Product;

import java.util.ArrayList;
import java.util.Date;

public final class InvoiceDetailAuditDao {
    public static void deleteAuditsByInvoiceId(int invoiceId, Context context) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            dbHelper = new SevDatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
            deleteAuditsByInvoiceId(invoiceId, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    public static void deleteAuditsByInvoiceId(int invoiceId, SQLiteDatabase db) {
        String whereClause = "[InvoiceID]=?";
        // The int ID is passed as a bound string argument, e.g. 42 becomes "42", rather than being
        // spliced into the SQL.
        String[] whereArgs = {"" + invoiceId};
        db.delete("InvoiceDetailAudit", whereClause, whereArgs);
    }

    public static void deleteAuditsByInvoiceIds(ArrayList<Integer> invoiceIds, SQLiteDatabase db) {
        // The IN list is built by joining the integers with commas, so [3, 7] gives [InvoiceID] in
        // (3,7); since the values are Integers, no bind arguments are needed.
        String whereClause = "[InvoiceID] in (" + TextUtils.join(",", invoiceIds) + ")";
        db.delete("InvoiceDetailAudit", whereClause, new String[0]);
    }

    /**
     * Column-to-field mapping: Date to title, InvoiceID to count, ID to sequence, ParentID to
     * year, Operation to owner, TemplateCode to recipient, Description to reference, ExtraData to
     * status, Quantity to subtotal, Total to tax, TaxScopeCode to notes, AutoInserted to kind;
     * insertAuditRecords writes the same mapping back, so the two round-trip.
     */
    public static ArrayList<Document> readAudits(Cursor cursor) {
        ArrayList<Document> audits = new ArrayList<>();
        if (cursor == null || cursor.getCount() == 0) {
            return audits;
        }

        // Column indexes are looked up once on the first row and reused for every row in the loop.
        cursor.moveToFirst();
        int dateIndex = cursor.getColumnIndex("Date");
        int invoiceIdIndex = cursor.getColumnIndex("InvoiceID");
        int idIndex = cursor.getColumnIndex("ID");
        int parentIdIndex = cursor.getColumnIndex("ParentID");
        int operationIndex = cursor.getColumnIndex("Operation");
        int templateCodeIndex = cursor.getColumnIndex("TemplateCode");
        int descriptionIndex = cursor.getColumnIndex("Description");
        int extraDataIndex = cursor.getColumnIndex("ExtraData");
        int quantityIndex = cursor.getColumnIndex("Quantity");
        int totalIndex = cursor.getColumnIndex("Total");
        int taxScopeCodeIndex = cursor.getColumnIndex("TaxScopeCode");
        int autoInsertedIndex = cursor.getColumnIndex("AutoInserted");

        do {
            Document audit = new Document();
            audit.title = cursor.getString(dateIndex);
            audit.count = cursor.getInt(invoiceIdIndex);
            audit.sequence = cursor.getInt(idIndex);
            audit.year = cursor.getInt(parentIdIndex);
            audit.owner = cursor.getString(operationIndex);
            audit.recipient = cursor.getString(templateCodeIndex);
            // Only Description and ExtraData are checked for SQL NULL so they come back as Java
            // null; the other columns are read directly.
            audit.reference = !cursor.isNull(descriptionIndex) ? cursor.getString(descriptionIndex) : null;
            audit.status = !cursor.isNull(extraDataIndex) ? cursor.getString(extraDataIndex) : null;
            audit.subtotal = cursor.getDouble(quantityIndex);
            audit.tax = cursor.getDouble(totalIndex);
            audit.notes = cursor.getString(taxScopeCodeIndex);
            // The Product-based insert methods store AutoInserted as 1 or 0, so rows written by
            // them give kind 1 or 0.
            audit.kind = cursor.getShort(autoInsertedIndex);
            audits.add(audit);
        } while (cursor.moveToNext());

        return audits;
    }

    public static ArrayList<Document> getAuditsByInvoiceId(int invoiceId, Context context) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            dbHelper = new SevDatabaseHelper(context);
            db = dbHelper.getReadableDatabase();
            // The cursor is read fully and closed inside queryAuditsByInvoiceId before the finally
            // here closes the database.
            return queryAuditsByInvoiceId(invoiceId, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    public static ArrayList<Document> queryAuditsByInvoiceId(int invoiceId, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    String.format("select * from [%s] where [InvoiceID]=?", "InvoiceDetailAudit"),
                    new String[]{"" + invoiceId}
            );
            return readAudits(cursor);
        } catch (Exception e) {
            // The failure is logged under the MainApp tag and reaches the caller only as a null
            // result, distinct from the empty list for no matches.
            Log.e("MainApp", null, e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static ArrayList<Document> queryAllAudits(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    String.format("select * from [%s]", "InvoiceDetailAudit"),
                    new String[0]
            );
            return readAudits(cursor);
        } catch (Exception e) {
            Log.e("MainApp", null, e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void saveAudits(ArrayList<Product> items, String operation, boolean autoInserted, Context context) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            dbHelper = new SevDatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
            insertAudits(items, operation, autoInserted, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    public static void insertAudits(ArrayList<Product> items, String operation, boolean autoInserted, SQLiteDatabase db) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (Product item : items) {
            ContentValues values = new ContentValues();
            // The timestamp is taken per item inside the loop, so rows inserted in one call can
            // carry different Date values if the clock moves between them.
            String dateStr = DateUtils.formatCompactMillis(new Date());
            values.put("Date", dateStr);
            // Product fields feed audit columns as follows: level to InvoiceID, id to ID,
            // remaining to ParentID, title to TemplateCode, name to Description, altName to
            // ExtraData, price to Quantity, ratio to Total, code to TaxScopeCode.
            values.put("InvoiceID", item.level);
            values.put("ID", item.id);
            values.put("ParentID", item.remaining);
            values.put("Operation", operation);
            values.put("TemplateCode", item.title);
            values.put("Description", item.name);
            values.put("ExtraData", item.altName);
            values.put("Quantity", item.price);
            values.put("Total", item.ratio);
            values.put("TaxScopeCode", item.code);
            values.put("AutoInserted", autoInserted ? 1 : 0);
            // The insert result is ignored here, so a failed row does not stop the remaining
            // items; insertAudit is the variant that reports success.
            db.insert("InvoiceDetailAudit", null, values);
        }
    }

    public static boolean insertAudit(Product item, String operation, boolean autoInserted, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        String dateStr = DateUtils.formatCompactMillis(new Date());
        values.put("Date", dateStr);
        values.put("InvoiceID", item.level);
        values.put("ID", item.id);
        values.put("ParentID", item.remaining);
        values.put("Operation", operation);
        values.put("TemplateCode", item.title);
        values.put("Description", item.name);
        // Unlike insertAudits, a null altName leaves ExtraData out of the values entirely, so the
        // column takes whatever default the table defines.
        if (item.altName != null) {
            values.put("ExtraData", item.altName);
        }
        values.put("Quantity", item.price);
        values.put("Total", item.ratio);
        values.put("TaxScopeCode", item.code);
        values.put("AutoInserted", autoInserted ? (short)1 : (short)0);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, which becomes false
        // here.
        return db.insert("InvoiceDetailAudit", null, values) != -1;
    }

    public static void insertAuditRecords(ArrayList<Document> audits, SQLiteDatabase db) {
        if (audits == null || audits.size() <= 0) {
            return;
        }
        // Values are copied from the Document as read, including its Date string, so a re-inserted
        // audit keeps its first timestamp.
        for (Document audit : audits) {
            ContentValues values = new ContentValues();
            values.put("Date", audit.title);
            values.put("InvoiceID", audit.count);
            values.put("ID", audit.sequence);
            values.put("ParentID", audit.year);
            values.put("Operation", audit.owner);
            values.put("TemplateCode", audit.recipient);
            values.put("Description", audit.reference);
            values.put("ExtraData", audit.status);
            values.put("Quantity", audit.subtotal);
            values.put("Total", audit.tax);
            values.put("TaxScopeCode", audit.notes);
            values.put("AutoInserted", audit.kind);
            db.insert("InvoiceDetailAudit", null, values);
        }
    }
}
