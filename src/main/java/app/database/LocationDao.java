/*
 * Stores location fixes in the Location table and reads them back as EventDetail objects. Each
 * operation comes in two forms: a Context form that opens a new DatabaseHelper, gets a database,
 * calls the matching SQLiteDatabase form and closes both in finally, and a form that works on a
 * database the caller already holds. Rows can be written with action data as JSON
 * (insertLocationRow) or with an empty ActionData (insertPlainLocation). The counts treat a row as
 * action-bearing only when ActionData is neither null nor empty. queryLocations maps columns onto
 * EventDetail fields, and deleteLocations removes rows by the cachedIndex those objects carry.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import app.core.DateUtils;

import com.pelterix.common.types.EventDetail;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.TimeWindow2;

import java.util.ArrayList;
import java.util.Locale;

public final class LocationDao {
    /**
     * Returns the number of rows deleted. A null or empty list returns 0 before any database is
     * opened. Otherwise the cachedIndex of every element is joined into one IN list: for indexes
     * 5, 7 and 9 the clause becomes [Code] in (5,7,9).
     */
    public static int deleteLocations(ArrayList<EventDetail> locations, Context context) {
        DatabaseHelper dbHelper = null; SQLiteDatabase db = null;
        try {
            if (locations == null) return 0;
            int size = locations.size(); if (size <= 0) return 0;
            dbHelper = new DatabaseHelper(context); db = dbHelper.getWritableDatabase();
            EventDetail otherLocation = locations.get(0);
            // The first element is handled before the loop so that the commas go only between
            // values and never before the first one.
            String locationId = "" + otherLocation.cachedIndex;
            otherLocation.hasWebsite();
            for (int i = 1; i < size; i++) {
                otherLocation = locations.get(i); locationId += "," + otherLocation.cachedIndex;
                otherLocation.hasWebsite();
            }
            String whereClause = "[Code] in (" + locationId + ")";
            return db.delete("Location", whereClause, null);
        } finally {
            if (db != null) db.close(); if (dbHelper != null) dbHelper.close();
        }
    }

    public static long countLocations(Context context) {
        DatabaseHelper dbHelper = null; SQLiteDatabase db = null;
        try {
            dbHelper = new DatabaseHelper(context); db = dbHelper.getReadableDatabase();
            // Counts only rows whose ActionData is set, not every row in the table.
            return countActionLocations(db);
        } finally {
            if (db != null) db.close(); if (dbHelper != null) dbHelper.close();
        }
    }

    public static long countActionLocations(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, "Location", "[ActionData] is not null and [ActionData] <> ''", null);
    }

    /**
     * Returns the TimeWindow2 built by queryLocationStats, which is null if counting failed.
     */
    public static TimeWindow2 getGpsState(Context context) {
        DatabaseHelper dbHelper = null; SQLiteDatabase db = null;
        try {
            dbHelper = new DatabaseHelper(context); db = dbHelper.getReadableDatabase();
            return queryLocationStats(db);
        } finally {
            if (db != null) db.close(); if (dbHelper != null) dbHelper.close();
        }
    }

    /**
     * Builds a TimeWindow2 from the total row count first and the count of rows with non-empty
     * ActionData second. On any exception it logs the message and returns null, so callers must
     * check for null.
     */
    public static TimeWindow2 queryLocationStats(SQLiteDatabase db) {
        try {
            long count1 = DatabaseUtils.queryNumEntries(db, "Location", null, null);
            long count2 = DatabaseUtils.queryNumEntries(db, "Location", "[ActionData] is not null and [ActionData] <> ''", null);
            return new TimeWindow2(count1, count2);
        } catch (Exception ex) { Log.e("HypraPro", ex.getMessage()); return null; }
    }

    public static long insertLocation(String sessionUID, Location location, String imagePath, int batteryLevel, TaskRecord action, Context context) {
        DatabaseHelper dbHelper = null; SQLiteDatabase db = null;
        try {
            dbHelper = new DatabaseHelper(context); db = dbHelper.getWritableDatabase();
            return insertLocationRow(sessionUID, location, imagePath, batteryLevel, action, db);
        } finally {
            if (db != null) db.close(); if (dbHelper != null) dbHelper.close();
        }
    }

    /**
     * Returns the new row id, or -1 if an exception was caught. action must not be null: its
     * timeText is the fallback date and toJson() fills ActionData. A missing fix, or one too far
     * from action.getCreatedAt(), stores -1 for the coordinates. For example, an action at 12:00
     * and a fix at 11:20 differ by 40 minutes (2,400,000 ms), so -1 is stored.
     */
    public static long insertLocationRow(String sessionUID, Location location, String imagePath, int batteryLevel, TaskRecord action, SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            values.put("SessionUID", sessionUID);
            String locationDate; double latitude, longitude;
            // -1 marks any bearing, accuracy or speed that the fix does not report.
            float bearing=-1, accuracy=-1, speed=-1;
            // The fix is used only when it lies within 30 minutes of the action
            if (location == null || Math.abs(action.getCreatedAt().getTime() - location.getTime()) > 1800000) {
                latitude = -1; longitude = -1; locationDate = action.timeText;
            } else {
                latitude = location.getLatitude(); longitude = location.getLongitude();
                if (location.hasBearing()) bearing = location.getBearing();
                if (location.hasAccuracy()) accuracy = location.getAccuracy();
                if (location.hasSpeed()) speed = location.getSpeed();
                locationDate = DateUtils.formatLocationTime(location, "yyyyMMddHHmmssSSS");
            }
            values.put("Latitude", latitude); values.put("Longitude", longitude); values.put("Bearing", bearing);
            values.put("Accuracy", accuracy); values.put("Speed", speed); values.put("Battery", batteryLevel);
            // A null image path is stored as an empty string, and queryLocations turns that back
            // into null.
            values.put("Date", locationDate); if (imagePath == null) imagePath = "";
            values.put("Vignette", imagePath); values.put("ActionData", action.toJson());
            return db.insert("Location", "Code", values);
        } catch (Exception ex) { Log.e("HypraPro", ex.toString()); return -1; }
    }

    /**
     * Same column layout as insertLocationRow, but with no action. The fix is always used, so
     * location must not be null, or the call returns -1 from the catch. ActionData is written as
     * an empty string, which keeps the row out of countActionLocations.
     */
    public static long insertPlainLocation(String sessionUID, Location location, String imagePath, int batteryLevel, SQLiteDatabase db, Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put("SessionUID", sessionUID);
            float bearing = -1, accuracy = -1, speed = -1;
            double latitude = location.getLatitude(), longitude = location.getLongitude();
            if (location.hasBearing()) bearing = location.getBearing();
            if (location.hasAccuracy()) accuracy = location.getAccuracy();
            if (location.hasSpeed()) speed = location.getSpeed();
            String actionDate = DateUtils.formatLocationTime(location, "yyyyMMddHHmmssSSS");
            values.put("Latitude", latitude); values.put("Longitude", longitude); values.put("Bearing", bearing);
            values.put("Accuracy", accuracy); values.put("Speed", speed); values.put("Battery", batteryLevel);
            values.put("Date", actionDate); if (imagePath == null) imagePath = "";
            values.put("Vignette", imagePath); values.put("ActionData", "");
            return db.insert("Location", "Code", values);
        } catch (Exception ex) { Log.e("HypraPro", ex.toString()); return -1; }
    }

    /**
     * The caller owns dbHelper. Only the database obtained here is closed, and the helper is left
     * open for further use.
     */
    public static long saveLocation(String sessionUID, Location location, String imagePath, int batteryLevel, DatabaseHelper dbHelper, Context context) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            return insertPlainLocation(sessionUID, location, imagePath, batteryLevel, db, context);
        } finally { if (db != null) db.close(); }
    }

    public static ArrayList<EventDetail> getLocations(int count, Context context) {
        DatabaseHelper dbHelper = null; SQLiteDatabase db = null;
        try {
            dbHelper = new DatabaseHelper(context); db = dbHelper.getReadableDatabase();
            return queryLocations(count, db);
        } finally {
            if (db != null) db.close(); if (dbHelper != null) dbHelper.close();
        }
    }

    /**
     * Returns up to count rows, newest Code first, as EventDetail objects. An empty table gives an
     * empty list, while any exception gives null. Columns are stored in unrelated EventDetail
     * fields: Date goes to description, SessionUID to name, Bearing to price, Accuracy to
     * altitude, Speed to radius, Battery to rating, Vignette to imageUrl and ActionData to
     * website.
     */
    public static ArrayList<EventDetail> queryLocations(int count, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            ArrayList<EventDetail> locations = new ArrayList<>();
            // Locale.ROOT keeps the LIMIT number in ASCII digits whatever the device locale is.
            String query = String.format(Locale.ROOT, "select * from [%s] order by [Code] desc LIMIT %d", "Location", count);
            cursor = db.rawQuery(query, null);
            if (cursor == null || cursor.getCount() == 0) return locations;
            cursor.moveToFirst();
            int index1 = cursor.getColumnIndex("Code");
            int index2 = cursor.getColumnIndex("Latitude");
            int index3 = cursor.getColumnIndex("Longitude");
            int index4 = cursor.getColumnIndex("Bearing");
            int index5 = cursor.getColumnIndex("Accuracy");
            int index6 = cursor.getColumnIndex("Speed");
            int index7 = cursor.getColumnIndex("Battery");
            int index8 = cursor.getColumnIndex("Date");
            int index9 = cursor.getColumnIndex("SessionUID");
            int index10 = cursor.getColumnIndex("Vignette");
            int index11 = cursor.getColumnIndex("ActionData");
            do {
                EventDetail detail = new EventDetail();
                detail.cachedIndex = cursor.getInt(index1);
                detail.description = cursor.getString(index8);
                detail.name = cursor.getString(index9);
                detail.latitude = cursor.getDouble(index2);
                detail.longitude = cursor.getDouble(index3);
                detail.price = cursor.getDouble(index4);
                detail.altitude = cursor.getDouble(index5);
                detail.radius = cursor.getDouble(index6);
                detail.rating = cursor.getFloat(index7);
                detail.imageUrl = cursor.getString(index10);
                // Empty strings written by the insert methods become null, so callers can test for
                // null to find a missing image or action.
                if (detail.imageUrl.isEmpty()) detail.imageUrl = null;
                detail.website = cursor.getString(index11);
                if (detail.website.isEmpty()) detail.website = null;
                locations.add(detail);
            } while (cursor.moveToNext());
            return locations;
        } catch (Exception ex) { return null; }
        finally { if (cursor != null) cursor.close(); }
    }
}
