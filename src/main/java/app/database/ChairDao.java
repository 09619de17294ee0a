/*
 * Stores and reads the Chairs list, where each entry holds a code plus French and English names.
 * Each Context method opens a DatabaseHelper, gets a database from it and hands off to the
 * SQLiteDatabase method with the same purpose. It then closes both the database and the helper in
 * finally, even when the inner call throws. The SQLiteDatabase variants never close the database
 * they are given, so they can run inside a caller's open database or transaction.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelterix.common.types.LocalizedName;

import java.util.ArrayList;

public final class ChairDao {

    public static ArrayList<LocalizedName> loadChairs(Context ctx) {
        SQLiteDatabase readableDb = null;
        DatabaseHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(ctx);
            readableDb = dbHelper.getReadableDatabase();
            return queryChairs(readableDb);
        } finally {
            if (readableDb != null) {
                readableDb.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Returns an empty list when the table has no rows and null if any step throws. Each column
     * index is looked up again for every row.
     */
    public static ArrayList<LocalizedName> queryChairs(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            ArrayList<LocalizedName> items = new ArrayList<>();
            cursor = db.rawQuery("select * from Chairs", null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    LocalizedName item = new LocalizedName();
                    item.code = cursor.getInt(cursor.getColumnIndex("Id"));
                    item.nameFr = cursor.getString(cursor.getColumnIndex("NameFr"));
                    item.nameEn = cursor.getString(cursor.getColumnIndex("NameEn"));
                    items.add(item);
                } while (cursor.moveToNext());
            }

            return items;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void saveChairs(ArrayList<LocalizedName> items, Context ctx) {
        SQLiteDatabase readableDb = null;
        DatabaseHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(ctx);
            readableDb = dbHelper.getWritableDatabase();
            replaceChairs(items, readableDb);
        } finally {
            if (readableDb != null) {
                readableDb.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Always deletes every existing row first, so a null or empty list leaves the table empty. It
     * starts no transaction of its own: the delete and the inserts belong to whatever transaction
     * the caller holds. If an insert fails, the rows written before it stay in place unless that
     * transaction is rolled back.
     */
    public static void replaceChairs(ArrayList<LocalizedName> items, SQLiteDatabase db) {
        SQLiteStatement stmt = null;
        try {
            db.delete("Chairs", null, null);

            if (items == null || items.size() <= 0) {
                return;
            }

            stmt = db.compileStatement("insert into Chairs (Id, NameFr, NameEn) values (?, ?, ?)");
            for (LocalizedName item : items) {
                stmt.bindLong(1, item.code);
                stmt.bindString(2, item.nameFr);
                stmt.bindString(3, item.nameEn);
                stmt.execute();
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
