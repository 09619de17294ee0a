/*
 * Removes expired rows from the app's local SQLite tables, or wipes them all and reseeds default
 * settings and status. cleanupOldData opens its own helper and database, hands the database to
 * purgeStaleRecords, and closes both in a finally block, database first and then helper.
 * clearAllData reads the device identifier before deleting anything, since the Settings table is
 * emptied along with the rest. It then does the whole wipe and reseed inside one transaction and
 * reports success as a boolean.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.core.DateUtils;

import java.util.Calendar;

public final class DatabaseMaintenance {

    public static void cleanupOldData(Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            purgeStaleRecords(db);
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
     * Builds two cutoffs from the current time: a minute-resolution one for message-center items
     * and one a day earlier at day resolution for the date-keyed tables. Each purge call runs on
     * its own, with no transaction, so a failure partway leaves the earlier deletions in place.
     */
    public static void purgeStaleRecords(SQLiteDatabase db) {
        Calendar cal = Calendar.getInstance();
        String thresholdMinute = DateUtils.formatCompactMinute(cal.getTime());
        MessageCenterItem.purgeMessages(thresholdMinute, db);

        // The calendar is shifted in place, so this must come after thresholdMinute has been
        // formatted from the unshifted time.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        String thresholdDay = DateUtils.formatCompactDay(cal.getTime());
        String[] args = new String[]{thresholdDay};

        RoadmapDao.deleteBeforeDate(thresholdDay, db);
        // The compact day string is compared to the stored column as text by SQLite's "<".
        db.delete("Availability", "[Date] < ?", args);
        db.delete("GpsOnOff", "[Start] < ?", args);
        DriverConfirm.deleteExpired(db);
        MessageDao.deleteExpired(db);
        ClientNotFoundStore.deleteExpiredClientNotFound(db);
        FormCommandTable.deleteExpired(db);
        ReservationLastActionDao.deleteOldLastActions(db);
        SignatureStore.deleteExpiredSignatures(db);
    }

    public static boolean clearAllData(Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            // Read before the wipe because Settings is emptied below and initializeSettings
            // rebuilds it without this value.
            String uid = SettingsStore.getDeviceUniqueID(context);
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            db.beginTransaction();

            db.delete("Settings", null, null);
            db.delete("Location", null, null);
            db.delete("Roadmap", null, null);
            db.delete("Voyage", null, null);
            db.delete("Reservation", null, null);
            db.delete("GpsOnOff", null, null);
            db.delete("Availability", null, null);
            db.delete("AllowedCars", null, null);
            db.delete("AvailabilityTypes", null, null);
            db.delete("Postes", null, null);
            db.delete("MessageCenter", null, null);
            db.delete("DriverConfirmView", null, null);
            db.delete("Status", null, null);
            db.delete("Message", null, null);
            db.delete("LogStartStop", null, null);
            db.delete("DriverCancelReason", null, null);
            db.delete("Receipt", null, null);
            db.delete("InfoPerceptionVoyage", null, null);
            db.delete("InfoPerceptionReservation", null, null);
            db.delete("DeviationReasons", null, null);
            db.delete("InfoPerceptionBeneficiary", null, null);
            db.delete("Chairs", null, null);
            db.delete("ZoneInfo", null, null);
            db.delete("DestinationZone", null, null);
            db.delete("DriverToDispatchMessage", null, null);
            db.delete("ClientNotFound", null, null);
            db.delete("FormCommand", null, null);
            db.delete("ReservationLastAction", null, null);
            db.delete("PrinterTemplate", null, null);

            SettingsStore.initializeSettings(db);
            // Keep the device identifier across the wipe
            if (!TextUtils.isEmpty(uid)) {
                SettingsStore.setDeviceUniqueID(uid, db);
            }
            StatusDao.insertDefaultStatus(db);
            // Without this call, endTransaction in the finally block rolls back every delete and
            // insert above, which is what happens whenever an exception reaches the catch.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // db is non-null only after getWritableDatabase succeeds, and beginTransaction follows
            // immediately, so endTransaction is not reached for a database whose transaction never
            // started.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }
}
