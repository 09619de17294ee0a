/*
 * Keeps the AgentPayeur table of name/value pairs in step with the app. saveAgentPayees replaces
 * the whole table from NameCodePair items, and loading reads every row back as RadiusItem objects.
 * loadAgentPayees opens its own helper and readable database around queryAgentPayees, which runs
 * the select and hands the cursor to readAgentPayees. Callers that already hold a database call
 * the query method directly.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.sev.types.NameCodePair;
import com.pelterix.common.types.RadiusItem;

import java.util.ArrayList;

public final class AgentPayeeDao {
    public static ArrayList<RadiusItem> loadAgentPayees(Context context) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            dbHelper = new SevDatabaseHelper(context);
            db = dbHelper.getReadableDatabase();
            // The finally block closes the database before its helper, so the list must be fully
            // built here; readAgentPayees copies every row out before that happens.
            return queryAgentPayees(db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    public static ArrayList<RadiusItem> queryAgentPayees(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    String.format("select * from [%s]", "AgentPayeur"),
                    new String[0]
            );
            // Any exception from the query or the read is swallowed without logging and becomes a
            // null result, which callers must tell apart from an empty list.
            return readAgentPayees(cursor);
        } catch (Exception e) {
            // Any query failure yields null
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void saveAgentPayees(ArrayList<NameCodePair> items, SQLiteDatabase db) {
        // Clearing happens before the null check, so passing null empties the table.
        db.delete("AgentPayeur", "", new String[0]);
        if (items == null) return;

        for (int i = 0; i < items.size(); i++) {
            NameCodePair item = items.get(i);
            ContentValues values = new ContentValues();
            values.put("Name", item.getName());
            values.put("Value", item.getCode());
            db.insert("AgentPayeur", null, values);
        }
    }

    private static ArrayList<RadiusItem> readAgentPayees(Cursor cursor) {
        ArrayList<RadiusItem> details = new ArrayList<>();
        if (cursor == null || cursor.getCount() == 0) {
            return details;
        }

        // A null or empty cursor has already returned an empty list, so moveToFirst lands on a
        // real row and the do/while reads each row once.
        cursor.moveToFirst();
        int nameIndex = cursor.getColumnIndex("Name");
        int codeIndex = cursor.getColumnIndex("Value");

        do {
            RadiusItem detail = new RadiusItem(
                    cursor.getString(nameIndex),
                    cursor.getString(codeIndex)
            );
            details.add(detail);
        } while (cursor.moveToNext());

        return details;
    }
}
