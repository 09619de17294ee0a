/*
 * Keeps the Mandataire record as an Operation, including its transaction mode and last transaction
 * number. saveMandataire rewrites it as a single row, and all reads take the first row. The
 * updates have no where clause, so they touch every row. Context methods open a SevDatabaseHelper,
 * do one operation and close everything in finally. setTransactionMode uses a writable database;
 * the other Context methods use a readable one.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.sev.types.Operation;

public final class MandataireDao {
    public static void clearMandataire(SQLiteDatabase db) {
        db.delete("Mandataire", null, null);
    }

    /**
     * Reads the first row only and returns null for a null or empty cursor. The mapping, which
     * saveMandataire mirrors, is: UID to id, TransactionMode to type, LastTransactionNumber to
     * timestamp, BillingName to email, BillingAddress to city, DocAdr to zip. The last three may
     * be NULL and become Java null.
     */
    private static Operation readMandataire(Cursor cur) {
        Operation e = null;

        if (cur != null && cur.getCount() != 0) {
            cur.moveToFirst();

            e = new Operation();
            e.id = cur.getString(cur.getColumnIndex("UID"));
            e.name = cur.getString(cur.getColumnIndex("Name"));
            e.address = cur.getString(cur.getColumnIndex("Address"));
            e.phone = cur.getString(cur.getColumnIndex("Phone"));
            e.type = cur.getString(cur.getColumnIndex("TransactionMode"));
            e.timestamp = cur.getLong(cur.getColumnIndex("LastTransactionNumber"));

            {
                int index = cur.getColumnIndex("BillingName");
                e.email = !cur.isNull(index) ? cur.getString(index) : null;
            }

            {
                int index = cur.getColumnIndex("BillingAddress");
                e.city = !cur.isNull(index) ? cur.getString(index) : null;
            }

            {
                int index = cur.getColumnIndex("DocAdr");
                e.zip = !cur.isNull(index) ? cur.getString(index) : null;
            }
        }

        return e;
    }

    /**
     * Returns the named column of the first row, or null for a null or empty cursor.
     */
    private static String readString(Cursor cur, String columnName) {
        String s = null;

        if (cur != null && cur.getCount() != 0) {
            cur.moveToFirst();

            s = cur.getString(cur.getColumnIndex(columnName));
        }

        return s;
    }

    public static Operation getMandataire(Context context) {
        Operation result = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new SevDatabaseHelper(context);

            db = dbHelper.getReadableDatabase();

            result = queryMandataire(db);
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
     * Null means either an empty table or a query that threw.
     */
    public static Operation queryMandataire(SQLiteDatabase db) {
        Cursor cur = null;

        try {
            String select = String.format("select * from [%s]", "Mandataire");

            cur = db.rawQuery(select, null);

            return readMandataire(cur);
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

    public static String getMandataireUid(Context context) {
        String result = null;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new SevDatabaseHelper(context);

            db = dbHelper.getReadableDatabase();

            result = queryMandataireUid(db);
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

    public static String queryMandataireUid(SQLiteDatabase db) {
        Cursor cur = null;

        try {
            String select = String.format("select [%s] from [%s]",
                    "UID",
                    "Mandataire");

            cur = db.rawQuery(select, null);

            return readString(cur, "UID");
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
     * Draft invoices are deleted, and the stored last number is read, before the Mandataire row is
     * removed and rewritten. Returns the row ID from insert, or -1 if the insert fails.
     */
    public static long saveMandataire(Operation mandataire, SQLiteDatabase db) {
        InvoiceDao.deleteDraftInvoices(db);

        // Keep the higher of the given and the stored last transaction number
        long lastNumber = InvoiceDao.queryLastNumber(mandataire.id, db);
        // On a tie the given value is kept. For example, given 40 with 52 stored writes 52, and
        // given 60 with 52 stored writes 60.
        long newNumber = (mandataire.timestamp >= lastNumber) ? mandataire.timestamp : lastNumber;

        // Deleting every row before the single insert keeps the table at one row.
        db.delete("Mandataire", null, null);

        ContentValues values = new ContentValues();

        values.put("UID", mandataire.id);
        values.put("Name", mandataire.name);
        values.put("Address", mandataire.address);
        values.put("Phone", mandataire.phone);
        values.put("TransactionMode", mandataire.type);
        values.put("LastTransactionNumber", newNumber);

        if (mandataire.email != null) {
            values.put("BillingName", mandataire.email);
        }
        else {
            values.putNull("BillingName");
        }

        if (mandataire.city != null) {
            values.put("BillingAddress", mandataire.city);
        }
        else {
            values.putNull("BillingAddress");
        }

        if (mandataire.zip != null) {
            values.put("DocAdr", mandataire.zip);
        }
        else {
            values.putNull("DocAdr");
        }

        return db.insert("Mandataire", null, values);
    }

    /**
     * Writes the literal FOR as TransactionMode on every Mandataire row, over its own writable
     * connection.
     */
    public static void markForMode(Context context) {
        setTransactionMode("FOR", context);
    }

    /**
     * Overwrites LastTransactionNumber on every row without the comparison that saveMandataire
     * applies, so a smaller value replaces a larger one.
     */
    public static void updateLastTransactionNumber(long lastTrxNumber,
                                              SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("LastTransactionNumber", lastTrxNumber);

        db.update("Mandataire", values, null, null);
    }

    public static void markOpeMode(Context context) {
        setTransactionMode("OPE", context);
    }

    /**
     * Exceptions from opening the database or updating it propagate; the finally block still
     * closes the database and the helper.
     */
    private static void setTransactionMode(String mode, Context context) {
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new SevDatabaseHelper(context);

            db = dbHelper.getWritableDatabase();

            updateTransactionMode(mode, db);
        }
        finally {
            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Having no where clause, this writes the mode to all rows, which is the one row
     * saveMandataire leaves.
     */
    private static void updateTransactionMode(String mode, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("TransactionMode", mode);

        db.update("Mandataire", values, null, null);
    }
}
