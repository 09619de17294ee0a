/*
 * Reads and rewrites rows of the local SQLite Action table, mapping them onto Reservation and
 * ItemSummary objects. Each load or count method that takes a Context opens a DatabaseHelper,
 * passes a readable handle to the matching query method, and closes the database and helper in
 * finally. The query methods take a handle owned by the caller, so they can run inside other
 * database work. Rows are picked by CodeTransporteur and by a Scope column that holds
 * pipe-delimited record ids, matched with a "%|id|%" pattern. replaceActions empties the whole
 * table and then inserts the given list.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelterix.common.types.ItemSummary;
import com.pelterix.common.types.Reservation;

import java.util.ArrayList;

public final class ActionDao {

    /**
     * Maps the current cursor row onto a Reservation, so the caller must already have moved the
     * cursor onto a row. Columns do not map to fields of the same name (CategoryId goes to
     * capacity, NextId to sortOrder, CheckIfExecuted to status), and replaceActions writes the
     * same pairing back.
     */
    private static Reservation readAction(final Cursor cursor) {
        final Reservation action = new Reservation();

        action.uid = cursor.getInt(cursor.getColumnIndex("Id"));
        action.capacity = cursor.getInt(cursor.getColumnIndex("CategoryId"));
        action.title = cursor.getString(cursor.getColumnIndex("Title"));
        action.subtitle = cursor.getString(cursor.getColumnIndex("Description"));
        action.location = cursor.getString(cursor.getColumnIndex("CodeTransporteur"));
        action.startHour = cursor.getInt(cursor.getColumnIndex("IncludeLocation"));
        action.endHour  = cursor.getInt(cursor.getColumnIndex("Type"));
        action.duration = cursor.getInt(cursor.getColumnIndex("Order"));
        action.notes = cursor.getString(cursor.getColumnIndex("Scope"));
        action.sortOrder = cursor.getInt(cursor.getColumnIndex("NextId"));
        action.status = cursor.getString(cursor.getColumnIndex("CheckIfExecuted"));
        action.reference = cursor.getString(cursor.getColumnIndex("AfterExecuted"));
        return action;
    }

    /**
     * Takes a subset of columns for list display; note that Order fills type and Type fills count,
     * crossed relative to the column names.
     */
    private static ItemSummary readActionSummary(final Cursor cursor) {
        final ItemSummary summary = new ItemSummary();

        summary.id = cursor.getInt(cursor.getColumnIndex("Id"));
        summary.name = cursor.getString(cursor.getColumnIndex("Title"));
        summary.code = cursor.getString(cursor.getColumnIndex("Description"));

        summary.description = cursor.getString(cursor.getColumnIndex("CodeTransporteur"));
        summary.type = cursor.getInt(cursor.getColumnIndex("Order"));
        summary.count = cursor.getInt(cursor.getColumnIndex("Type"));
        return summary;
    }

    /**
     * Any exception from opening the database reaches the caller, because only querySummaries
     * catches its own errors.
     */
    public static ArrayList<ItemSummary> loadSummaries(final String tripUID,
                                                       final String recordUID,
                                                       final Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();

            return querySummaries(tripUID, recordUID, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Returns rows for the trip whose CategoryId is zero or negative and whose Scope contains
     * recordUID, ordered by Order ascending. Errors are logged and give an empty list, the same
     * result as finding no rows.
     */
    public static ArrayList<ItemSummary> querySummaries(String tripUID,
                                                        String recordUID,
                                                        SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            final ArrayList<ItemSummary> list = new ArrayList<>();

            final String sql = String.format(
                "select * " +
                    "from [%s] " +
                    "where [CategoryId] <= 0 " +
                    "and [CodeTransporteur] = ? " +
                    "and [Scope] like ? " +
                    "order by [Order] asc",
                "Action");

            // For recordUID "42" the pattern is "%|42|%", which matches Scope "|7|42|9|" but not
            // "|142|", because the surrounding pipes stop partial id matches.
            cursor = db.rawQuery(sql, new String[] { tripUID, "%|" + recordUID + "|%" });
            if (cursor == null || cursor.getCount() == 0) {
                return list;
            }

            // The count check above ensures a first row exists, which the do-while needs because
            // it reads before testing moveToNext.
            cursor.moveToFirst();
            do {
                list.add(readActionSummary(cursor));
            } while (cursor.moveToNext());

            return list;
        } catch (final Exception e) {
            Log.e("ActionDao", "querySummaries failed", e);
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static ArrayList<Reservation> loadActions(final int categoryUID,
                                                     final String tripUID,
                                                     final String recordUID,
                                                     final String recordCode,
                                                     final Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();

            return queryActions(categoryUID, tripUID, recordUID, recordCode, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Same filter as querySummaries but with an exact CategoryId, which is bound as a string
     * through categoryUID + "". Each row then passes a display check before it is kept.
     */
    public static ArrayList<Reservation> queryActions(int categoryUID,
                                                      String tripUID,
                                                      String recordUID,
                                                      String recordCode,
                                                      SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            final ArrayList<Reservation> actionList = new ArrayList<>();

            final String sql = String.format(
                "select * " +
                    "from [%s] " +
                    "where [CategoryId] = ? " +
                    "and [CodeTransporteur] = ? " +
                    "and [Scope] like ? " +
                    "order by [Order] asc",
                "Action");

            cursor = db.rawQuery(sql, new String[] { categoryUID + "", tripUID, "%|" + recordUID + "|%" });
            if (cursor == null || cursor.getCount() == 0) {
                return actionList;
            }

            cursor.moveToFirst();
            do {
                // An action is kept when its sortOrder (NextId) is zero or less or its status
                // (CheckIfExecuted) is null or empty. Otherwise status is used as a format
                // template with recordCode substituted by String.format, and the action is kept
                // only if DatabaseHelper.hasRows returns true for the result.
                final Reservation action = readAction(cursor);

                //verifie les conditions d'affichage de l'action 
                final boolean isvalid =
                    action.sortOrder <= 0
                    || action.status == null
                    || action.status.isEmpty()
                    || DatabaseHelper.hasRows(String.format(action.status, recordCode), db);

                if (isvalid == false) {
                    // Inside a do-while, continue jumps to the loop condition, so moveToNext still
                    // runs and the skipped row does not stall the loop.
                    continue;
                }

                actionList.add(action);
            } while (cursor.moveToNext());

            return actionList;
        } catch (final Exception e) {
            // A failure on any row, including a status template that String.format rejects,
            // discards every action already collected and returns an empty list.
            Log.e("ActionDao", "queryActions failed", e);
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Reservation loadAction(final int actionUID, final Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();

            return queryAction(actionUID, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Returns the row with the given Id, or null when there is no such row or any exception
     * occurs; unlike the list queries, nothing is logged.
     */
    public static Reservation queryAction(int actionUID, SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            final String sql = "select * from [Action] where [Id]=?";

            cursor = db.rawQuery(sql, new String[] { actionUID + "" });
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();

            return readAction(cursor);
        } catch (final Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns one matching row mapped to an ItemSummary, or null when none matches or the query
     * fails. The query has no order by, so when several rows match, SQLite decides which one comes
     * first.
     */
    public static ItemSummary querySummary(int categoryUID,
                                           String tripUID,
                                           String recordUID,
                                           SQLiteDatabase db) {
        ItemSummary summary = null;
        Cursor cursor = null;

        try {
            final String sql = String.format(
                "select * " +
                    "from [%s] " +
                    "where [CategoryId] = ? " +
                    "and [CodeTransporteur] = ? " +
                    "and [Scope] like ?  " +
                    "Limit 1",
                "Action");

            cursor = db.rawQuery(sql, new String[] { categoryUID + "", tripUID, "%|" + recordUID + "|%" });
            if (cursor == null || cursor.getCount() == 0) {
                return summary;
            }

            cursor.moveToFirst();

            summary = readActionSummary(cursor);

            return summary;
        } catch (final Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static long countSummaries(final String tripUID,
                                      final String recordUID,
                                      final Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();

            return queryCountSummaries(tripUID, recordUID, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Uses the same filter as querySummaries, so the count equals the size of the list that method
     * returns for the same arguments when it succeeds. Exceptions are not caught here.
     */
    public static long queryCountSummaries(String tripUID, String recordUID, SQLiteDatabase db) {
        final String selection =
            "[CategoryId] <= 0 and [CodeTransporteur] = ? and [Scope] like ?";

        return DatabaseUtils.queryNumEntries(db, "Action",
            selection, new String[] { tripUID, "%|" + recordUID + "|%" });
    }

    /**
     * The null where clause deletes every row before inserting, so a null or empty list leaves the
     * table empty. No transaction is started here; when the caller holds one, the delete and the
     * inserts commit together.
     */
    public static void replaceActions(final ArrayList<Reservation> list, final SQLiteDatabase db) {
        final String table = "Action";
        final String whereClause = null;
        final String[] whereArgs = null;

        db.delete(table, whereClause, whereArgs);

        if (list == null || list.size() <= 0) {
            return;
        }

        // A single ContentValues is reused for every row, and clear stops values from the previous
        // row from carrying over.
        final ContentValues values = new ContentValues();

        for (final Reservation action : list) {
            values.clear();

            values.put("Id", action.uid);
            values.put("NextId", action.sortOrder);
            values.put("CategoryId", action.capacity);
            values.put("Title", action.title);
            values.put("Description", action.subtitle);
            values.put("IncludeLocation", action.startHour);
            values.put("Type", action.endHour);
            // Order is bracketed because it is an SQL keyword and the key is used as the column
            // name in the generated INSERT.
            values.put("[Order]", action.duration);
            values.put("CodeTransporteur", action.location);
            values.put("Scope", action.notes);
            values.put("CheckIfExecuted", action.status);
            values.put("AfterExecuted", action.reference);

            // SQLiteDatabase.insert reports a failure such as a duplicate Id by returning -1
            // instead of throwing, and the result is not checked, so a rejected row is skipped
            // without notice.
            db.insert("Action", null, values);
        }
    }
}
