package com.pelterix.hyprapro.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import app.core.AppSettings;
import app.core.LoginPrefs;
import app.database.DatabaseHelper;
import app.database.SettingsStore;
import app.database.StatusDao;
import app.db.SevDatabaseHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

/**
 * What the login leaves behind (the service server, an open session of driver1, an available
 * driver accepting calls), the stand-in server, and the waits and alarms of the background tests.
 */
abstract class ServiceTestBase {

    static final String HEARTBEAT = "com.pelterix.hyprapro.ACTION_ALARM_HEARTBEAT";
    static final String CHECKER = "com.pelterix.hyprapro.ACTION_ALARM_CHECKER";
    static final String GPS_START = "com.pelterix.hyprapro.ACTION_ALARM_GPS_START";
    static final String GPS_END = "com.pelterix.hyprapro.ACTION_ALARM_GPS_END";

    final Application app = RuntimeEnvironment.getApplication();
    StandInServer server;
    JsonObject driver;
    Session session;

    @Before
    public void signIn() throws Exception {
        server = TestSupport.startServer();
        SettingsStore.setServiceUrl(server.baseUrl(StandInServer.SERVICE), app);
        // the vehicle the login keeps: a screen's menu signs a driver without one out
        SettingsStore.setCurrentVignette("Taxi 12", app);
        AppSettings.reset();
        driver = server.find("drivers", "user", "driver1");
        session = new Session();
        session.host = server.openSession(driver);
        session.path = driver.get("uid").getAsString();
        session.gpsInterval = 30;
        session.gpsDistance = 0;
        session.depth = 30;
        session.retries = 60;
        session.timeout = 120;
        session.heartbeatInterval = 1;
        session.syncInterval = 1;
        session.notifyInterval = 1;
        session.cacheSize = 20;
        LoginPrefs.getInstance(app).saveLoginResponse(session);
        StatusDao.saveStatus(new StatusDao(true, true, false, false), app);
        hold("status", "{\"acceptCalls\":1,\"available\":1,\"mode\":0}");
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
    }

    /** Puts a value (JSON) into the stand-in's state of driver1. */
    void hold(String name, String json) {
        synchronized (server.state()) {
            driver.add(name, JsonParser.parseString(json));
        }
    }

    /** Lets replies still on their way arrive. */
    static void settle() {
        TestSupport.idleUntil(TestSupport::answered);
    }

    ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm of that action goes off now. */
    void fire(String action) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(action);
        assertNotNull("no alarm " + action, alarm);
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    int requests(String name) {
        return TestSupport.requests(server, name).size();
    }

    int rows(String table) {
        return Integer.parseInt(value("select count(*) from [" + table + "]"));
    }

    /** The first column of the first row of a query on the app's database, or null. */
    String value(String sql, String... args) {
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
            helper.close();
        }
    }

    /** The SEV mandate that the login of a driver who records sales stores. */
    void sevMandate() {
        execute(new SevDatabaseHelper(app), "insert into Mandataire (UID, Name) values (?, ?)", "M-1", "Taxi Co-op");
    }

    void execute(String sql, Object... args) {
        execute(new DatabaseHelper(app), sql, args);
    }

    static void execute(SQLiteOpenHelper helper, String sql, Object... args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
        helper.close();
    }
}
