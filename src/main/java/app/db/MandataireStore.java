package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.DateUtils;

import com.pelterix.common.sev.types.DateRange;

import java.util.ArrayList;
import java.util.Date;

/**
 * SQLite data access for the <code>SevMandataires</code> table.
 *
 * <p>Public {@link Context} wrappers open and close their own SQLite
 * handle; the {@link SQLiteDatabase} overloads work on an already-open
 * handle.</p>
 */
public final class MandataireStore {

    /**
     * Delete every mandate row for the given agency. No-op if no
     * matching row.
     */
    public static void deleteByAgency(String agencyId, Context context) {
        // Both handles start null so the finally block can tell whether the helper constructor or
        // getWritableDatabase threw before assignment.
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SevDatabaseHelper(context);
            db = helper.getWritableDatabase();
            deleteByAgencyId(agencyId, db);
        } finally {
            // The database is closed before the helper that opened it.
            if (db != null) db.close();
            if (helper != null) helper.close();
        }
    }

    /**
     * DELETE by agency on an already-open writable database.
     */
    public static void deleteByAgencyId(String agencyId, SQLiteDatabase db) {
        db.delete("SevMandataires", "[RevenuAgencyID] = ?",
                new String[]{agencyId});
    }

    private static ArrayList<DateRange> readList(Cursor cursor) {
        ArrayList<DateRange> ranges = new ArrayList<DateRange>();
        // A null or empty cursor gives an empty list, never null; null from readAll means a caught
        // exception instead.
        if ((cursor == null) || (cursor.getCount() == 0)) {
            return ranges;
        }

        // A fresh cursor sits before the first row, where isAfterLast is false but reads fail, so
        // it must be moved first.
        cursor.moveToFirst();
        // Indexes are looked up once per cursor; getColumnIndex returns -1 for a column the query
        // did not select.
        final int agencyIdIndex = cursor.getColumnIndex("RevenuAgencyID");
        final int acceptIdIndex = cursor.getColumnIndex("MandataireDeviceUID");
        final int agencyUidIndex = cursor.getColumnIndex("MandataireUID");
        final int creationDateIndex = cursor.getColumnIndex("CreationDate");
        final int confirmedDateIndex = cursor.getColumnIndex("ConfirmedDate");

        while (!cursor.isAfterLast()) {
            final String agencyId = cursor.getString(agencyIdIndex);
            final String acceptId = cursor.getString(acceptIdIndex);
            final String agencyUid = cursor.getString(agencyUidIndex);
            final String creationStr = cursor.getString(creationDateIndex);
            final String confirmedStr = cursor.getString(confirmedDateIndex);

            // Argument order follows the columns read above: agency ID, device UID, mandataire
            // UID, creation date, confirmed date.
            final DateRange entity = new DateRange(agencyId, acceptId,
                    agencyUid, creationStr, confirmedStr);
            ranges.add(entity);
            cursor.moveToNext();
        }
        return ranges;
    }

    /**
     * Read every mandate row. Returns {@code null} on database error.
     */
    public static ArrayList<DateRange> readAll(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("select * from [%s]",
                            "SevMandataires"), null);
            return readList(cursor);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Upsert one mandate row by {@code MandataireDeviceUID} (DELETE +
     * INSERT inside the same open handle).
     */
    public static void save(DateRange dateRange, SQLiteDatabase db) {
        // Deleting first keeps one row per MandataireDeviceUID; the key is getFromDate, the same
        // value inserted below.
        db.delete("SevMandataires", "[MandataireDeviceUID]=?",
                new String[]{dateRange.getFromDate()});

        ContentValues values = new ContentValues();
        values.put("RevenuAgencyID", dateRange.getCode());
        values.put("MandataireDeviceUID", dateRange.getFromDate());
        values.put("MandataireUID", dateRange.getToDate());
        values.put("CreationDate", dateRange.getFromDateText());
        values.put("ConfirmedDate", dateRange.getToDateText());
        db.insert("SevMandataires", null, values);
    }

    /**
     * Bulk insert mandate rows.
     */
    public static void saveAll(ArrayList<DateRange> dateRanges, SQLiteDatabase db) {
        // Nothing is deleted first here, so rows already holding the same MandataireDeviceUID stay
        // and duplicates in the list are each inserted.
        for (int i = 0; i < dateRanges.size(); i++) {
            DateRange dateRange = dateRanges.get(i);
            ContentValues values = new ContentValues();
            values.put("RevenuAgencyID", dateRange.getCode());
            values.put("MandataireDeviceUID", dateRange.getFromDate());
            values.put("MandataireUID", dateRange.getToDate());
            values.put("CreationDate", dateRange.getFromDateText());
            values.put("ConfirmedDate", dateRange.getToDateText());
            db.insert("SevMandataires", null, values);
        }
    }

    /**
     * Confirm every mandate row for the given agency — sets
     * {@code ConfirmedDate} to now. Returns {@code true} if at least
     * one row updated, {@code false} if none matched.
     */
    public static boolean confirmByAgency(String code, Context context) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SevDatabaseHelper(context);
            db = helper.getWritableDatabase();
            return confirmByAgencyId(code, db);
        } finally {
            if (db != null) db.close();
            if (helper != null) helper.close();
        }
    }

    /**
     * UPDATE on an already-open writable database.
     * Returns {@code true} if any rows were updated.
     */
    public static boolean confirmByAgencyId(String code, SQLiteDatabase db) {
        // ConfirmedDate is written as text in the DateUtils compact-second format.
        String now = DateUtils.formatCompactSecond(new Date());

        ContentValues values = new ContentValues();
        values.put("ConfirmedDate", now);

        // update returns the affected row count; zero means no row for this agency and is reported
        // as false.
        return (db.update("SevMandataires", values,
                "[RevenuAgencyID]=?", new String[]{ code }) > 0);
    }
}
