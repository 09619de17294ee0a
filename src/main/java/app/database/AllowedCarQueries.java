/*
 * Maps rows of the AllowedCars SQLite table to NamedOption objects and back. Each method that
 * takes a Context creates its own DatabaseHelper, opens a readable database, hands it to the
 * matching query method that takes an SQLiteDatabase, and closes the database and then the helper
 * in a finally block. The query methods can also be called directly with a database the caller
 * owns. They build objects through readCar (first row only) or readCars (every row), and most of
 * them catch exceptions and return null. replaceAllCars writes rows with the reverse mapping, so
 * it needs a writable database from the caller.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.pelterix.common.types.NamedOption;

import java.util.ArrayList;

/**
 * Reads and writes rows of the AllowedCars table as NamedOption objects; readCar, readCars and
 * replaceAllCars must keep the same field-to-column pairing, or values come back in the wrong fields.
 */
public final class AllowedCarQueries {
    /**
     * Tag for Log.e in queryUidByVignette and replaceAllCars; the other logging methods pass the
     * same string literally.
     */
    static final String LOG_TAG = "FleetApp";
    /**
     * Returns null for a null or empty cursor; otherwise it moves to the first row and reads only
     * that row, so a query matching several cars yields just the first. Required columns use
     * getColumnIndexOrThrow, so a missing one throws, and the calling query methods catch that and
     * return null.
     */
    public static NamedOption readCar(Cursor cursor) {
        NamedOption namedOption = null;
        if (cursor != null) {
            if (!(cursor.getCount() == 0)) {
                cursor.moveToFirst();
                namedOption = new NamedOption();
                namedOption.id = cursor.getString(cursor.getColumnIndexOrThrow("UID"));
                namedOption.name = cursor.getString(cursor.getColumnIndexOrThrow("Vignette"));
                namedOption.code = cursor.getString(cursor.getColumnIndexOrThrow("Year"));
                namedOption.url = cursor.getString(cursor.getColumnIndexOrThrow("Model"));
                namedOption.description = cursor.getString(cursor.getColumnIndexOrThrow("Make"));

                // The nullable text columns are tested with isNull first, so a SQL NULL becomes a
                // null field. Because replaceAllCars stores empty strings as NULL, an empty value
                // written there comes back as null.
                int columnIndex = cursor.getColumnIndex("Plate");
                namedOption.icon = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("Color");
                namedOption.color = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("AccessoryNumber");
                namedOption.group = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("VehicleSaaqRef");
                namedOption.tag = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);

                // These three numeric columns are read without an isNull check, unlike the
                // optional text columns.
                namedOption.sortOrder = cursor.getShort(cursor.getColumnIndexOrThrow("Accessible"));
                namedOption.level = cursor.getShort(cursor.getColumnIndexOrThrow("Electric"));
                namedOption.rank = cursor.getShort(cursor.getColumnIndexOrThrow("HasLanternant"));

                columnIndex = cursor.getColumnIndex("AuthSAAQ");
                namedOption.extra = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
            }
        }
        return namedOption;
    }

    /**
     * Reads every row into a new list; a null or empty cursor gives an empty list, never null.
     * Column indexes are looked up once before the loop rather than per row, and the field mapping
     * matches readCar.
     */
    public static ArrayList<NamedOption> readCars(Cursor cursor) {
        ArrayList<NamedOption> arrayList = new ArrayList<>();
        if (cursor != null) {
            if (!(cursor.getCount() == 0)) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("UID");
                int columnIndex2 = cursor.getColumnIndex("Vignette");
                int columnIndex3 = cursor.getColumnIndex("Year");
                int columnIndex4 = cursor.getColumnIndex("Model");
                int columnIndex5 = cursor.getColumnIndex("Make");
                int columnIndex6 = cursor.getColumnIndex("Plate");
                int columnIndex7 = cursor.getColumnIndex("Color");
                int columnIndex8 = cursor.getColumnIndex("AccessoryNumber");
                int columnIndex9 = cursor.getColumnIndex("VehicleSaaqRef");
                int columnIndex10 = cursor.getColumnIndex("Accessible");
                int columnIndex11 = cursor.getColumnIndex("Electric");
                int columnIndex12 = cursor.getColumnIndex("HasLanternant");
                int columnIndex13 = cursor.getColumnIndex("AuthSAAQ");
                // Reads the current row, then advances; moveToNext returns false after the last
                // row, which ends the loop. Example: a cursor of 3 rows yields 3 objects in cursor
                // order.
                while (true) {
                    NamedOption namedOption = new NamedOption();
                    namedOption.id = cursor.getString(columnIndex);
                    namedOption.name = cursor.getString(columnIndex2);
                    namedOption.code = cursor.getString(columnIndex3);
                    namedOption.url = cursor.getString(columnIndex4);
                    namedOption.description = cursor.getString(columnIndex5);
                    namedOption.icon = cursor.isNull(columnIndex6) ? null : cursor.getString(columnIndex6);
                    namedOption.color = cursor.isNull(columnIndex7) ? null : cursor.getString(columnIndex7);
                    namedOption.tag = cursor.isNull(columnIndex9) ? null : cursor.getString(columnIndex9);
                    namedOption.group = cursor.isNull(columnIndex8) ? null : cursor.getString(columnIndex8);
                    namedOption.sortOrder = cursor.getShort(columnIndex10);
                    namedOption.level = cursor.getShort(columnIndex11);
                    namedOption.rank = cursor.getShort(columnIndex12);
                    namedOption.extra = cursor.isNull(columnIndex13) ? null : cursor.getString(columnIndex13);
                    arrayList.add(namedOption);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Opens a helper and a readable database for this one call and closes both even if the query
     * throws. Exceptions from creating or opening the database are not caught and reach the
     * caller. Returns an empty list for an empty table and null if the query failed.
     */
    public static ArrayList<NamedOption> loadAllCars(Context context) {
        ArrayList<NamedOption> arrayList = null;
        SQLiteDatabase database = null;
        SQLiteOpenHelper sqLiteOpenHelper  = null;

        try {
            sqLiteOpenHelper = new DatabaseHelper(context);
            database = sqLiteOpenHelper.getReadableDatabase();
            arrayList = queryAllCars(database);
        } finally {
            // The database is closed before its helper; the null checks cover a failure in the
            // constructor or in getReadableDatabase.
            if (database != null) {
                database.close();
            }

            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
        }
        return arrayList;
    }

    /**
     * Any exception from the query or from reading rows is swallowed without logging and yields
     * null, which differs from the empty list returned for an empty table. The cursor is closed in
     * finally, after readCars has copied its rows.
     */
    public static ArrayList<NamedOption> queryAllCars(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from AllowedCars", (String[])null);
            return readCars(cursor);
        }
        catch (Exception e) {}
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same open and close pattern as loadAllCars, around queryCarsExceptVignette.
     */
    public static ArrayList<NamedOption> loadCarsExcludingVignette(Context context, String vignette) {
        ArrayList<NamedOption> arrayList = null;
        SQLiteDatabase database = null;
        SQLiteOpenHelper sqLiteOpenHelper  = null;

        try {
            sqLiteOpenHelper = new DatabaseHelper(context);
            database = sqLiteOpenHelper.getReadableDatabase();
            arrayList = queryCarsExceptVignette(database, vignette);
        } finally {
            if (database != null) {
                database.close();
            }

            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
        }
        return arrayList;
    }

    /**
     * Lists every car whose Vignette differs from the argument. Under SQL's <> operator, rows with
     * a NULL Vignette never match and are left out. Errors are logged and give null.
     */
    public static ArrayList<NamedOption> queryCarsExceptVignette(SQLiteDatabase database, String vignette) {
        ArrayList<NamedOption> arrayList = null;
        Cursor cursor = null;
        try {

            // String.format inserts only the fixed table name; the caller's value is bound through
            // the ? placeholder.
            String query = String.format("select * from [%s] where [Vignette] <> ?", "AllowedCars");
            cursor = database.rawQuery(query, new String[] {vignette});
            arrayList = readCars(cursor);
        } catch(Exception exception) {
            Log.e("FleetApp", null, exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return arrayList;
    }

    /**
     * Looks up one car by matching the accessoryNumber argument against the AuthSAAQ column, not
     * the AccessoryNumber column. Uses a per-call helper that is closed in finally.
     */
    public static NamedOption findCarByAuthSaaq(String accessoryNumber, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper sqLiteOpenHelper = null;
        NamedOption namedOption = null;

        try {
            sqLiteOpenHelper = new DatabaseHelper(context);
            database = sqLiteOpenHelper.getReadableDatabase();
            namedOption = queryCarByAuthSaaq(accessoryNumber, database);
        }
        finally {
            if (database != null) {
                database.close();
            }

            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
        }
        return namedOption;
    }

    /**
     * Returns the first matching row, or null when nothing matches or the query throws; the
     * exception is discarded without logging.
     */
    public static NamedOption queryCarByAuthSaaq(String accessoryNumber, SQLiteDatabase database) {
        Cursor cursor = null;
        NamedOption namedOption = null;
        try {
            String query = String.format("select * from [%s] where [AuthSAAQ]=?", "AllowedCars");
            cursor = database.rawQuery(query, new String[]{accessoryNumber});
            namedOption = readCar(cursor);
        }
        catch (Exception e)
        {}
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return namedOption;
    }

    /**
     * Same pattern as findCarByAuthSaaq, but keyed on the Vignette column.
     */
    public static NamedOption findCarByVignette(String vignette, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper sqLiteOpenHelper = null;
        NamedOption namedOption = null;

        try {
            sqLiteOpenHelper = new DatabaseHelper(context);
            database = sqLiteOpenHelper.getReadableDatabase();
            namedOption = queryCarByVignette(vignette, database);
        }
        finally {
            if (database != null) {
                database.close();
            }

            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
        }
        return namedOption;
    }

    /**
     * Returns the first row whose Vignette equals the argument, or null when none matches or on
     * any exception, which is discarded without logging.
     */
    public static NamedOption queryCarByVignette(String vignette, SQLiteDatabase database) {
        Cursor cursor = null;

        NamedOption namedOption = null;

        try {
            String query = String.format("select * from [%s] where [Vignette]=?", "AllowedCars");
            cursor = database.rawQuery(query, new String[] { vignette });
            namedOption = readCar(cursor);
        } catch(Exception exception) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return namedOption;
    }

    // Returns "" when the table is empty and null on error.
    public static String queryFirstVignette(SQLiteDatabase database)
    {
        Cursor cursor = null;

        String vignette = "";
        try
        {
             // Limit 1 with no order by takes whichever row SQLite returns first, so this query
             // does not decide which car's value comes back.
             cursor = database.rawQuery("select [Vignette] from AllowedCars Limit 1", null);
             if ((cursor != null) && (cursor.getCount() != 0))
             {
                 cursor.moveToFirst();
                 vignette = cursor.getString(cursor.getColumnIndexOrThrow("Vignette"));
             }
        }
        catch(Exception exception)
        {
            Log.e("FleetApp", null, exception);
            vignette = null;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return vignette;
    }

    /**
     * Same open and close pattern as the other Context methods, around queryUidByVignette.
     */
    public static String findUidByVignette(String vignette, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper sqLiteOpenHelper  = null;

        String str = null;

        try
        {
            sqLiteOpenHelper = new DatabaseHelper(context);
            database = sqLiteOpenHelper.getReadableDatabase();
            str = queryUidByVignette(vignette, database);
        }
        finally {

            if (database != null) {
                database.close();
            }

            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
        }
        return str;
    }

    /**
     * Returns the UID of the first row whose Vignette equals the argument. Gives null when nothing
     * matches, and also when the query throws, in which case the exception is logged.
     */
    public static String queryUidByVignette(String vignette, SQLiteDatabase database) {
        Cursor cursor = null;
        String uid = null;

        try {
            String query = String.format("select [UID] from [%s] where [Vignette] = ?", "AllowedCars");
            cursor = database.rawQuery(query, new String[] {vignette});
            if ((cursor != null) && (cursor.getCount() != 0))
            {
                cursor.moveToFirst();
                uid = cursor.getString(cursor.getColumnIndexOrThrow("UID"));
            }
        } catch(Exception exception) {
            Log.e(LOG_TAG, null, exception);
            uid = null;
        }
        finally{
            if (cursor != null)
                cursor.close();
        }

        return uid;
    }

    /**
     * Same pattern around queryHasMultipleCars; here no layer catches failures, so they reach the
     * caller.
     */
    public static boolean hasMultipleCars(Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper sqLiteOpenHelper = null;

        boolean b = false;

        try {
            sqLiteOpenHelper = new DatabaseHelper(context);
            database = sqLiteOpenHelper.getReadableDatabase();
            b = queryHasMultipleCars(database);
        } finally {
            if (database != null) {
                database.close();
            }

            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
        }

        return b;
    }

    // True when more than one car is stored.
    public static boolean queryHasMultipleCars(SQLiteDatabase database)
    {
        // queryNumEntries counts all rows, so both zero and one row give false: 1 > 1 is false,
        // while 2 > 1 is true.
        return DatabaseUtils.queryNumEntries(database, "AllowedCars") > 1L;
    }

    // Replaces the whole table; a failing row is logged and skipped.
    public static void replaceAllCars(ArrayList<NamedOption> cars, SQLiteDatabase database)
    {
        try
        {
            // The delete runs before any insert, so if cars is null the for-each throws, the outer
            // catch logs it, and the table is left empty.
            database.delete("AllowedCars", null, null);

            // One ContentValues is reused for every row; the clear() in finally keeps a row that
            // failed halfway from passing its values to the next row.
            ContentValues contentValues = new ContentValues();
            for(NamedOption car : cars)
            {
                try
                {
                    contentValues.put("UID", car.id);
                    contentValues.put("Vignette", car.name);
                    contentValues.put("Year", car.code);
                    contentValues.put("Model", car.url);
                    contentValues.put("Make", car.description);

                    // TextUtils.isEmpty treats both null and "" as empty, so either is written as
                    // NULL, and readCar or readCars then return null for that field.
                    if (!TextUtils.isEmpty(car.icon))
                        contentValues.put("Plate", car.icon);
                    else
                        contentValues.putNull("Plate");

                    if (!TextUtils.isEmpty(car.color))
                        contentValues.put("Color", car.color);
                    else
                        contentValues.putNull("Color");

                    if (!TextUtils.isEmpty(car.tag))
                        contentValues.put("VehicleSaaqRef", car.tag);
                    else
                        contentValues.putNull("VehicleSaaqRef");

                    if (!TextUtils.isEmpty(car.group))
                        contentValues.put("AccessoryNumber", car.group);
                    else
                        contentValues.putNull("AccessoryNumber");

                    if (!TextUtils.isEmpty(car.extra))
                        contentValues.put("AuthSAAQ", car.extra);
                    else
                        contentValues.putNull("AuthSAAQ");

                    contentValues.put("Accessible", car.sortOrder);
                    contentValues.put("Electric", car.level);
                    contentValues.put("HasLanternant", car.rank);
                    // insert returns -1 on a constraint failure instead of throwing, so such a row
                    // is dropped without reaching the catch below.
                    database.insert("AllowedCars", null, contentValues);
                }
                catch(Exception exception) {
                    Log.e(LOG_TAG, null, exception);
                }

                finally {
                    contentValues.clear();
                }
            }
        } catch(Exception exception) {
            Log.e(LOG_TAG, null, exception);
        }
    }
}
