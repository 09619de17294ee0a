/*
 * Reads and writes rows of the InfoPerceptionVoyage table, one per voyage keyed by VoyageUID,
 * mapping them to and from RoomDetail objects. The batch delete also hands its voyage list to
 * BeneficiaryDao on the same database. The single-field setters each take a Context, open their
 * own writable database through DatabaseHelper, update one column, and close the database and
 * helper in finally. The bulk insert and delete take an open SQLiteDatabase from the caller. Where
 * a boolean isFirst appears, it picks between paired columns ending in 1 and 2.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelterix.common.types.RoomDetail;

import java.util.ArrayList;

public final class VoyageStore {

    /**
     * Quotes each UID with sqlEscapeString into one IN list. Example: ["v1", "v'2"] becomes
     * [VoyageUID] in ('v1','v''2'). After the voyage rows are deleted, the original unquoted list
     * goes to BeneficiaryDao.deleteByVoyages. A null or empty list skips both steps.
     */
    public static void deleteVoyages(ArrayList<String> voyageUIDs, SQLiteDatabase db)
    {
        if(voyageUIDs != null && voyageUIDs.size() > 0)
        {
            ArrayList<String> quoted = new ArrayList<>();
            for(String voyageUID : voyageUIDs)
            {
                quoted.add(DatabaseUtils.sqlEscapeString(String.valueOf(voyageUID)));
            }
            String where = String.format("[VoyageUID] in (%s)", TextUtils.join(",", quoted));
            db.delete("InfoPerceptionVoyage", where, null);
            BeneficiaryDao.deleteByVoyages(voyageUIDs, db);
        }
    }

    /**
     * Copies only the first row into a new RoomDetail, or returns null for a null or empty cursor.
     * The caller keeps ownership of the cursor and must close it. Every one of the sixteen names
     * looked up must be among the cursor's columns.
     */
    public static RoomDetail readVoyage(Cursor crs)
    {
        if(crs == null || crs.getCount() == 0)
        {
            return null;
        }
        crs.moveToFirst();
        int columnUID = crs.getColumnIndex("VoyageUID");
        int columnHowToPayId = crs.getColumnIndex("HowToPayId");
        int columnServerValue = crs.getColumnIndex("ServerValue");
        int columnDriverValue = crs.getColumnIndex("DriverValue");
        int columnReasonId = crs.getColumnIndex("DeviationReasonId");
        int columnDriverNote = crs.getColumnIndex("DriverNote");
        int columnWaitMinutes1 = crs.getColumnIndex("WaitMinutes1");
        int columnNbrSteps1 = crs.getColumnIndex("NbrSteps1");
        int columnAccompPresent1 = crs.getColumnIndex("AccompanistPresent1");
        int columnHours1 = crs.getColumnIndex("NbrHours1");
        int columnWaitMinutes2 = crs.getColumnIndex("WaitMinutes2");
        int columnNbrSteps2 = crs.getColumnIndex("NbrSteps2");
        int columnAccompPresent2 = crs.getColumnIndex("AccompanistPresent2");
        int columnHours2 = crs.getColumnIndex("NbrHours2");
        int columnDeviationNote = crs.getColumnIndex("DeviationNote");
        int columnMaxFareAmount = crs.getColumnIndex("MaxFareAmount");

        // This pairing of columns to fields, for example DeviationReasonId to floor and
        // MaxFareAmount to rating, has to match insertVoyages and updateVoyage so a stored
        // RoomDetail reads back unchanged.
        RoomDetail roomDetail = new RoomDetail();
        roomDetail.code = crs.getString(columnUID);
        roomDetail.capacity = crs.getInt(columnHowToPayId);
        roomDetail.latitude = crs.getDouble(columnServerValue);
        roomDetail.longitude = crs.getDouble(columnDriverValue);
        roomDetail.floor = crs.getInt(columnReasonId);
        roomDetail.name = crs.getString(columnDriverNote);
        roomDetail.beds = crs.getInt(columnWaitMinutes1);
        roomDetail.baths = crs.getInt(columnNbrSteps1);
        roomDetail.maxGuests = crs.getInt(columnAccompPresent1);
        roomDetail.sizeM2 = crs.getInt(columnHours1);
        roomDetail.minStay = crs.getInt(columnWaitMinutes2);
        roomDetail.maxStay = crs.getInt(columnNbrSteps2);
        roomDetail.weekdayRate = crs.getInt(columnAccompPresent2);
        roomDetail.weekendRate = crs.getInt(columnHours2);
        roomDetail.type = crs.getString(columnDeviationNote);
        roomDetail.rating = crs.getDouble(columnMaxFareAmount);

        return roomDetail;
    }

    /**
     * Selects all columns so readVoyage finds every name. The cursor is closed once the RoomDetail
     * is built. Null comes back when no row has the UID.
     */
    public static RoomDetail findVoyage(String uid, SQLiteDatabase db)
    {
        Cursor crs = null;
        try
        {
            crs = db.rawQuery("select * from InfoPerceptionVoyage where [VoyageUID]=?", new String[]{uid});
            return readVoyage(crs);
        }
        finally
        {
            if(crs != null)
            {
                crs.close();
            }
        }
    }

    /**
     * Reuses one ContentValues for every voyage. This works because each pass puts all sixteen
     * keys again, replacing the previous voyage's values. A null list is ignored, and no
     * transaction is opened here.
     */
    public static void insertVoyages(ArrayList<RoomDetail> voyages, SQLiteDatabase db)
    {
        if(voyages == null)
        {
            return;
        }

        final ContentValues values = new ContentValues();
        for(RoomDetail detail : voyages)
        {
            values.put("VoyageUID", detail.code);
            values.put("HowToPayId", detail.capacity);
            values.put("ServerValue", detail.latitude);
            values.put("DriverValue", detail.longitude);
            values.put("DriverNote", detail.name);
            values.put("DeviationNote", detail.type);
            values.put("WaitMinutes1", detail.beds);
            values.put("NbrSteps1", detail.baths);
            values.put("AccompanistPresent1", detail.maxGuests);
            values.put("NbrHours1", detail.sizeM2);
            values.put("WaitMinutes2", detail.minStay);
            values.put("NbrSteps2", detail.maxStay);
            values.put("AccompanistPresent2", detail.weekdayRate);
            values.put("NbrHours2", detail.weekendRate);
            values.put("DeviationReasonId", detail.floor);
            values.put("MaxFareAmount", detail.rating);

            String table = "InfoPerceptionVoyage";
            db.insert(table, null, values);
        }
    }

    /**
     * Opens a writable database around the call to the SQLiteDatabase overload and passes on its
     * count of updated rows.
     */
    public static int updateVoyage(RoomDetail detail, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;

        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
            return updateVoyage(detail, db);
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * Writes fifteen columns. code is used only to select the row, so VoyageUID itself is never
     * changed. Returns 0 when no row has that code.
     */
    public static int updateVoyage(RoomDetail detail, SQLiteDatabase db)
    {
        ContentValues values = new ContentValues();
        values.put("DeviationReasonId", detail.floor);
        values.put("HowToPayId", detail.capacity);
        values.put("ServerValue", detail.latitude);
        values.put("DriverValue", detail.longitude);
        values.put("DriverNote", detail.name);
        values.put("DeviationNote", detail.type);
        values.put("WaitMinutes1", detail.beds);
        values.put("NbrSteps1", detail.baths);
        values.put("AccompanistPresent1", detail.maxGuests);
        values.put("NbrHours1", detail.sizeM2);
        values.put("WaitMinutes2", detail.minStay);
        values.put("NbrSteps2", detail.maxStay);
        values.put("AccompanistPresent2", detail.weekdayRate);
        values.put("NbrHours2", detail.weekendRate);
        values.put("MaxFareAmount", detail.rating);

        String table = "InfoPerceptionVoyage";
        String where = "[VoyageUID]=?";
        return db.update(table, values, where, new String[]{detail.code});
    }

    /**
     * isFirst true writes AccompanistPresent1 and false writes AccompanistPresent2; the other
     * column keeps its value. Returns the number of rows changed.
     */
    public static int setAccompanistPresent(String identifier, int present, boolean isFirst, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            String column = isFirst ? "AccompanistPresent1" : "AccompanistPresent2";

            values.put(column, present);

            String table = "InfoPerceptionVoyage";
            String where = "[VoyageUID]=?";
            return db.update(table, values, where, new String[]{identifier});
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * Works like the reservation version but on InfoPerceptionVoyage: serverValue is stored in
     * DriverValue, and ServerValue stays as it was.
     */
    public static int updateDeviation(String identifier, double serverValue, int deviationReasonId, String deviationNote, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("DeviationReasonId", deviationReasonId);
            value.put("DeviationNote", deviationNote);
            value.put("DriverValue", serverValue);

            String table = "InfoPerceptionVoyage";
            String where = "[VoyageUID]=?";

            return db.update(table, value, where, new String[]{identifier});
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * The hours are converted to text before storing, using Java's double-to-string conversion, so
     * 1.5 is written as "1.5" and 2 as "2.0". Returns the number of rows changed.
     */
    public static int setNbrHours(String identifier, double nbrHours, boolean isFirst, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            // Defaults to the second column and switches to NbrHours1 only when isFirst is set.
            // Both branches build the same text.
            String column = "NbrHours2";
            String value = "" + nbrHours;

            if(isFirst)
            {
                column = "NbrHours1";
                value = "" + nbrHours;
            }
            values.put(column, value);

            String table = "InfoPerceptionVoyage";
            String where = "[VoyageUID]=?";

            return db.update(table, values, where, new String[]{identifier});
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * isFirst selects NbrSteps1, otherwise NbrSteps2. Only that one column is updated, as an
     * integer.
     */
    public static int setNbrSteps(String identifier, int nbrSteps, boolean isFirst, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            String column = isFirst ? "NbrSteps1" : "NbrSteps2";

            values.put(column, nbrSteps);

            String table = "InfoPerceptionVoyage";
            String where = "[VoyageUID]=?";
            return db.update(table, values, where, new String[]{identifier});
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * Replaces only the voyage's DriverNote and returns the number of rows changed, 0 when the UID
     * is unknown.
     */
    public static int setDriverNote(String identifier, String driverNote, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();

            ContentValues value = new ContentValues();
            value.put("DriverNote", driverNote);

            String table = "InfoPerceptionVoyage";
            String where = "[VoyageUID]=?";
            return db.update(table, value, where, new String[]{identifier});
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }

    /**
     * isFirst selects WaitMinutes1, otherwise WaitMinutes2. The minutes are stored as an integer,
     * unlike setNbrHours, which stores text.
     */
    public static int setWaitMinutes(String identifier, int nbrMinutes, boolean isFirst, Context context)
    {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try
        {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            String column = isFirst ? "WaitMinutes1" : "WaitMinutes2";

            values.put(column, nbrMinutes);

            String table = "InfoPerceptionVoyage";
            String where = "[VoyageUID]=?";
            return db.update(table, values, where, new String[]{identifier});
        }
        finally
        {
            if(db != null)
            {
                db.close();
            }
            if(dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }
}
