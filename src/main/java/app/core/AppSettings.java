/*
 * Process-wide cache of settings read once from the database through SettingsStore. getInstance
 * builds the single instance on first use, and later calls return it without touching the
 * database. Values changed in storage therefore stay unseen until reset() drops the instance and
 * the next getInstance reloads everything. The getters only return cached fields; the vignette
 * getter alone can reach AvailabilityDao when its cached value is empty.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.database.AvailabilityDao;
import app.database.DatabaseHelper;
import app.database.SettingsStore;

import java.util.Date;

public class AppSettings {

    private boolean acceptedAvailableReservationsTerms;
    private boolean acceptedAvailablePriceRequestsTerms;
    private String payUrl;
    private String lastDriverUID;
    private String serviceUrl;
    private String sevUrl;
    private boolean showVoucherPaymentOption;
    private String webUrl;
    private String dispatchUrl;
    private int professionID;
    private String proMenuToExclude;
    private String driverLocality;
    private String currentVignette;
    private boolean deviceLinkedToVignette;
    private int unseenNotificationCount;
    private String lastTodaySyncDate;
    private String lastTomorrowSyncDate;

    /**
     * Shared instance. It is null until the first getInstance and null again after reset.
     */
    private static AppSettings instance;

    /**
     * Each field is filled from the SettingsStore getter on its own line.
     */
    private AppSettings(Context context) {

        // Both handles start null so the finally block closes only what was opened. The database
        // and helper are closed even when a getter throws, and the exception then leaves the
        // constructor and getInstance without storing an instance.
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;

        try {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();
            this.dispatchUrl = SettingsStore.getDispatchUrl(db);
            this.serviceUrl = SettingsStore.getServiceUrl(db);
            this.sevUrl = SettingsStore.getSevUrl(db);
            this.webUrl = SettingsStore.getWebUrl(db);
            this.payUrl = SettingsStore.getPayUrl(db);
            this.lastDriverUID = SettingsStore.getLastDriverUID(db);
            // The two sync dates are read by key through the generic getSetting rather than a
            // dedicated getter.
            this.lastTodaySyncDate = SettingsStore.getSetting("LastTodayAvailabilitySyncDate", db);
            this.lastTomorrowSyncDate = SettingsStore.getSetting("LastTomorrowAvailabilitySyncDate", db);
            this.driverLocality = SettingsStore.getDriverLocality(db);
            this.deviceLinkedToVignette = SettingsStore.isDeviceLinkedToVignette(db);
            this.acceptedAvailableReservationsTerms = SettingsStore.isAcceptedAvailableReservationsTerms(db);
            this.acceptedAvailablePriceRequestsTerms = SettingsStore.isAcceptedAvailablePriceRequestsTerms(db);
            this.showVoucherPaymentOption = SettingsStore.isShowVoucherPaymentOption(db);
            this.professionID = SettingsStore.getProfessionID(db);
            this.unseenNotificationCount = SettingsStore.getUnseenNotificationCount(db);
            this.currentVignette = SettingsStore.getCurrentVignette(db);
            this.proMenuToExclude = SettingsStore.getProMenuToExclude(db);
        } finally {
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
    }

    /**
     * Forces a reload on the next getInstance. Instances already handed out keep their old values.
     */
    public static void reset() {
        instance = null;
    }

    private String currentVignetteString(Context context) {

        // A null or empty cached vignette falls back to AvailabilityDao.loadVignette for the
        // current date. That result is not stored, so the query repeats on every call.
        if (currentVignette == null || currentVignette.isEmpty())
            return AvailabilityDao.loadVignette(new Date(), context);

        return currentVignette;
    }

    /**
     * Synchronized so two threads calling at once cannot both build an instance.
     */
    public static synchronized AppSettings getInstance(Context context) {

        if (AppSettings.instance == null) {
            AppSettings.instance = new AppSettings(context);
        }

        return AppSettings.instance;
    }

    public boolean isAcceptedAvailablePriceRequestsTerms() {
        return this.acceptedAvailablePriceRequestsTerms;
    }

    public boolean isAcceptedAvailableReservationsTerms() {
        return this.acceptedAvailableReservationsTerms;
    }

    public String getCurrentVignette(Context context) {
        return this.currentVignetteString(context);
    }

    public String getDispatchUrl() {
        return this.dispatchUrl;
    }

    public String getDriverLocality() {
        return driverLocality;
    }

    public String getLastDriverUID() {
        return lastDriverUID;
    }

    public String getLastTodaySyncDate() {
        return this.lastTodaySyncDate;
    }

    public String getLastTomorrowSyncDate() {
        return this.lastTomorrowSyncDate;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getProMenuToExclude() {
        return proMenuToExclude;
    }

    public int getProfessionID() {
        return professionID;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getSevUrl() {
        return sevUrl;
    }

    public boolean isShowVoucherPaymentOption() {
        return showVoucherPaymentOption;
    }

    public int getUnseenNotificationCount() {
        return unseenNotificationCount;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
