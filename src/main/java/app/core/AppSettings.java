package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.database.AvailabilityDao;
import app.database.DatabaseHelper;
import app.database.SettingsStore;

import java.util.Date;

/**
 * Process-wide snapshot read once from the settings database. Later database changes are not seen
 * until reset() is called and getInstance runs again.
 */
public class AppSettings {

    private boolean checkInEnabled;
    private boolean checkOutEnabled;
    private String serverUrl;
    private String deviceId;
    private String companyName;
    private String branchName;
    private boolean sessionActive;
    private String terminalName;
    private String userId;
    private int pollIntervalSeconds;
    private String pushToken;
    private String currency;
    private String dateFormat;
    private boolean offlineMode;
    private int maxRadiusMeters;
    private String lastTodaySyncDate;
    private String lastTomorrowSyncDate;

    private static AppSettings instance;

    /**
     * Each field is filled from the SettingsStore getter on its own line. Fields and getters are
     * not paired by name, so trace a value through these assignments.
     */
    private AppSettings(Context context) {

        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;

        try {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();
            this.userId = SettingsStore.getDispatchUrl(db);
            this.companyName = SettingsStore.getServiceUrl(db);
            this.branchName = SettingsStore.getSevUrl(db);
            this.terminalName = SettingsStore.getWebUrl(db);
            this.serverUrl = SettingsStore.getPayUrl(db);
            this.deviceId = SettingsStore.getLastDriverUID(db);
            this.lastTodaySyncDate = SettingsStore.getSetting("LastTodayAvailabilitySyncDate", db);
            this.lastTomorrowSyncDate = SettingsStore.getSetting("LastTomorrowAvailabilitySyncDate", db);
            this.currency = SettingsStore.getDriverLocality(db);
            this.offlineMode = SettingsStore.isDeviceLinkedToVignette(db);
            this.checkInEnabled = SettingsStore.isAcceptedAvailableReservationsTerms(db);
            this.checkOutEnabled = SettingsStore.isAcceptedAvailablePriceRequestsTerms(db);
            this.sessionActive = SettingsStore.isShowVoucherPaymentOption(db);
            this.pollIntervalSeconds = SettingsStore.getProfessionID(db);
            this.maxRadiusMeters = SettingsStore.getUnseenNotificationCount(db);
            this.dateFormat = SettingsStore.getCurrentVignette(db);
            this.pushToken = SettingsStore.getProMenuToExclude(db);
        } finally {
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
    }

    /**
     * Forces the next getInstance to reload from the database.
     */
    public static void reset() {
        instance = null;
    }

    private String currentDateString(Context context) {

        // A null or empty stored value falls back to a lookup for today's date. That result is not
        // cached, so each call repeats it.
        if (dateFormat == null || dateFormat.isEmpty())
            return AvailabilityDao.loadVignette(new Date(), context);

        return dateFormat;
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The context matters only on
     * the first call.
     */
    public static synchronized AppSettings getInstance(Context context) {

        if (AppSettings.instance == null) {
            AppSettings.instance = new AppSettings(context);
        }

        return AppSettings.instance;
    }

    public boolean getCheckOutEnabled() {
        return this.checkOutEnabled;
    }

    public boolean getCheckInEnabled() {
        return this.checkInEnabled;
    }

    public String getCurrentDate(Context context) {
        return this.currentDateString(context);
    }

    public String getUserId() {
        return this.userId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLastTodaySyncDate() {
        return this.lastTodaySyncDate;
    }

    public String getLastTomorrowSyncDate() {
        return this.lastTomorrowSyncDate;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getPushToken() {
        return pushToken;
    }

    public int getPollIntervalSeconds() {
        return pollIntervalSeconds;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getBranchName() {
        return branchName;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public int getMaxRadiusMeters() {
        return maxRadiusMeters;
    }

    public String getTerminalName() {
        return terminalName;
    }
}
