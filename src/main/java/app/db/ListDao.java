/*
 * Stores Account rows in the Lists table and reads back those whose CategoryID is the literal tax.
 * saveLists replaces the whole table, getLists or queryTaxLists run the tax query, and readLists
 * turns the cursor into Accounts.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.sev.types.Account;

import java.util.ArrayList;

public final class ListDao {
    /**
     * The mapping, which saveLists mirrors, is: Code to subtitle, CategoryID to code, Name to
     * title, Description to notes, Extras to reference. A null or empty cursor gives an empty
     * list.
     */
    public static ArrayList<Account> readLists(Cursor cur) {
        ArrayList<Account> items = new ArrayList<Account>();

        if (cur != null && cur.getCount() != 0) {
            cur.moveToFirst();

            int idIndex = cur.getColumnIndex("ID");
            int codeIndex = cur.getColumnIndex("Code");
            int categoryIDIndex = cur.getColumnIndex("CategoryID");
            int nameIndex = cur.getColumnIndex("Name");
            int descriptionIndex = cur.getColumnIndex("Description");
            int extrasIndex = cur.getColumnIndex("Extras");

            do {
                Account op = new Account();
                op.id = cur.getInt(idIndex);
                op.subtitle = cur.getString(codeIndex);
                op.code = cur.getString(categoryIDIndex);
                op.title = cur.getString(nameIndex);
                op.notes = cur.getString(descriptionIndex);
                op.reference = cur.getString(extrasIndex);

                items.add(op);
            } while(cur.moveToNext());
        }

        return items;
    }

    /**
     * Returns only the rows that queryTaxLists selects. Null means the query threw; an empty list
     * means no tax rows exist.
     */
    public static ArrayList<Account> getLists(Context context) {
        ArrayList<Account> result = null;

        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new SevDatabaseHelper(context);

            db = dbHelper.getReadableDatabase();

            result = queryTaxLists(db);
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

    public static ArrayList<Account> queryTaxLists(SQLiteDatabase db) {
        Cursor cur = null;

        try {
            String select = String.format("select * from [%s] where [%s]=\'tax\'",
                    "Lists",
                    "CategoryID");

            cur = db.rawQuery(select, null);

            return readLists(cur);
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
     * Clears all of Lists, including rows of every category, before inserting. A null or empty
     * list leaves the table empty. Reusing one ContentValues is fine here because all six keys are
     * set on every pass.
     */
    public static void saveLists(ArrayList<Account> lists, SQLiteDatabase db) {
        db.delete("Lists", null, null);

        if (lists == null || lists.size() <= 0) {
            return;
        }

        ContentValues values = new ContentValues();
        for (Account items : lists) {
            values.put("CategoryID", items.code);
            values.put("ID", items.id);
            values.put("Code", items.subtitle);
            values.put("Name", items.title);
            values.put("Description", items.notes);
            values.put("Extras", items.reference);

            db.insert("Lists", null, values);
        }
    }
}
