/*
 * Stores and reads template relation rows in InvoiceDetailItemsTemplateRelation, carried as Option
 * objects keyed by a revenue agency ID string. saveRelations clears the table and rewrites it from
 * a list. The query methods select all rows or those of one agency and pass the cursor to
 * readRelations. getRelationsByAgency wraps the agency query with its own helper and readable
 * database, closing both afterwards. Queries return an empty list for no rows and null, without
 * logging, when they throw.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.sev.types.Option;

import java.util.ArrayList;

public final class TemplateRelationDao {
    /**
     * Mapping: RevenuAgencyID to label, ID to id, TargetID to parentId, Mandatory to enabled,
     * AutoSelect to selected; saveRelations writes these back from the same fields.
     */
    private static ArrayList<Option> readRelations(Cursor cursor) {
        ArrayList<Option> relations = new ArrayList<>();
        if (cursor == null || cursor.getCount() == 0) {
            return relations;
        }

        // Null or empty cursors have already returned, so the first row exists; indexes are
        // fetched once and reused for each row.
        cursor.moveToFirst();
        int revenuAgencyIdIndex = cursor.getColumnIndex("RevenuAgencyID");
        int idIndex = cursor.getColumnIndex("ID");
        int targetIdIndex = cursor.getColumnIndex("TargetID");
        int mandatoryIndex = cursor.getColumnIndex("Mandatory");
        int autoSelectIndex = cursor.getColumnIndex("AutoSelect");

        do {
            Option item = new Option();
            item.label = cursor.getString(revenuAgencyIdIndex);
            item.id = cursor.getInt(idIndex);
            item.parentId = cursor.getInt(targetIdIndex);
            item.enabled = cursor.getShort(mandatoryIndex);
            item.selected = cursor.getShort(autoSelectIndex);
            relations.add(item);
        } while (cursor.moveToNext());

        return relations;
    }

    public static ArrayList<Option> getRelationsByAgency(String agencyId, Context context) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            dbHelper = new SevDatabaseHelper(context);
            db = dbHelper.getReadableDatabase();
            return queryRelationsByAgency(agencyId, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    public static ArrayList<Option> queryRelationsByAgency(String agencyId, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // The agency ID is a bound argument, so it is matched as a value rather than spliced
            // into the SQL.
            cursor = db.rawQuery(
                    String.format("select * from [%s] where [RevenuAgencyID] = ?", "InvoiceDetailItemsTemplateRelation"),
                    new String[]{agencyId}
            );
            return readRelations(cursor);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static ArrayList<Option> queryAllRelations(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    String.format("select * from [%s]", "InvoiceDetailItemsTemplateRelation"),
                    new String[0]
            );
            return readRelations(cursor);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void saveRelations(ArrayList<Option> items, SQLiteDatabase db) {
        // An empty where clause deletes every row, and this runs before the null check, so a null
        // or empty list leaves the table empty.
        db.delete("InvoiceDetailItemsTemplateRelation", "", new String[0]);
        if (items == null || items.size() == 0) return;

        for (int i = 0; i < items.size(); i++) {
            Option item = items.get(i);
            ContentValues values = new ContentValues();
            values.put("RevenuAgencyID", item.label);
            values.put("ID", item.id);
            values.put("TargetID", item.parentId);
            // The flags are written as 1 or 0 from isSelected() and isEnabled(), which
            // readRelations reads back into selected and enabled with getShort.
            values.put("AutoSelect", item.isSelected() ? 1 : 0);
            values.put("Mandatory", item.isEnabled() ? 1 : 0);
            db.insert("InvoiceDetailItemsTemplateRelation", null, values);
        }
    }
}
