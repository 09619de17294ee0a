/*
 * Sync reply that saveToDatabase writes into local storage. It opens one writable database, hands
 * each list and scalar field to a DAO or SettingsStore setter, and replaces VAD rows only when
 * legs is present. It closes the database in a finally block and then saves notifications through
 * the Context alone.
 */
package com.pelterix.common.types;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.AllowedCarQueries;
import app.database.ActionCategoryDao;
import app.database.ActionDao;
import app.database.DatabaseHelper;
import app.database.PastilleDb;
import app.database.SettingsStore;
import app.database.VadDao;
import app.database.VadFieldValues;
import app.database.VehicleOwnerDao;
import app.db.RevenuAgencyDao;
import com.google.gson.annotations.SerializedName;

import com.pelterix.common.sev.types.NamedValue;

import java.util.ArrayList;

public class SyncPayload2 extends BaseResponse {

    @SerializedName("b")
    public ArrayList<NamedOption> voyages = null;

    @SerializedName("a")
    public String token = "";

    @SerializedName("c")
    public boolean active = false;

    @SerializedName("d")
    public boolean archived = false;

    @SerializedName("r")
    public boolean flagged = false;

    @SerializedName("e")
    public boolean dirty = false;

    /**
     * With no "f" key, Gson leaves the initializer's -1, since it builds the object through the
     * implicit no-argument constructor.
     */
    @SerializedName("f")
    public int revision = -1;

    @SerializedName("j")
    public ArrayList<Reservation> ports = null;

    @SerializedName("h")
    public ArrayList<ItemSummary> stops = null;

    @SerializedName("i")
    public FeatureFlags profile = null;

    @SerializedName("l")
    public boolean locked = false;

    @SerializedName("k")
    public String note = null;

    @SerializedName("o")
    public short version;

    @SerializedName("m")
    public ArrayList<VehicleInfo> legs = null;

    @SerializedName("n")
    public ArrayList<Tag> reminders = null;

    @SerializedName("p")
    public ArrayList<NamedPlace> bookings = null;

    @SerializedName("q")
    public ArrayList<ContactDetail> alerts = null;

    @SerializedName("g")
    public ArrayList<NamedValue> notifications;

    public void saveToDatabase(Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase database = null;
        try {
            // Any exception from these steps skips the remaining ones and propagates after the
            // finally closes database and helper; the notifications save is then not reached.
            helper = new DatabaseHelper(context);
            database = helper.getWritableDatabase();

            AllowedCarQueries.replaceAllCars(voyages, database);
            VehicleOwnerDao.replaceAll(alerts, database);
            SettingsStore.setDriverLocality(token, database);
            SettingsStore.setDeviceLinkedToVignette(active, database);
            SettingsStore.setAcceptedAvailableReservationsTerms(archived, database);
            SettingsStore.setAcceptedAvailablePriceRequestsTerms(flagged, database);
            SettingsStore.setShowVoucherPaymentOption(dirty, database);
            SettingsStore.setProfessionID(revision, database);
            SettingsStore.setOfflineValidationParameters(profile, database);
            // Replaces a null note in the field itself before storing it, so the object reads ""
            // afterwards.
            if (note == null) {
                note = "";
            }
            SettingsStore.setProMenuToExclude(note, database);

            ActionDao.replaceActions(ports, database);
            ActionCategoryDao.saveActionCategories(stops, database);

            PastilleDb.clearPastilles(database);
            PastilleDb.insertPastilles(bookings, database);

            // With legs null, VAD rows and field values are left as they are, and reminders are
            // not saved even when present.
            if (legs != null) {
                for (int x = 0; x < legs.size(); x++) {
                    // Sets level to 1 on the payload's own leg objects before they are inserted.
                    legs.get(x).level = 1;
                }
                VadDao.deleteSyncedVads(database);
                VadDao.insertVads(legs, database);
                VadFieldValues.saveAll(reminders, database);
            }
        } finally {
            if (database != null) {
                database.close();
            }
            if (helper != null) {
                helper.close();
            }
        }

        // Runs after the database is closed and outside the try, taking the Context rather than
        // the open database.
        RevenuAgencyDao.saveAllRevenuAgencies(notifications, context);
    }

}
