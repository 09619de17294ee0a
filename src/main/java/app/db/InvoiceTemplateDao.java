/*
 * Maps rows of the InvoiceTemplate table to Category objects and back, and runs the filtered
 * queries the app needs on that table. Most reads come as a pair. A Context method opens a
 * SevDatabaseHelper, takes a readable database, delegates, and closes both in finally. A query
 * method takes an already open SQLiteDatabase so callers can reuse their own connection. Query
 * methods pass the cursor to readTemplate or readTemplates and close it before returning, so the
 * returned objects hold no database resources. saveTemplates replaces the whole table with a given
 * list.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.sev.types.Category;

import java.util.ArrayList;
import java.util.Locale;

public final class InvoiceTemplateDao {
    /**
     * Reads the first row only and ignores any others. Returns null for a null or empty cursor.
     * The mapping, which saveTemplates mirrors, is: ServiceID to sortOrder, RevenuAgencyID to
     * code, CanSelect to flag, PaymentIDs to description, CommerceE to visible, TriggerForPayment
     * to status, NameOnPrintedInvoice to symbol.
     */
    public static Category readTemplate(Cursor cur) {
        Category e = null;

        if (cur != null && cur.getCount() != 0) {
            cur.moveToFirst();

            e = new Category();
            e.id = cur.getInt(cur.getColumnIndex("ID"));
            e.sortOrder = cur.getInt(cur.getColumnIndex("ServiceID"));
            e.name = cur.getString(cur.getColumnIndex("Name"));
            e.code = cur.getString(cur.getColumnIndex("RevenuAgencyID"));
            e.flag = cur.getShort(cur.getColumnIndex("CanSelect"));
            {
                int index = cur.getColumnIndex("PaymentIDs");
                // PaymentIDs may be NULL in the table, so isNull is checked first and a NULL
                // becomes a Java null.
                e.description = !cur.isNull(index) ? cur.getString(index) : null;
            }
            e.visible = cur.getShort(cur.getColumnIndex("CommerceE"));
            e.status = cur.getShort(cur.getColumnIndex("TriggerForPayment"));
            {
                int index = cur.getColumnIndex("NameOnPrintedInvoice");
                e.symbol = !cur.isNull(index) ? cur.getString(index) : null;
            }
        }

        return e;
    }

    /**
     * Converts every row, in cursor order, with the same mapping as readTemplate. A null or empty
     * cursor gives an empty list, never null.
     */
    public static ArrayList<Category> readTemplates(Cursor cur) {
        ArrayList<Category> items = new ArrayList<Category>();

        if (cur != null && cur.getCount() != 0) {
            cur.moveToFirst();

            // Column indexes are resolved once here rather than on every row.
            int idIndex = cur.getColumnIndex("ID");
            int serviceIdIndex = cur.getColumnIndex("ServiceID");
            int nameIndex = cur.getColumnIndex("Name");
            int revAgencyIdIndex = cur.getColumnIndex("RevenuAgencyID");
            int canSelectIndex = cur.getColumnIndex("CanSelect");
            int paymentIdsIndex = cur.getColumnIndex("PaymentIDs");
            int commerceEIndex = cur.getColumnIndex("CommerceE");
            int triggerForPaymentIndex = cur.getColumnIndex("TriggerForPayment");
            int nameOnInvoiceIndex = cur.getColumnIndex("NameOnPrintedInvoice");

            // The do-while can read before advancing because the count check guarantees that
            // moveToFirst landed on a row. The loop ends when moveToNext returns false after the
            // last row.
            do {
                Category e = new Category();
                e.id = cur.getInt(idIndex);
                e.sortOrder = cur.getInt(serviceIdIndex);
                e.name = cur.getString(nameIndex);
                e.code = cur.getString(revAgencyIdIndex);
                e.flag = cur.getShort(canSelectIndex);
                e.description = !cur.isNull(paymentIdsIndex) ? cur.getString(paymentIdsIndex) : null;
                e.visible = cur.getShort(commerceEIndex);
                e.status = cur.getShort(triggerForPaymentIndex);
                e.symbol = !cur.isNull(nameOnInvoiceIndex) ? cur.getString(nameOnInvoiceIndex) : null;

                items.add(e);
            } while(cur.moveToNext());
        }

        return items;
    }

    /**
     * Exceptions from creating the helper or opening the database propagate to the caller. Query
     * failures instead arrive as a null result from queryTemplate.
     */
    public static Category getTemplate(int id, Context context) {
        Category result = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new SevDatabaseHelper(context);

            db = dbHelper.getReadableDatabase();

            result = queryTemplate(id, db);
        }
        finally {
            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return result;
    }

    /**
     * Returns null both when no row has this ID and when the query throws, since every exception
     * is caught. Locale.US makes %d write ASCII digits, so id 42 yields: select * from
     * [InvoiceTemplate] where [ID] = 42.
     */
    public static Category queryTemplate(int id, SQLiteDatabase db) {
        Cursor cur = null;

        try {
            String where = String.format(Locale.US, "select * from [%s] where [%s] = %d",
                    "InvoiceTemplate", "ID",
                    id);

            cur = db.rawQuery(where, null);

            return readTemplate(cur);
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    public static ArrayList<Category> getTemplatesByAgency(String agencyId, Context context) {
        ArrayList<Category> result = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new SevDatabaseHelper(context);

            db = dbHelper.getReadableDatabase();

            result = queryTemplatesByAgency(agencyId, db);
        }
        finally {
            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return result;
    }

    /**
     * Keeps only templates of the given agency that have both TriggerForPayment and CanSelect set
     * to 1. agencyId is bound as a parameter rather than formatted into the SQL. An empty list
     * means no match; null means the query threw.
     */
    public static ArrayList<Category> queryTemplatesByAgency(String agencyId, SQLiteDatabase db) {
        Cursor cur = null;

        try {
            String where = String.format("select * from [%s] where [%s]=? " +
                            "and [%s]=1 and [%s] = 1", "InvoiceTemplate",
                    "RevenuAgencyID",
                    "TriggerForPayment",
                    "CanSelect");

            cur = db.rawQuery(where, new String[] {agencyId});

            return readTemplates(cur);
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    public static ArrayList<Category> getSelectableTemplates(Context context) {
        ArrayList<Category> result = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new SevDatabaseHelper(context);

            db = dbHelper.getReadableDatabase();

            result = querySelectableTemplates(db);
        }
        finally {
            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return result;
    }

    /**
     * Filters on CanSelect = 1 only, whatever the agency or TriggerForPayment value.
     */
    public static ArrayList<Category> querySelectableTemplates(SQLiteDatabase db) {
        Cursor cur = null;

        try {
            String where = String.format("select * from [%s] where [%s] = 1",
                    "InvoiceTemplate",
                    "CanSelect");

            cur = db.rawQuery(where, null);

            return readTemplates(cur);
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    public static ArrayList<Category> getPaymentTemplates(Context context) {
        ArrayList<Category> result = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new SevDatabaseHelper(context);

            db = dbHelper.getReadableDatabase();

            result = queryPaymentTemplates(db);
        }
        finally {
            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return result;
    }

    /**
     * Joins each template to the InvoiceDetailTemplate rows whose SevTemplateID equals the
     * template ID. It keeps detail rows whose ID equals the bound fixed value and templates with
     * CanSelect = 1, and returns IT columns only. A template appears once for each detail row that
     * matches.
     */
    public static ArrayList<Category> queryPaymentTemplates(SQLiteDatabase db) {
        Cursor cur = null;

        try {
            String where = String.format("select IT.* from [%s] IT inner join [%s] " +
                        "IDT on IT.[%s] = IDT.[%s] where IDT.[%s]=? and IT.[%s]=1",
                    "InvoiceTemplate",
                    "InvoiceDetailTemplate",
                    "ID",
                    "SevTemplateID",
                    "ID",
                    "CanSelect");

            cur = db.rawQuery(where, new String[] {"107"});

            return readTemplates(cur);
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * No try or catch sits on this path, so exceptions from opening the database or counting reach
     * the caller.
     */
    public static boolean hasPaymentTemplate(Context context) {
        boolean b;

        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new SevDatabaseHelper(context);

            db = dbHelper.getReadableDatabase();

            b = countPaymentTemplates(db);
        }
        finally {
            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return b;
    }

    /**
     * Counts templates with TriggerForPayment = 1 and CanSelect = 1 across all agencies, the same
     * two flags queryTemplatesByAgency uses. Returns true when at least one such template exists.
     */
    public static boolean countPaymentTemplates(SQLiteDatabase db) {
        long count = DatabaseUtils.queryNumEntries(db, "InvoiceTemplate",
                "[" + "TriggerForPayment" + "]=1 and " +
                        "[" + "CanSelect" + "] = 1", null);

        return count > 0 ? true : false;
    }

    /**
     * Deletes every row before inserting, so the table ends up holding exactly the given items. A
     * null or empty list leaves the table empty. No transaction is opened here, so any atomicity
     * comes from the caller.
     */
    public static void saveTemplates(ArrayList<Category> items,
                                     SQLiteDatabase db) {
        db.delete("InvoiceTemplate", null, null);

        if (items == null || items.size() <= 0) {
            return;
        }

        // One ContentValues is reused for all items. Every key is set on each pass, which is why
        // the nullable columns get putNull instead of being skipped; skipping them would carry the
        // previous item's value into the next row.
        ContentValues values = new ContentValues();
        for(Category item : items) {
            values.put("ID", item.id);
            values.put("ServiceID", item.sortOrder);
            values.put("Name", item.name);
            values.put("RevenuAgencyID", item.code);
            values.put("CanSelect", item.flag);

            // Empty strings are stored as NULL, so a description of "" reads back through
            // readTemplate as null.
            if (item.description != null && !item.description.isEmpty()) {
                values.put("PaymentIDs", item.description);
            }
            else {
                values.putNull("PaymentIDs");
            }

            values.put("CommerceE", item.visible);
            values.put("TriggerForPayment", item.status);

            if (item.symbol != null && !item.symbol.isEmpty()) {
                values.put("NameOnPrintedInvoice", item.symbol);
            }
            else {
                values.putNull("NameOnPrintedInvoice");
            }

            db.insert("InvoiceTemplate", null, values);
        }
    }
}
