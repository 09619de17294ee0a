/*
 * Reads and writes the Voyage table as Leg objects, each carrying a PlaceAddress, a CountBlock and
 * a ContactDetails. readVoyage and toContentValues are mirror mappings between columns and those
 * fields, and every finder goes through readVoyage. Whole-reservation and date-based deletes first
 * list the affected UIDs, hand them to VoyageStore.deleteVoyages, and only then delete the Voyage
 * rows. The remaining writers flip single status columns such as ClientInOut, NoLoad or
 * DriverArrived. Context overloads open and close their own DatabaseHelper, while SQLiteDatabase
 * overloads leave the connection to the caller.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelterix.common.types.ContactDetails;
import com.pelterix.common.types.CountBlock;
import com.pelterix.common.types.GeoPoint;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.PlaceAddress;

import java.util.ArrayList;

@SuppressWarnings("Duplicates")
public final class VoyageTable {

    /**
     * Query strings are built once in the static block with the table name substituted; row values
     * are bound through ? parameters.
     */
    private static final String selectByUidAndType;
    private static final String selectByUidOrdered;
    private static final String selectLatestByReservationAndType;

    static {
        selectByUidAndType = String.format("select * from [%s] where [UID] = ? and [TypeCourse] = ?", "Voyage");
        selectByUidOrdered = String.format("select * from [%s] where [UID] = ? order by [ArriveTime] asc", "Voyage");
        selectLatestByReservationAndType = String.format("select * from [%s] where [ReservationUID] = ? and [TypeCourse] = ? Order by [ArriveTime] desc Limit 1", "Voyage");
    }

    /**
     * Sets ClientInOut to 1 on every row with this UID, whatever its TypeCourse.
     * setClientInOutForDeparture and setClientInOutForArrival limit the same change to 'D' or 'E'
     * rows.
     */
    public static void setClientInOut(String voyageUid, SQLiteDatabase db) {
        ContentValues voyageValues = new ContentValues();
        voyageValues.put("ClientInOut", 1);
        db.update("Voyage", voyageValues, "[UID]=?", new String[]{voyageUid});
    }

    /**
     * Returns the number of rows updated, so 0 means no Voyage row has that UID.
     */
    public static int submitInfoPerceptionByUid(String id, Context context) {
        SQLiteDatabase db = null;
        DatabaseHelper databaseHelper = null;
        try {
            databaseHelper = new DatabaseHelper(context);
            db = databaseHelper.getWritableDatabase();
            return setInfoPerceptionSubmitted(id, db);
        } finally {
            if (db != null) {
                db.close();
            }            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    public static int setInfoPerceptionSubmitted(String id, SQLiteDatabase db) {
        ContentValues voyageValues = new ContentValues();
        voyageValues.put("InfoPerceptionSubmitted", 1);
        return db.update("Voyage", voyageValues, "[UID]=?", new String[]{id});
    }

    /**
     * Takes the reservation's row with the smallest ArriveTime and compares its UID to voyageUid
     * ignoring case. A reservation with no rows gives false.
     */
    public static boolean isFirstVoyageUid(String reservationUid, String voyageUid, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String query = String.format("select * from [%s] where [ReservationUID] = ? order by [ArriveTime] asc Limit 1", "Voyage");
            cursor = db.rawQuery(query, new String[]{reservationUid});

            if (cursor == null || cursor.getCount() == 0) {
                return false;
            }

            cursor.moveToFirst();
            Leg voyage = readVoyage(cursor);
            return voyage.id.equalsIgnoreCase(voyageUid);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The UIDs must be listed before the Voyage rows are deleted. listUidsByReservation reads from
     * this table, so in the reverse order it would find nothing and VoyageStore.deleteVoyages
     * would receive an empty list.
     */
    public static void deleteByReservation(String reservationUid, SQLiteDatabase db) {
        ArrayList<String> voyageUids = listUidsByReservation(reservationUid, db);
        VoyageStore.deleteVoyages(voyageUids, db);
        db.delete("Voyage", "ReservationUID = ?", new String[]{reservationUid});
    }

    /**
     * Builds one statement with the UIDs as literals in an IN list and runs it through execSQL.
     * Example: UIDs a and b'c give delete from [Voyage] where [UID] in ('a','b''c'). A null or
     * empty list runs nothing.
     */
    public static void deleteByUids(ArrayList<String> voyageUids, SQLiteDatabase db) {
        if (voyageUids != null && voyageUids.size() > 0) {
            ArrayList<String> quotedUids = new ArrayList<String>();
            for (String voyageUid : voyageUids) {
                // each UID is escaped so that quotes inside it cannot alter the statement
                quotedUids.add(DatabaseUtils.sqlEscapeString(String.valueOf(voyageUid)));
            }
            String query = String.format(
                    "delete from [%s] where [UID] in (%s)",
                    "Voyage",
                    TextUtils.join(",", quotedUids));
            db.execSQL(query);
        }
    }

    /**
     * Removes only the row of this UID whose TypeCourse is 'D'; other rows sharing the UID are
     * kept.
     */
    public static void deleteDepartureByUid(String voyageUid, SQLiteDatabase db) {
        db.delete(
                "Voyage",
                "[UID] = ? and [TypeCourse] = 'D'",
                new String[]{voyageUid});
    }

    /**
     * Follows the same order as deleteByReservation: gather the UIDs, remove their VoyageStore
     * data, then delete the rows by UID. date is matched against the first eight characters of
     * ArriveTime, as in listUidsBefore.
     */
    public static void deleteVoyagesBefore(String date, SQLiteDatabase db) {
        //delete voyage info from the database
        ArrayList<String> voyageUids = listUidsBefore(date, db);
        VoyageStore.deleteVoyages(voyageUids, db);
        deleteByUids(voyageUids, db);
    }

    /**
     * Maps the cursor's current row into a new Leg with fresh PlaceAddress, CountBlock and
     * ContactDetails attached, without moving the cursor. It mirrors toContentValues column for
     * column, so a column added to one must be added to the other. Columns land in differently
     * named fields, for instance ClientInOut in status.pending and TypeCourse in contact.kind.
     */
    public static Leg readVoyage(Cursor cursor) {
        Leg voyage = new Leg();
        CountBlock countBlock = new CountBlock();
        ContactDetails contactDetails = new ContactDetails();
        PlaceAddress place = new PlaceAddress();
        voyage.location = place;
        voyage.status = countBlock;
        voyage.contact = contactDetails;

        voyage.id = cursor.getString(cursor.getColumnIndex("UID"));
        voyage.label = cursor.getString(cursor.getColumnIndex("ReservationUID"));
        voyage.isPrimary = cursor.getShort(cursor.getColumnIndex("IsService"));
        voyage.arriveText = cursor.getString(cursor.getColumnIndex("ArriveTime"));
        voyage.departText = cursor.getString(cursor.getColumnIndex("DepartureTime"));
        voyage.jobNumber = cursor.getString(cursor.getColumnIndex("MapAddress"));
        place.setName(cursor.getString(cursor.getColumnIndex("Address")));
        place.setLabel(cursor.getString(cursor.getColumnIndex("CodePastille")));
        int latIndex = cursor.getColumnIndex("Lat");
        int lonIndex = cursor.getColumnIndex("Lon");
        // Coordinates are set only when Lat and Lon both hold values; a NULL in either leaves
        // them unset.
        if (!cursor.isNull(latIndex) && !cursor.isNull(lonIndex)) {
            place.setCoordinates(cursor.getDouble(latIndex), cursor.getDouble(lonIndex));
        }
        voyage.sequence = cursor.getInt(cursor.getColumnIndex("ServiceId"));
        voyage.dueText = cursor.getString(cursor.getColumnIndex("EarliestTime"));

        contactDetails.kind = cursor.getString(cursor.getColumnIndex("TypeCourse"));
        contactDetails.flags = cursor.getInt(cursor.getColumnIndex("TypeEntente"));
        contactDetails.name =  cursor.getString(cursor.getColumnIndex("BeneficiaryName"));
        contactDetails.note = cursor.getString(cursor.getColumnIndex("Note"));
        contactDetails.state = cursor.getInt(cursor.getColumnIndex("Editable"));
        contactDetails.phone = cursor.getString(cursor.getColumnIndex("Phone"));
        contactDetails.seq = cursor.getInt(cursor.getColumnIndex("InfoPerceptionType"));
        contactDetails.count = cursor.getInt(cursor.getColumnIndex("InfoPerceptionSubmitted"));
        contactDetails.address = cursor.getString(cursor.getColumnIndex("MessageBeforeStart"));

        countBlock.pending = cursor.getInt(cursor.getColumnIndex("ClientInOut"));
        countBlock.done = cursor.getInt(cursor.getColumnIndex("NoLoad"));
        countBlock.failed = cursor.getInt(cursor.getColumnIndex("DriverArrived"));
        countBlock.skipped = cursor.getInt(cursor.getColumnIndex("CaretakeEnabled"));
        countBlock.total = cursor.getInt(cursor.getColumnIndex("CaretakeStartEnd"));
        countBlock.retries = cursor.getInt(cursor.getColumnIndex("AssistanceEnabled"));
        countBlock.state = cursor.getInt(cursor.getColumnIndex("AssistanceStartEnd"));

        return voyage;
    }

    public static Leg getByUidAndType(String id, String type, Context context) {
        SQLiteDatabase db = null;
        DatabaseHelper databaseHelper = null;
        try {
            databaseHelper = new DatabaseHelper(context);
            db = databaseHelper.getReadableDatabase();
            return findByUidAndType(id, type, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * Returns the first row matching both UID and TypeCourse, or null when none does. The cursor
     * is closed in finally before the Leg is returned.
     */
    public static Leg findByUidAndType(String id, String type, SQLiteDatabase db) {
        Cursor cursor = null;
        Leg v = null;
        try {
            cursor = db.rawQuery(selectByUidAndType, new String[]{id, type});
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            v = readVoyage(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return v;
    }

    public static ArrayList<Leg> listVoyagesByUid(String id, Context context) {
        SQLiteDatabase db = null;
        DatabaseHelper databaseHelper = null;
        try {
            databaseHelper = new DatabaseHelper(context);
            db = databaseHelper.getReadableDatabase();
            return listVoyagesByUid(id, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * Collects every row with this UID in ascending ArriveTime order. The result is an empty list,
     * not null, when nothing matches.
     */
    public static ArrayList<Leg> listVoyagesByUid(String id, SQLiteDatabase db) {

        ArrayList<Leg> voyages = new ArrayList<Leg>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectByUidOrdered, new String[]{id});
            if (cursor == null || cursor.getCount() == 0) {
                return voyages;
            }
            cursor.moveToFirst();
            do {
                voyages.add(readVoyage(cursor));
            } while (cursor.moveToNext());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return voyages;
    }

    public static Leg findLatestByReservationAndType(String id, String type, Context context) {
        SQLiteDatabase db = null;
        DatabaseHelper databaseHelper = null;
        try {
            databaseHelper = new DatabaseHelper(context);
            db = databaseHelper.getReadableDatabase();
            return findLatestByReservationAndType(id, type, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * Same lookup as findByUidAndType, but keyed by ReservationUID and taking the row with the
     * largest ArriveTime.
     */
    public static Leg findLatestByReservationAndType(String reservationId, String type, SQLiteDatabase db) {
        Cursor cursor = null;
        Leg v = null;
        try {
            cursor = db.rawQuery(selectLatestByReservationAndType, new String[]{reservationId, type});
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            v = readVoyage(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return v;
    }

    /**
     * Gets the earliest voyage of a reservation with ClientInOut = 0 and NoLoad = 0.
     */
    public static Leg findFirstPendingByReservation(String reservationId, Context context) {

        SQLiteDatabase db = null;
        DatabaseHelper databaseHelper = null;
        try {
            databaseHelper = new DatabaseHelper(context);
            db = databaseHelper.getReadableDatabase();
            return findFirstPendingByReservation(reservationId, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * Gets the earliest voyage of a reservation with ClientInOut = 0 and NoLoad = 0.
     */
    public static Leg findFirstPendingByReservation(String reservationId, SQLiteDatabase db) {

        Cursor cursor = null;
        Leg v = null;

        try {
            // ClientInOut = 0 excludes rows already set to 1 by the setClientInOut methods or to 2
            // by setClientDroppedOff. NoLoad = 0 excludes rows marked by setNoLoad. Of the rest,
            // the earliest ArriveTime wins.
            String query = String.format("select * from [%s] where [ReservationUID] = ? and [ClientInOut] = 0 and [NoLoad] = 0 order by [ArriveTime] asc Limit 1", "Voyage");
            cursor = db.rawQuery(query, new String[]{reservationId});
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            v = readVoyage(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return v;
    }

    public static Leg findPreviousVoyage(String reservationId, String utcDate, Context context) {
        SQLiteDatabase db = null;
        DatabaseHelper databaseHelper = null;
        try {
            databaseHelper = new DatabaseHelper(context);
            db = databaseHelper.getReadableDatabase();
            return findPreviousVoyage(reservationId, utcDate, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * Finds the reservation's latest row whose ArriveTime is strictly before utcDate, compared as
     * text, so a row at exactly utcDate is not returned. Arguments are bound in placeholder order:
     * utcDate first, reservationId second.
     */
    public static Leg findPreviousVoyage(String reservationId, String utcDate, SQLiteDatabase db) {
        Cursor cursor = null;
        Leg v = null;
        try {
            String query = String.format("select * from [%s] where [ArriveTime]<? and [ReservationUID]=? order by [ArriveTime] desc Limit 1", "Voyage");
            cursor = db.rawQuery(query, new String[]{utcDate, reservationId});
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            v = readVoyage(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return v;
    }

    /**
     * Only the first eight characters of ArriveTime are compared with utcDate, as text, so utcDate
     * must share that leading layout. Any row whose prefix sorts lower is listed, and the list is
     * empty, not null, when nothing matches.
     */
    public static ArrayList<String> listUidsBefore(String utcDate, SQLiteDatabase db) {
        ArrayList<String> voyageUids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String query = String.format("select [UID] from [%s] where substr([ArriveTime],1,8) < ?", "Voyage");
            cursor = db.rawQuery(query, new String[]{utcDate});
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    voyageUids.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return voyageUids;
    }

    /**
     * Lists the reservation's UIDs in no set order; the list is empty when the reservation has no
     * rows.
     */
    public static ArrayList<String> listUidsByReservation(String reservationUid, SQLiteDatabase db) {
        ArrayList<String> voyageUids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String query = String.format("select [UID] from [%s] where [ReservationUID] = ?", "Voyage");
            cursor = db.rawQuery(query, new String[]{reservationUid});
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    voyageUids.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return voyageUids;
    }

    /**
     * Joins each Voyage row to its Reservation through ReservationUID and keeps those whose
     * reservation belongs to the roadmap. distinct makes a UID appear once even when several
     * joined rows carry it.
     */
    public static ArrayList<String> listUidsByRoadmap(String roadmapUid, SQLiteDatabase db) {
        ArrayList<String> voyageUids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String query = String.format(
                    "select distinct V.[UID] from [%s] V inner join [%s] R on V.[ReservationUID] = R.[UID] where R.[RoadmapUID]=?",
                    "Voyage",
                    "Reservation");
            cursor = db.rawQuery(query, new String[]{roadmapUid});
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    voyageUids.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return voyageUids;
    }

    /**
     * Inserts one row per Leg with separate insert calls and opens no transaction, so callers
     * needing all-or-nothing must wrap the call themselves. A null or empty list does nothing.
     */
    public static void insertVoyages(ArrayList<Leg> voyages, SQLiteDatabase db) {
        if (voyages != null && voyages.size() > 0) {
            for (Leg v : voyages) {
                db.insert("Voyage", null, toContentValues(v));
            }
        }
    }

    /**
     * Requires location, status and contact to be non-null, since they are dereferenced unchecked.
     * An empty or null address name or label is stored as NULL, so an empty string read back by
     * readVoyage comes out null. Missing coordinates write NULL to both Lat and Lon, which
     * readVoyage turns back into unset coordinates.
     */
    private static ContentValues toContentValues(Leg voyage) {
        ContentValues voyageValues = new ContentValues();
        voyageValues.put("UID", voyage.id);
        voyageValues.put("ReservationUID", voyage.label);
        voyageValues.put("IsService", voyage.isPrimary);
        voyageValues.put("ArriveTime", voyage.arriveText);
        voyageValues.put("DepartureTime", voyage.departText);
        voyageValues.put("ServiceId", voyage.sequence);
        voyageValues.put("EarliestTime", voyage.dueText);
        voyageValues.put("MapAddress", voyage.jobNumber);

        PlaceAddress place = voyage.location;
        if (!TextUtils.isEmpty(place.name)) {
            voyageValues.put("Address", place.name);
        } else {
            voyageValues.putNull("Address");
        }
        if (!TextUtils.isEmpty(place.label)) {
            voyageValues.put("CodePastille", place.label);
        } else {
            voyageValues.putNull("CodePastille");
        }

        GeoPoint coordinates = place.coordinates;
        if (coordinates != null) {
            voyageValues.put("Lat", coordinates.latitude);
            voyageValues.put("Lon", place.coordinates.longitude);
        } else {
            voyageValues.putNull("Lat");
            voyageValues.putNull("Lon");
        }

        CountBlock stats = voyage.status;
        voyageValues.put("DriverArrived", stats.failed);
        voyageValues.put("CaretakeEnabled", stats.skipped);
        voyageValues.put("CaretakeStartEnd", stats.total);
        voyageValues.put("AssistanceEnabled", stats.retries);
        voyageValues.put("AssistanceStartEnd", stats.state);
        voyageValues.put("ClientInOut", stats.pending);
        voyageValues.put("NoLoad", stats.done);

        ContactDetails contactDetails = voyage.contact;

        voyageValues.put("TypeCourse", contactDetails.kind);
        voyageValues.put("TypeEntente", contactDetails.flags);
        voyageValues.put("BeneficiaryName", contactDetails.name);
        voyageValues.put("Note", contactDetails.note);
        voyageValues.put("Editable", contactDetails.state);
        voyageValues.put("Phone", contactDetails.phone);
        voyageValues.put("InfoPerceptionType", contactDetails.seq);
        voyageValues.put("InfoPerceptionSubmitted", contactDetails.count);
        voyageValues.put("MessageBeforeStart", contactDetails.address);

        return voyageValues;
    }

    /**
     * Touches only the 'D' row of the UID.
     */
    public static void setClientInOutForDeparture(String voyageUid, SQLiteDatabase db) {
        ContentValues voyageValues = new ContentValues();
        voyageValues.put("ClientInOut", 1);
        db.update("Voyage", voyageValues, "[UID]=? and [TypeCourse]='D'", new String[]{voyageUid});
    }

    /**
     * Touches only the 'E' row of the UID.
     */
    public static void setClientInOutForArrival(String voyageUid, SQLiteDatabase db) {
        ContentValues voyageValues = new ContentValues();
        voyageValues.put("ClientInOut", 1);
        db.update("Voyage", voyageValues, "[UID]=? and [TypeCourse]='E'", new String[]{voyageUid});
    }

    /**
     * Sets DriverArrived on the rows matching both the UID and the given TypeCourse.
     */
    public static void setDriverArrived(String voyageUid, String voyageType, SQLiteDatabase db) {
        ContentValues voyageValues = new ContentValues();
        voyageValues.put("DriverArrived", 1);
        db.update("Voyage", voyageValues, "[UID]=? and [TypeCourse]=?", new String[]{voyageUid, voyageType});
    }

    /**
     * Marks every row of the UID and returns how many were updated, 0 when the UID is unknown.
     */
    public static int setNoLoad(String voyageUid, SQLiteDatabase db) {
        ContentValues voyageValues = new ContentValues();
        voyageValues.put("NoLoad", 1);
        return db.update("Voyage", voyageValues, "[UID]=?", new String[]{voyageUid});
    }

    /**
     * Writes 2, rather than the 1 used by the other ClientInOut setters, on every row of the UID.
     */
    public static void setClientDroppedOff(String voyageUid, SQLiteDatabase db) {
        ContentValues voyageValues = new ContentValues();
        voyageValues.put("ClientInOut", 2);
        db.update("Voyage", voyageValues, "[UID]=?", new String[]{voyageUid});
    }
}
