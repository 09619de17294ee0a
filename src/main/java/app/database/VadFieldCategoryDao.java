/*
 * Stores and looks up VadFieldCategory rows (ID, Label, Order) as SimpleRef objects, with the
 * Order column carried in the amount field. replaceCategories wipes the table and reinserts the
 * given list. getCategory opens its own helper, delegates to queryCategory, and closes database
 * then helper.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelterix.common.types.SimpleRef;

import java.util.ArrayList;

public final class VadFieldCategoryDao {

    /**
     * Maps only the first row and returns null when there is none. getColumnIndexOrThrow throws if
     * a column is absent; the exception is logged and rethrown, and queryCategory then turns it
     * into null.
     */
    private static SimpleRef readCategory(Cursor cursor) {
        try {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                SimpleRef ref = new SimpleRef();
                ref.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                ref.label = cursor.getString(cursor.getColumnIndexOrThrow("Label"));
                ref.amount = cursor.getInt(cursor.getColumnIndexOrThrow("Order"));
                return ref;
            }
            return null;
        } catch (Exception e) {
            Log.e("DriverApp", null, e);
            throw e;
        }
    }

    public static SimpleRef getCategory(int id, Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        SimpleRef ref = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            ref = queryCategory(id, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return ref;
    }

    /**
     * Returns null both when the ID does not exist and when the query fails.
     */
    public static SimpleRef queryCategory(int id, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("select * from [%s] where [ID]=? Limit 1", "VadFieldCategory");
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            return readCategory(cursor);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * All existing rows are deleted before inserting, so passing null or an empty list leaves the
     * table empty. There is no transaction here, so atomicity depends on the caller. The one
     * ContentValues is reused safely because each pass overwrites every key.
     */
    public static void replaceCategories(ArrayList<SimpleRef> categories, SQLiteDatabase db) {
        db.delete("VadFieldCategory", null, null);
        if (categories != null && categories.size() > 0) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < categories.size(); i++) {
                SimpleRef ref = categories.get(i);
                values.put("ID", ref.id);
                values.put("Label", ref.label);
                values.put("[Order]", ref.amount);
                db.insert("VadFieldCategory", null, values);
            }
        }
    }
}
