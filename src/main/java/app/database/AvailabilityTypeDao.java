/*
 * Copies availability types between the AvailabilityTypes table and LabelRecord2 objects. loadAll
 * reads only rows whose Mobile column is '1' and turns the '1'/'0' text flags into booleans.
 * saveAll does the reverse mapping after it wipes the table. Both methods take a database that is
 * already open and leave opening and closing it to the caller. saveAll joins a transaction the
 * caller already holds instead of starting its own.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pelterix.common.types.LabelRecord2;

import java.util.ArrayList;

public final class AvailabilityTypeDao {

    /**
     * Returns an empty list when no row matches and null when any step throws. A null
     * VehicleNeeded or Mobile value is one such case, because equals is called on the fetched
     * string. Callers must handle both results.
     */
    public static ArrayList<LabelRecord2> loadAll(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            ArrayList<LabelRecord2> result = new ArrayList<>();
            cursor = db.rawQuery("select * from AvailabilityTypes where Mobile='1'", null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                int uidIndex = cursor.getColumnIndex("UID");
                int nameIndex = cursor.getColumnIndex("Name");
                int vehicleNeededIndex = cursor.getColumnIndex("VehicleNeeded");
                int bgColorIndex = cursor.getColumnIndex("BgColor");
                int mobileIndex = cursor.getColumnIndex("Mobile");

                do {
                    LabelRecord2 item = new LabelRecord2();
                    item.uid = cursor.getString(uidIndex);
                    item.name = cursor.getString(nameIndex);
                    // Only text that is exactly "1" becomes true; "0", "true" or any other text
                    // becomes false.
                    item.vehicleNeeded = cursor.getString(vehicleNeededIndex).equals("1");
                    item.bgColor = cursor.getString(bgColorIndex);
                    item.mobile = cursor.getString(mobileIndex).equals("1");
                    result.add(item);
                } while (cursor.moveToNext());
            }

            return result;
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the whole table with items. With no caller transaction it opens its own, so the
     * delete and the inserts commit together. When it owns the transaction, an exception is only
     * logged and the method returns normally with the table unchanged.
     */
    public static void saveAll(ArrayList<LabelRecord2> items, SQLiteDatabase db) {
        SQLiteStatement stmt = null;
        boolean wasInTransaction = false;

        try {
            wasInTransaction = db.inTransaction();
            if (!wasInTransaction) {
                db.beginTransaction();
            }

            db.delete("AvailabilityTypes", null, null);

            String sql = "insert into AvailabilityTypes (UID, Name, VehicleNeeded, BgColor, Mobile) values (?, ?, ?, ?, ?)";
            // One compiled statement is reused for every row: each bind overwrites the previous
            // row's value at that position before execute runs.
            stmt = db.compileStatement(sql);

            for (LabelRecord2 item : items) {
                stmt.bindString(1, item.uid);
                stmt.bindString(2, item.name);
                stmt.bindString(3, item.vehicleNeeded ? "1" : "0");
                stmt.bindString(4, item.bgColor);
                stmt.bindString(5, item.mobile ? "1" : "0");
                stmt.execute();
            }

            // Skipped on an exception, so ending an owned transaction rolls back the delete and
            // any inserts together. Inside a caller's transaction the exception goes on to the
            // caller, whose transaction then rolls back.
            if (!wasInTransaction) {
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Log.d("tvm", ex.getMessage());
            if (wasInTransaction) throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (!wasInTransaction) {
                db.endTransaction();
            }
        }
    }
}
