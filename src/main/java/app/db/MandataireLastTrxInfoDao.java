/*
 * Tracks the last transaction number and signature for each revenue agency ID in
 * MandataireLastTrxInfo, mapped to Token objects. The Token field token holds RevenuAgencyID,
 * expiresAt holds LastTransactionNumber, and userId holds LastTransactionSignature. Rows can be
 * replaced wholesale, merged against InvoiceDao's last submitted invoice so that a lower number
 * does not replace it, or updated column by column with an insert when no row exists. Only the
 * signature lookup has a Context wrapper; the other methods take an open database.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Token;

import java.util.ArrayList;

public final class MandataireLastTrxInfoDao {
    public static void clearLastTrxInfo(SQLiteDatabase db) {
        db.delete("MandataireLastTrxInfo", null, null);
    }

    /**
     * A null or empty cursor gives an empty list, and a NULL signature stays null in userId.
     */
    private static ArrayList<Token> readLastTrxInfos(Cursor cur) {
        ArrayList<Token> items = new ArrayList<Token>();

        if (cur != null && cur.getCount() != 0) {
            cur.moveToFirst();

            int revAgencyIDIndex = cur.getColumnIndex("RevenuAgencyID");
            int lastTransactionSignatureIndex = cur.getColumnIndex("LastTransactionSignature");
            int lastTransactionNumberIndex = cur.getColumnIndex("LastTransactionNumber");

            do {
                Token e = new Token();
                e.token = cur.getString(revAgencyIDIndex);
                e.expiresAt = cur.getLong(lastTransactionNumberIndex);
                e.userId = !cur.isNull(lastTransactionSignatureIndex) ? cur.getString(lastTransactionSignatureIndex) : null;

                items.add(e);
            } while(cur.moveToNext());
        }

        return items;
    }

    /**
     * Null means the query threw; an empty list means the table has no rows.
     */
    public static ArrayList<Token> queryLastTrxInfos(SQLiteDatabase db) {
        Cursor cur = null;

        try {
            String select = String.format("select * from [%s]",
                    "MandataireLastTrxInfo");

            cur = db.rawQuery(select, null);

            return readLastTrxInfos(cur);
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

    public static String getLastSignature(String agencyId, Context context) {
        String signature = null;

        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new SevDatabaseHelper(context);

            db = dbHelper.getReadableDatabase();

            signature = querySignature(agencyId, db);
        }
        finally {
            if (db != null) {
                db.close();
            }

            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return signature;
    }

    /**
     * Returns the signature of the first row for the agency, or null when no row exists or the
     * query throws.
     */
    public static String querySignature(String agencyId, SQLiteDatabase db) {
        Cursor cur = null;

        try {
            String select = String.format("select [%s] from [%s] where [%s] = ?",
                    "LastTransactionSignature",
                    "MandataireLastTrxInfo",
                    "RevenuAgencyID");

            cur = db.rawQuery(select, new String[] {agencyId});
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                int columnIndex = cur.getColumnIndex("LastTransactionSignature");

                return cur.getString(columnIndex);
            }

            return null;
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
     * For example, given expiresAt 10 and a stored invoice numbered 15, the row gets 15 and that
     * invoice's shippingAddress as its signature. With equal numbers, or with no invoice, the
     * given expiresAt and userId are kept. The invoice lookup uses both agencyId and e.token,
     * while the delete and insert key on e.token only. Returns the insert's row ID, or -1 if it
     * fails.
     */
    private static long mergeLastTrxInfo(String agencyId, Token e,
                    SQLiteDatabase db) {
        long newTrxNumber;
        String newTrxSignature;

        // Keep the stored invoice's number and signature when it is ahead of the given info
        InvoiceRecord invoice = InvoiceDao.queryLastSubmittedInvoice(agencyId,
                e.token, db);
        if (invoice != null && e.expiresAt < invoice.number) {
            newTrxNumber = invoice.number;
            newTrxSignature = invoice.shippingAddress;
        }
        else {
            newTrxNumber = e.expiresAt;
            newTrxSignature = e.userId;
        }

        db.delete("MandataireLastTrxInfo",
                "[" + "RevenuAgencyID" + "]=?",
                new String[] { e.token });

        ContentValues values = new ContentValues();

        values.put("RevenuAgencyID", e.token);
        values.put("LastTransactionNumber", newTrxNumber);

        // With no signature the column is left out of the insert rather than set.
        if (newTrxSignature != null) {
            values.put("LastTransactionSignature",
                    newTrxSignature);
        }

        return db.insert("MandataireLastTrxInfo", null, values);
    }

    /**
     * Merges each item on its own, in list order, and discards the row IDs that the inserts
     * return.
     */
    public static void mergeAllLastTrxInfos(String agencyId,
                    ArrayList<Token> items, SQLiteDatabase db) {
        for(int index = 0; index < items.size(); ++ index) {
            Token item = items.get(index);
            mergeLastTrxInfo(agencyId, item, db);
        }
    }

    /**
     * Clears the whole table and then writes the items as given, with no comparison against
     * invoices. An empty list leaves the table empty. A fresh ContentValues for each item stops
     * one item's signature from carrying over to the next.
     */
    public static void replaceLastTrxInfos(ArrayList<Token> items,
                                           SQLiteDatabase db) {
        db.delete("MandataireLastTrxInfo", null, null);

        for(int index = 0; index < items.size(); ++ index) {
            Token e = items.get(index);
            ContentValues values = new ContentValues();

            values.put("RevenuAgencyID", e.token);
            values.put("LastTransactionNumber", e.expiresAt);

            if (e.userId != null) {
                values.put("LastTransactionSignature",
                        e.userId);
            }

            db.insert("MandataireLastTrxInfo", null, values);
        }
    }

    /**
     * A null argument leaves that column unchanged. If both arguments are null, the method writes
     * nothing and returns.
     */
    public static void updateLastTrxInfo(String revAgencyID,
                                         Long newTrxNumber, String newTrxSignature,
                                         SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        if (newTrxNumber != null) {
            values.put("LastTransactionNumber", newTrxNumber);
        }

        if (newTrxSignature != null) {
            values.put("LastTransactionSignature",
                    newTrxSignature);
        }

        if (values.size() == 0) {
            return;
        }

        int rows = db.update("MandataireLastTrxInfo",
                values,
                "[" + "RevenuAgencyID" + "]=?",
                new String[] {revAgencyID});

        // No row for this agency yet: insert one
        if (rows == 0) {
            // The insert reuses the update's values, so a null argument leaves that column out of
            // the new row. For example, passing only a signature inserts a row with no
            // LastTransactionNumber value.
            values.put("RevenuAgencyID", revAgencyID);

            db.insert("MandataireLastTrxInfo", null, values);
        }
    }
}
