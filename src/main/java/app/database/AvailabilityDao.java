package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.core.DateUtils;

import com.pelterix.common.types.AvailabilityItem;
import com.pelterix.common.types.ContactRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class AvailabilityDao {

    /** Opens a handle to the SQLite local database and deletes the specified
     * availability from the Availability table
     * @param uid String representing the UID of the availability entry
     * @param context Android application context
     */
    public static void removeAvailability(final String uid, final Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();

            deleteAvailability(uid, db);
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
     * Deletes the specified availability from the Availability table
     * @param uid String representing the UID of the availability entry
     * @param db DB handle to the SQLite local database
     */
    public static void deleteAvailability(String uid, SQLiteDatabase db) {
        final String table = "Availability";
        final String whereClause = "[UID]=?";
        final String[] whereArgs = new String[] { uid };

        db.delete(table, whereClause, whereArgs);
    }

    /** Converts the first row of the cursor on the Availability table in an entry object
     * @param cursor Data cursor on rows of the Availability table
     * @return ContactRecord with the record info (uid, vehicle, type, from, to, note, poste, date),
     * or null if the cursor has no rows
     */
    private static ContactRecord readAvailability(final Cursor cursor) {
        //Checks cursor data is valid
        if(cursor == null || cursor.getCount() == 0) {
            return null;
        }

        cursor.moveToFirst();

        final int uidIndex = cursor.getColumnIndex("UID");
        final int vehicleUIDIndex = cursor.getColumnIndex("VehicleUID");
        final int availabilityTypeIndex = cursor.getColumnIndex("EventActivityTypeUID");
        final int fromIndex = cursor.getColumnIndex("From");
        final int toIndex = cursor.getColumnIndex("To");
        final int noteIndex = cursor.getColumnIndex("Note");
        final int posteUIDIndex = cursor.getColumnIndex("PosteUID");
        final int dateIndex = cursor.getColumnIndex("Date");

        //Creates the contact entry with all the availability record info
        final ContactRecord record = new ContactRecord();
        record.name = cursor.getString(uidIndex);
        record.postcode = cursor.getString(vehicleUIDIndex);
        record.line2 = cursor.getString(availabilityTypeIndex);
        record.phone = cursor.getString(fromIndex);
        record.email = cursor.getString(toIndex);
        record.line1 = cursor.getString(noteIndex);
        record.region = cursor.getString(posteUIDIndex);
        record.Date = cursor.getString(dateIndex);
        return record;
    }

    /**
     * Opens a database handle to the SQLite database and loads all the availabilities cached
     * for the specified date. It returns a new ArrayList with the availabilities items, which is
     * empty in case no availability has been found cached for the date, or null if the query fails
     * @param date Target date to load the availabilities
     * @param context Application context for the database
     * @return New ArrayList object with the availabilities cached for the specified date
     */
    public static ArrayList<AvailabilityItem> loadAvailabilities(final Date date,
                                                                 final Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            //Opens the database and queries it to produce the set of availabilities
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();

            return queryAvailabilities(date, db);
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
     * Loads all the availabilities cached for the specified date. It returns a new ArrayList
     * with the availabilities items, which is empty in case no availability has been found cached
     * for the date, or null if the query fails
     * @param date Target date to load the availabilities
     * @param db DB handle to the SQLite local database
     * @return New ArrayList object with the availabilities cached for the specified date
     */
    public static ArrayList<AvailabilityItem> queryAvailabilities(final Date date,
                                                                  SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            final StringBuilder query = new StringBuilder();
            query.append("select A.[UID], A.[From], A.[To], A.[Note], ");
            query.append("V.[Vignette], ");
            query.append("AT.[Name] as [AvailabilityType], AT.[BGColor], AT.[VehicleNeeded], AT.[Mobile], ");
            query.append("P.[Name] as [PosteName] ");
            query.append("from [Availability] as A ");

            query.append("left join [AllowedCars] as V ");
            query.append("on A.[VehicleUID] = V.[UID] ");

            query.append(" inner join [AvailabilityTypes] as AT ");
            query.append("on A.[EventActivityTypeUID] = AT.[UID] ");

            query.append(" inner join [Postes] as P ");
            query.append("on A.[PosteUID] = P.[UID] ");

            query.append(" where A.[Date]=? order by A.[From] asc");

            final String[] selectionArgs = new String[]{
                DateUtils.formatCompactDay(date)
            };

            final ArrayList<AvailabilityItem> availabilities = new ArrayList<>();

            cursor = db.rawQuery(query.toString(), selectionArgs);
            if (cursor == null || cursor.getCount() == 0) {
                return availabilities;
            }

            //Scroll through the availability records and add them to the list
            cursor.moveToFirst();
            final int uidIndex = cursor.getColumnIndex("UID");
            final int fromIndex = cursor.getColumnIndex("From");
            final int toIndex = cursor.getColumnIndex("To");
            final int noteIndex = cursor.getColumnIndex("Note");
            final int availabilityIndex = cursor.getColumnIndex("AvailabilityType");
            final int vignetteIndex = cursor.getColumnIndex("Vignette");
            final int vehicleNeededIndex = cursor.getColumnIndex("VehicleNeeded");
            final int bgColorIndex = cursor.getColumnIndex("BgColor");
            final int posteIndex = cursor.getColumnIndex("PosteName");
            final int mobileIndex = cursor.getColumnIndex("Mobile");

            do {
                //Reads the row by column name and builds the AvailabilityItem
                final AvailabilityItem item = new AvailabilityItem();
                item.id = cursor.getString(uidIndex);
                item.start = cursor.getString(fromIndex);
                item.end = cursor.getString(toIndex);
                item.note = cursor.getString(noteIndex);
                item.type = cursor.getString(availabilityIndex);
                item.vignette = cursor.getString(vignetteIndex);
                item.showDetails = cursor.getInt(vehicleNeededIndex) == 1;
                item.color = cursor.getString(bgColorIndex);
                item.zone = cursor.getString(posteIndex);
                item.selectable = cursor.getString(mobileIndex).equals("1");

                availabilities.add(item);
            } while (cursor.moveToNext());

            return availabilities;
        } catch (final Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Opens a handle to the SQLite local database and loads an availability with
     * information for availability item passed by parameter
     * @param uid String representing the UID of the availability entry
     * @param context Android application context
     * @return ContactRecord entry with the record info (uid, vehicle, type, from, to, note, poste, date)
     */
    public static ContactRecord loadAvailability(final String uid, final Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();

            return queryAvailability(uid, db);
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
     * Loads an availability with information for availability item passed by parameter
     * from the Availability table
     * @param uid String representing the UID of the availability entry
     * @param db DB handle to the SQLite local database
     * @return ContactRecord entry with the record info (uid, vehicle, type, from, to, note, poste, date)
     */
    public static ContactRecord queryAvailability(String uid, SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            final String sql = "select * from Availability where [UID]=?";
            cursor = db.rawQuery(sql, new String[]{ uid });

            //Converts the result in a entry object
            return readAvailability(cursor);
        } finally {
            //After reading the data, closes the cursor
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Opens a database handle to the SQLite local database and returns the
     * vignette associated with the most recent availability starting
     * before the date passed by parameter
     * @param date Target date to filter availabilities and get the last vignette
     * @param context Application context
     * @return Vignette name string in the Availability table. If no value is found, this
     * function falls back to a vignette from the AllowedCars table
     */
    public static String loadVignette(Date date, Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            //Opens the database and queries it for the vignette
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();

            return queryVignette(date, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /** Loads the vignette associated with the most recent availability starting
     * before the date passed by parameter
     * @param date Target date to filter availabilities and get the last vignette
     * @param db DB handle to the SQLite local database
     * @return Vignette name string in the Availability table. If no value is found, this
     * function falls back to a vignette from the AllowedCars table
     */
    public static String queryVignette(Date date, SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            //Filters availabilities prior to target date and returns the most recent one
            final StringBuilder query = new StringBuilder();
            query.append("select A.[VehicleUID], V.[Vignette] ");
            query.append(" from [Availability] as A");

            query.append(" left join [AllowedCars] as V");
            query.append(" on A.[VehicleUID] = V.[UID] ");

            query.append(" where [From] < ?  order by [Date] DESC, [From] DESC LIMIT 1");

            final String[] selectionArgs = new String[]{
                DateUtils.formatCompactMinute(date)
            };

            cursor = db.rawQuery(query.toString(), selectionArgs);

            String vignette = "";

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                final int vignetteIndex = cursor.getColumnIndex("Vignette");
                vignette = cursor.getString(vignetteIndex);
            }

            //In case no vignette has been found, fall back to the AllowedCars table
            if (vignette == null || vignette.isEmpty()) {
                vignette = AllowedCarQueries.queryFirstVignette(db);
            }

            return vignette;
        } catch (final Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Opens a new database handle to the SQLite database and inserts an availability record for the specified date to
     * the Availability table
     * @param contact Contact record object to persist
     * @param date Date stored with the availability
     * @param context Application context
     */
    public static void insertAvailability(final ContactRecord contact,
                                          final String date,
                                          final Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();

            insertAvailabilityRow(contact, date, db);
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
     * Inserts an availability record for the specified date to the Availability table
     * @param contact Contact record object to persist
     * @param date Date stored with the availability
     * @param db DB handle to the SQLite local database
     */
    public static void insertAvailabilityRow(ContactRecord contact,
                                             String date,
                                             SQLiteDatabase db) {
        final String table = "Availability";
        final ContentValues values = new ContentValues();

        //Set the availability object to insert in the local DB
        values.put("UID", contact.name);
        values.put("Date", date); //Date string
        values.put("PosteUID", contact.region);
        values.put("VehicleUID", contact.postcode);
        values.put("EventActivityTypeUID", contact.line2);
        values.put("[From]", contact.phone);
        values.put("[To]", contact.email);
        values.put("Note", contact.line1);

        //Insert the availability object fields into the database
        db.insert(table, null, values);
    }

    /**
     * Delete all the previous availabilities cached in the database for yesterday and the
     * specified date and inserts the list of availabilities
     * @param availabilities ArrayList with the availabilities to be cached
     * @param date Target date to filter availabilities
     * @param db DB handle to the SQLite local database
     */
    public static void replaceAvailabilities(final ArrayList<ContactRecord> availabilities,
                                             final String date,
                                             final SQLiteDatabase db) {
        boolean wasInTransaction = false;

        try {
            //Starts a new database transaction unless one is already active
            wasInTransaction = db.inTransaction();
            if (!wasInTransaction) {
                db.beginTransaction();
            }

            //Erase the previous records for yesterday and the specified date
            final String table = "Availability";
            final String whereClause = "[Date] in (?, ?)";

            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1);

            String yesterday = DateUtils.formatCompactDay(calendar.getTime());
            final String[] whereArgs = new String[]{ yesterday, date };
            db.delete(table, whereClause, whereArgs);

            //Nothing else to do in case no availabilities have been passed
            if (availabilities == null || availabilities.size() == 0) {
                if (!wasInTransaction) {
                    db.setTransactionSuccessful();
                }
                return;
            }

            //Compile SQL statement to insert a new availability record
            final String sql = "insert into Availability ([UID], [Date], [PosteUID], [VehicleUID], [EventActivityTypeUID], [From], [To], [Note]) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

            SQLiteStatement stmt = null;

            //Insert each of the availability objects to the SQLite database
            try {
                stmt = db.compileStatement(sql);

                for (final ContactRecord record : availabilities) {
                    DatabaseUtils.bindObjectToProgram(stmt, 1, record.name);
                    stmt.bindString(2, date);
                    DatabaseUtils.bindObjectToProgram(stmt, 3, record.region);
                    DatabaseUtils.bindObjectToProgram(stmt, 4, record.postcode);
                    DatabaseUtils.bindObjectToProgram(stmt, 5, record.line2);
                    DatabaseUtils.bindObjectToProgram(stmt, 6, record.phone);
                    DatabaseUtils.bindObjectToProgram(stmt, 7, record.email);
                    DatabaseUtils.bindObjectToProgram(stmt, 8, record.line1);
                    stmt.execute();
                }
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }

            //Marks the transaction as successful, if it was started here
            if (!wasInTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            //Clears the database transaction resources, if needed
            if (!wasInTransaction) {
                db.endTransaction();
            }
        }
    }

    /** Opens a database handle to the SQLite local database and updates the values of the specified contact record.
     * The updated values are provided in the contact parameter
     * @param contact Contact record object to persist
     * @param context Android application context
     */
    public static void updateAvailability(final ContactRecord contact, final Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();

            updateAvailabilityRow(contact, db);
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
     * Updates the values of the specified contact record.
     * The updated values are provided in the contact parameter
     * @param contact Contact record object to persist
     * @param db DB handle to the SQLite local database
     */
    public static void updateAvailabilityRow(final ContactRecord contact,
                                             final SQLiteDatabase db) {
        //Update the contact record info that is persisted in the local DB
        final ContentValues values = new ContentValues();
        values.put("[From]", contact.phone);
        values.put("[To]", contact.email);
        values.put("[Note]", contact.line1);
        values.put("[PosteUID]", contact.region);
        values.put("[EventActivityTypeUID]", contact.line2);
        values.put("[VehicleUID]", contact.postcode);

        //Update the DB
        final String table = "Availability";
        final String whereClause = "[UID]=?";
        final String[] whereArgs = new String[]{ contact.name };

        db.update(table, values, whereClause, whereArgs);
    }
}
