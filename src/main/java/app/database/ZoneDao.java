/*
 * Reads and replaces the zone list kept in the ZoneInfo table. loadZones opens its own
 * DatabaseHelper around readZones. readZones and saveZones work on a database the caller supplies
 * and leave it open. saveZones binds each Zone field to the column that readZones reads it from.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelterix.common.types.Zone;

import java.util.ArrayList;

public final class ZoneDao {

    public static ArrayList<Zone> loadZones(Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase d = null;
        try {
            helper = new DatabaseHelper(context);
            d = helper.getReadableDatabase();
            return readZones(d);
        } finally {
            if (d != null)
                d.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * Returns an empty list when the table has no rows but null when any exception is thrown, so
     * callers must handle both.
     */
    public static ArrayList<Zone> readZones(SQLiteDatabase d) {

        Cursor c = null;
        try {
            ArrayList<Zone> schedules = new ArrayList<>();
            c = d.rawQuery("select * from ZoneInfo", null);

            if (c == null || c.getCount() == 0)
                return schedules;

            c.moveToFirst();
            do {
                Zone z = new Zone();
                // Column Radius is read into updatedAt and Opacity into radius; saveZones writes
                // those fields back to the same columns, so the two methods must change together.
                z.id = c.getInt(c.getColumnIndex("Id"));
                z.name = c.getString(c.getColumnIndex("Code"));
                z.centerLat = c.getFloat(c.getColumnIndex("Latitude"));
                z.centerLng = c.getFloat(c.getColumnIndex("Longitude"));
                z.updatedAt = c.getLong(c.getColumnIndex("Radius"));
                z.polygon = c.getString(c.getColumnIndex("Polygon"));
                z.color = c.getString(c.getColumnIndex("BackgroundColor"));
                z.radius = c.getFloat(c.getColumnIndex("Opacity"));

                schedules.add(z);

            } while (c.moveToNext());
            return schedules;
        } catch (Exception ex) {
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Deletes every ZoneInfo row and then inserts the given zones; a null or empty list leaves the
     * table empty. No transaction is opened here, so unless the caller holds one, a failure
     * partway leaves the delete and earlier inserts in place. bindString throws
     * IllegalArgumentException on null, so name, polygon and color must be non-null.
     */
    public static void saveZones(ArrayList<Zone> zones, SQLiteDatabase d) {
        SQLiteStatement stmt = null;
        try {
            //delete all ZoneInfo
            d.delete("ZoneInfo", null, null);

            if (zones != null && zones.size() > 0) {
                stmt = d.compileStatement("insert into ZoneInfo (Id, Code, Radius, Latitude, Longitude, Polygon, BackgroundColor, Opacity) values (?, ?, ?, ?, ?, ?, ?, ?)");
                for (Zone z : zones) {
                    stmt.bindLong(1, z.id);
                    stmt.bindString(2, z.name);
                    stmt.bindLong(3, z.updatedAt);
                    stmt.bindDouble(4, z.centerLat);
                    stmt.bindDouble(5, z.centerLng);
                    stmt.bindString(6, z.polygon);
                    stmt.bindString(7, z.color);
                    stmt.bindDouble(8, z.radius);

                    stmt.execute();
                }
            }
        } finally {
            if (stmt != null)
                stmt.close();
        }
    }

}
