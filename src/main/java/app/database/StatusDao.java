/*
 * Holds four status flags and reads and writes them in the Status table, which is read as a single
 * row. The static Context methods open their own DatabaseHelper and delegate to the SQLiteDatabase
 * variants, which leave the database open. Each method that writes the table calls
 * SettingsHolder.clearInstance() afterwards. Flags are stored as integers, and only a stored 1
 * reads back as true.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.SettingsHolder;

public final class StatusDao {
    public boolean available;
    public boolean acceptCalls;
    public boolean pickup;
    public boolean onBreak;

    public StatusDao() {
    }

    /**
     * setMode runs first, and the available argument is assigned after it, so it overrides the
     * value setMode chose. Example: mode 0 with available false gives available false, pickup
     * false and onBreak false. A mode other than 0, 1 or 2 leaves pickup and onBreak false.
     */
    public StatusDao(boolean available, boolean acceptCalls, int mode) {
        setMode(mode);
        this.acceptCalls = acceptCalls;
        this.available = available;
    }

    public StatusDao(boolean available, boolean acceptCalls, boolean pickup, boolean onBreak) {
        this.available = available;
        this.acceptCalls = acceptCalls;
        this.pickup = pickup;
        this.onBreak = onBreak;
    }

    public static StatusDao loadStatus(Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase d = null;
        try {
            helper = new DatabaseHelper(context);
            d = helper.getReadableDatabase();
            return readStatus(d);
        } finally {
            if (d != null)
                d.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * Returns null when the table has no row and reads only the first row. A stored value other
     * than 1, such as 2, reads as false.
     */
    public static StatusDao readStatus(SQLiteDatabase d) {
        Cursor c = null;
        try {
            StatusDao status = null;
            c = d.rawQuery("select * from Status Limit 1", null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                boolean available = c.getInt(c.getColumnIndex("Available")) == 1;
                boolean acceptCalls = c.getInt(c.getColumnIndex("AcceptCalls")) == 1;
                boolean pickup = c.getInt(c.getColumnIndex("Pickup")) == 1;
                boolean onBreak = c.getInt(c.getColumnIndex("OnBreak")) == 1;

                status = new StatusDao(available, acceptCalls, pickup, onBreak);
            }
            return status;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Calls delete on Status and then inserts a row with all four flags set to 0. This creates a
     * row even on an empty table, where updateDefaultStatus would change nothing.
     */
    public static void insertDefaultStatus(SQLiteDatabase d) {
        d.delete("Status", "", null);
        ContentValues values = new ContentValues();
        values.put("Available", 0);
        values.put("AcceptCalls", 0);
        values.put("Pickup", 0);
        values.put("OnBreak", 0);
        d.insert("Status", null, values);

        SettingsHolder.clearInstance();
    }

    public static void resetStatus(Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase d = null;
        try {
            helper = new DatabaseHelper(context);
            d = helper.getWritableDatabase();
            updateDefaultStatus(d);
        } finally {
            if (d != null)
                d.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * Sets all four flags to 0 on every existing row; on an empty table nothing is written.
     */
    public static void updateDefaultStatus(SQLiteDatabase d) {
        ContentValues values = new ContentValues();
        values.put("Available", 0);
        values.put("AcceptCalls", 0);
        values.put("Pickup", 0);
        values.put("OnBreak", 0);
        d.update("Status", values, null, null);

        SettingsHolder.clearInstance();
    }

    public static void saveStatus(StatusDao sta, Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase d = null;
        try {
            helper = new DatabaseHelper(context);
            d = helper.getWritableDatabase();
            writeStatus(sta, d);
        } finally {
            if (d != null)
                d.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * Writes all four flags as 1 or 0 to every row, and sta must be non-null. No row is added when
     * the table is empty.
     */
    public static void writeStatus(StatusDao sta, SQLiteDatabase d) {
        ContentValues cv = new ContentValues();
        cv.put("Available", sta.available ? 1 : 0);
        cv.put("AcceptCalls", sta.acceptCalls ? 1 : 0);
        cv.put("Pickup", sta.pickup ? 1 : 0);
        cv.put("OnBreak", sta.onBreak ? 1 : 0);
        d.update("Status", cv, null, null);

        SettingsHolder.clearInstance();
    }

    public static void saveFlags(int pickup, int onBreak, int available, Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase d = null;
        try {
            helper = new DatabaseHelper(context);
            d = helper.getWritableDatabase();
            writeFlags(pickup, onBreak, available, d);
        } finally {
            if (d != null)
                d.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * Writes the three ints as given and leaves AcceptCalls unchanged. readStatus maps only 1 to
     * true, so any other value reads back as false.
     */
    public static void writeFlags(int pickup, int onBreak, int available, SQLiteDatabase d) {
        ContentValues cv = new ContentValues();
        cv.put("Pickup", pickup);
        cv.put("OnBreak", onBreak);
        cv.put("Available", available);
        d.update("Status", cv, null, null);

        SettingsHolder.clearInstance();
    }

    public StatusDao copy() {
        return new StatusDao(available, acceptCalls, pickup, onBreak);
    }

    /**
     * pickup is checked before onBreak, so with both true the mode is 1; available plays no part
     * in the result.
     */
    public int getMode() {
        if(pickup)
            return 1;
        if(onBreak)
            return 2;
        return 0;
    }

    /**
     * Modes 1 and 2 clear available, and only mode 0 sets it to true. Values outside 0 to 2 change
     * nothing.
     */
    public void setMode(int mode) {
        switch (mode) {
            case 0:
                pickup = false;
                onBreak = false;
                available = true;
                break;
            case 1:
                available = false;
                pickup = true;
                onBreak = false;
                break;
            case 2:
                available = false;
                pickup = false;
                onBreak = true;
                break;
        }
    }
}
