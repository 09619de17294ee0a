package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.pelterix.common.types.ItemSummary;

import java.util.ArrayList;

/**
 * Action category related queries and actions.
 */
public final class ActionCategoryDao {

    // region Read

    /**
     * Read the action category from the query results cursor.
     *
     * @param c the cursor
     * @return the action category
     */
    public static ItemSummary readActionCategory(Cursor c) {

        ItemSummary item = new ItemSummary();
        // Columns map across names: Description fills code, CodeTransporteur fills description,
        // Order fills type.
        item.id = c.getInt(c.getColumnIndex("Id"));
        item.name = c.getString(c.getColumnIndex("Title"));
        item.code = c.getString(c.getColumnIndex("Description"));
        item.description = c.getString(c.getColumnIndex("CodeTransporteur"));
        item.type = c.getInt(c.getColumnIndex("Order"));

        return item;
    }

    /**
     * Queries the action categories from the sqlite database for the specified carrier code and scope.
     * A category holding a single action for the scope is replaced by that action's summary.
     *
     * @param driverTmsUid the carrier code
     * @param scope        the scope flag
     * @param context      the application context
     * @return the list of action categories
     */
    public static ArrayList<ItemSummary> getActionCategories(String driverTmsUid, String scope,  Context context) {

        SQLiteOpenHelper database = null;
        SQLiteDatabase db = null;
        try {
            database = new DatabaseHelper(context);
            db = database.getReadableDatabase();
            return queryActionCategories(driverTmsUid, scope, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Queries the action categories from the sqlite database for the specified carrier code and scope.
     * A category holding a single action for the scope is replaced by that action's summary.
     *
     * @param driverTmsUid the carrier code
     * @param scope        the scope flag
     * @param db           the database
     * @return the list of action categories
     */
    public static ArrayList<ItemSummary> queryActionCategories(String driverTmsUid, String scope, SQLiteDatabase db) {

        Cursor c = null;
        ArrayList<ItemSummary> categories;
        try {
            categories = new ArrayList<>();
            ItemSummary item;
            // The subquery counts actions whose Scope contains "|scope|". E.g. scope "A" matches
            // "|A|B|" but not "|AB|". The inner join drops categories with no matching action.
            c = db.rawQuery(
                    String.format("select AC.*, S.[Count] from [%s] AC inner join (select count([CategoryId]) as [Count], [CategoryId], [Scope] from [%s] where [Scope] like ? group  by [CategoryId]) S on AC.[Id]=S.[CategoryId] where AC.[CodeTransporteur] = ? order by AC.[Order] asc",
                            "ActionCategory",
                            "Action"),
                    new String[]{"%|" + scope + "|%", driverTmsUid}
            );

            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                do {
                    item = readActionCategory(c);
                    // position is used to hold the action count.
                    item.position = c.getInt(c.getColumnIndex("Count"));
                    // A category with exactly one action is replaced by that action's summary; a
                    // null summary drops it from the list.
                    if (item.position == 1) {
                        item = ActionDao.querySummary(item.id, driverTmsUid, scope, db);
                    }
                    if (item != null) {
                        categories.add(item);
                    }
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            // Any error yields null, not a partial list.
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return categories;
    }

    // endregion

    // region Insert

    /**
     * Saves the list of action categories to the sqlite db.
     *
     * @param items the action categories
     * @param db    the database
     */
    public static void saveActionCategories(ArrayList<ItemSummary> items, SQLiteDatabase db) {

        SQLiteStatement statement = null;
        try {
            // All rows are deleted even when items is null or empty, so an empty input clears the
            // table.
            db.delete("ActionCategory", null, null);

            if (items != null && items.size() > 0) {
                // Prepare the statement
                statement = db.compileStatement("insert into [ActionCategory] ([Id], [Title], [Description], [Order], [CodeTransporteur]) values (?, ?, ?, ?, ?)");

                // Insert each category
                for (ItemSummary item : items) {
                    // The binding order mirrors readActionCategory: code goes to Description and
                    // description to CodeTransporteur. bindString rejects null, so every string
                    // field must be set.
                    statement.bindLong(1, item.id);
                    statement.bindString(2, item.name);
                    statement.bindString(3, item.code);
                    statement.bindLong(4, item.type);
                    statement.bindString(5, item.description);
                    statement.execute();
                }
            }
        } finally {
            // Clear the statements
            if (statement != null) {
                statement.close();
            }
        }
    }

    // endregion
}
