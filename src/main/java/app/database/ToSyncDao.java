/*
 * Manages the ToSync table, a queue of rows with an integer ID, a Category and a Data column,
 * exposed as Passenger objects (id, name, code). As elsewhere in the package, each Context method
 * opens a DatabaseHelper, delegates to the SQLiteDatabase overload, and closes database then
 * helper in finally. Rows can be read in bulk with an optional limit, added singly or as a list,
 * and removed by ID. insertToSyncEntry assigns an ID itself when the entry has none.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.pelterix.common.types.Passenger;

import java.util.ArrayList;
import java.util.Locale;

public final class ToSyncDao {

    public static int deleteToSync(int[] ids, Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        int deleted = 0;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            deleted = deleteToSyncByIds(ids, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return deleted;
    }

    /**
     * The IDs are ints, so they are joined straight into the SQL without quoting or bind
     * arguments. For example, {3, 5} gives "[ID] in (3,5)". Returns the number of rows deleted,
     * and 0 without touching the database for null or empty input.
     */
    public static int deleteToSyncByIds(int[] ids, SQLiteDatabase db) {
        if (ids == null || ids.length == 0) {
            return 0;
        }
        String[] strIds = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            strIds[i] = "" + ids[i];
        }
        String inClause = TextUtils.join(",", strIds);
        return db.delete("ToSync", String.format("[ID] in (%s)", inClause), null);
    }

    /**
     * Maps Category to the Passenger's name and Data to its code. Returns an empty list when there
     * are no rows.
     */
    public static ArrayList<Passenger> readToSyncList(Cursor cursor) {
        ArrayList<Passenger> list = new ArrayList<Passenger>();
        if (cursor == null || cursor.getCount() == 0) {
            return list;
        }
        cursor.moveToFirst();
        int idIdx = cursor.getColumnIndex("ID");
        int nameIdx = cursor.getColumnIndex("Category");
        int codeIdx = cursor.getColumnIndex("Data");
        do {
            int id = cursor.getInt(idIdx);
            String name = cursor.getString(nameIdx);
            String code = cursor.getString(codeIdx);
            list.add(new Passenger(id, name, code));
        } while (cursor.moveToNext());
        return list;
    }

    public static ArrayList<Passenger> getToSyncList(int limit, Context context) {
        ArrayList<Passenger> result = null;
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            result = queryToSync(limit, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return result;
    }

    public static ArrayList<Passenger> queryToSync(int limit, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql;
            // Locale.US keeps %d as ASCII digits whatever the device locale, since other locales
            // could format the number in digits SQLite cannot parse.
            if (limit > 0) {
                sql = String.format(Locale.US, "select * from [%s] limit %d", "ToSync", limit);
            } else {
                sql = String.format("select * from [%s]", "ToSync");
            }
            cursor = db.rawQuery(sql, null);
            return readToSyncList(cursor);
        } catch (Exception e) {
            // Any failure yields null, while no rows yields an empty list from readToSyncList.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Returns max ID + 1, 1 for an empty table, or -1 on error
    private static int nextToSyncId(SQLiteDatabase db) {
        int nextId = -1;
        Cursor cursor = null;
        try {
            String sql = String.format("select max([ID]) from [%s]", "ToSync");
            cursor = db.rawQuery(sql, null);
            // An aggregate like max() returns one row even on an empty table, so the count check
            // alone does not select the empty-table case. For example, with a current max of 7,
            // nextId is 8.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int max = cursor.getInt(0);
                nextId = max + 1;
            } else {
                nextId = 1;
            }
        } catch (Exception e) {
            Log.e("DriverApp", null, e);
            nextId = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nextId;
    }

    public static long insertToSync(Passenger entry, Context context) {
        long rowId = -1L;
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            rowId = insertToSyncEntry(entry, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return rowId;
    }

    /**
     * Treats an ID of zero or less as "not yet assigned" and picks max ID + 1. Returns -1 both
     * when that lookup fails and when db.insert fails, so callers see one failure value.
     */
    public static long insertToSyncEntry(Passenger entry, SQLiteDatabase db) {
        int id = entry.getId();
        if (id <= 0) {
            id = nextToSyncId(db);
            if (id <= 0) {
                return -1L;
            }
        }
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("Category", entry.getName());
        values.put("Data", entry.getCode());
        return db.insert("ToSync", null, values);
    }

    /**
     * Unlike insertToSyncEntry, IDs are taken as given with no assignment. A single ContentValues
     * is reused, which works because all three keys are overwritten on every pass. Returns the
     * count of successful inserts; failed rows are skipped, not reported.
     */
    public static long insertToSyncList(ArrayList<Passenger> list, SQLiteDatabase db) {
        if (list == null || list.size() == 0) {
            return 0L;
        }
        int inserted = 0;
        ContentValues values = new ContentValues();
        for (int i = 0; i < list.size(); i++) {
            Passenger entry = list.get(i);
            values.put("ID", entry.getId());
            values.put("Category", entry.getName());
            values.put("Data", entry.getCode());
            if (db.insert("ToSync", null, values) != -1L) {
                inserted++;
            }
        }
        return inserted;
    }
}
