/*
 * Exercises HTService as HomeActivity starts it, then the timing and state rules underneath.
 * HTServiceTestBase starts the service, fires its named alarms (HEARTBEAT, CHECKER, GPS_START,
 * GPS_END), holds server replies and queries the local database. Each test waits with idleUntil
 * for an effect it can observe: a request count on the server, rows appearing or vanishing, or a
 * started activity or service. beats returns the hb and cc requests in the order received. window
 * writes a GpsOnOff row in the compact minute form that minute produces, and GPS alarm times are
 * compared at that same minute precision.
 */
package com.pelterix.hyprapro.service;

import static com.pelterix.hyprapro.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.core.DateUtils;
import app.core.LocationState;
import app.core.LoginPrefs;
import app.database.OfflineActionDb;
import app.database.OfflineHistoryDao;
import app.database.StatusDao;
import app.database.ToSyncDao;

import com.google.gson.JsonArray;
import com.pelterix.common.services.OfflineActionsService;
import com.pelterix.common.types.Passenger;
import com.pelterix.common.types.ReceiptInfo;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.login.LoginActivity;
import com.pelterix.hyprapro.ui.CallActivity;
import com.pelterix.hyprapro.ui.HomeActivity;
import com.pelterix.hyprapro.ui.RoadmapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * HTService as the home starts it, against the stand-in server: GPS, heartbeat, server commands,
 * uploads; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HTServiceTest extends HTServiceTestBase {

    /**
     * One hour in milliseconds, used to place GPS windows an hour before or after now.
     */
    static final long HOUR = 3600000L;

    @Test
    public void startedByTheHomeItPostsItsForegroundNotification() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(HTService.class.getName(), started.getComponent().getClassName());

        // The service is built from the intent the home started, so it runs with whatever the home
        // put in that intent.
        HTService service = TestSupport.created(Robolectric.buildService(HTService.class, started)).startCommand(0, 1).get();

        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("com.pelterix.hyprapro.channel_1", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(HTService.gpsEnabled);
        // the first beat goes up at once and its reply puts the driver online
        idleUntil(HTService::isOnline);
        // Field a of the first hb request carries the session host.
        assertEquals(session.host, server.last("hb").get("a"));
    }

    @Test
    public void gpsFixesAreStoredAndGoUpWithTheHeartbeat() {
        HTService service = start();
        idleUntil(HTService::isOnline);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5017);
        fix.setLongitude(-73.5673);
        fix.setTime(System.currentTimeMillis());
        shadowOf(service.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // One fix gives one Location row, and the shared LocationState sees the same latitude.
        assertEquals(1, rows("Location"));
        // the screens' checks read the same fix
        assertEquals(45.5017, LocationState.lastLocation.getLatitude(), 1e-6);

        // The count is taken first so the wait below needs a new beat, and an emptied Location
        // table shows the fix was sent and then removed.
        int beats = requests("hb");
        fire(HEARTBEAT);
        idleUntil(() -> requests("hb") > beats && rows("Location") == 0);

        JsonArray sent = server.last("hb").body.getAsJsonArray("b");
        assertEquals(1, sent.size());
        // The beat's body array b holds the one fix, with its latitude in field c, and the server
        // adds one position for the driver.
        assertEquals(45.5017, sent.get(0).getAsJsonObject().get("c").getAsDouble(), 1e-6);
        assertEquals(1, driver.getAsJsonArray("positions").size());
    }

    @Test
    public void theHeartbeatRunsTheCommandsItBringsAndConfirmsThem() {
        start();
        idleUntil(HTService::isOnline);
        // dispatch sends the driver a form to fill
        hold("commands", "[{\"a\":\"C-1\",\"b\":\"GET\",\"c\":\"M-77\",\"d\":\"Form\",\"e\":\"209901010000\",\"f\":\"0\"}]");

        fire(HEARTBEAT);
        // The value is checked for both null and empty, and the test waits until SyncDate is
        // filled for command C-1.
        idleUntil(() -> value("select [SyncDate] from MessageCenter where [UID] = ?", "C-1") != null
                && !value("select [SyncDate] from MessageCenter where [UID] = ?", "C-1").isEmpty());

        assertEquals("C-1", server.last("ConfirmCommandExecution").get("b"));
        assertTrue(driver.getAsJsonArray("commands").get(0).getAsJsonObject().has("executed"));
        assertEquals("M-77", value("select [NotificationUID] from FormCommand"));
        // a confirmed command is not run again by the next beat
        int beats = requests("hb");
        fire(HEARTBEAT);
        idleUntil(() -> requests("hb") > beats);
        settle();
        // After one more beat there is still one confirmation and one FormCommand row, so the
        // command ran only once.
        assertEquals(1, requests("ConfirmCommandExecution"));
        assertEquals(1, rows("FormCommand"));
    }

    @Test
    public void aTripThatDispatchAddsShowsOnTheOpenRoadmap() {
        HTService service = start();
        idleUntil(HTService::isOnline);
        // Registers the service's binder so the roadmap screen can bind to the running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HTService.class), service.onBind(null));
        RoadmapActivity roadmap = Robolectric.buildActivity(RoadmapActivity.class).setup().get();
        settle();
        // Reservation 5002 is absent before the command; the wait below passes once the open
        // roadmap shows it without being rebuilt.
        assertNull(TestSupport.findText(TestSupport.laidOut(roadmap.getWindow().getDecorView()), "5002"));

        hold("commands", "[{\"a\":\"C-1\",\"b\":\"Add\",\"c\":\"R-5002\",\"d\":\"Reservation\",\"e\":\"209901010000\",\"f\":\"0\"}]");
        fire(HEARTBEAT);
        idleUntil(() -> TestSupport.findText(TestSupport.laidOut(roadmap.getWindow().getDecorView()), "5002") != null);
    }

    @Test
    public void aCallOfferFromTheCallCheckOpensTheIncomingCallScreen() {
        // Saved before start so the service uses an interval of 3.
        session.syncInterval = 3;
        LoginPrefs.getInstance(app).saveLoginResponse(session);
        MyApplication.inForeground = true;
        start();
        // the service starts with a full sync and a call check
        idleUntil(() -> HTService.isOnline() && requests("cc") == 1);
        settle();
        // Remembers how many beats were sent, so the sublist below holds only the beats fired
        // after the call was held.
        int beats = beats().size();
        hold("calls", "[{\"a\":\"CALL-9\",\"b\":\"1200 Rue Peel\",\"g\":30}]");

        fire(HEARTBEAT);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        // With an interval of 3, this beat is a call check, and that check alone carries the offer
        // that opens CallActivity.
        assertEquals(List.of("cc"), beats().subList(beats, beats().size()));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The started intent carries the offer as a ReceiptInfo in the CallInfo extra, and its
        // code matches CALL-9.
        assertEquals("CALL-9", ((ReceiptInfo) call.getSerializableExtra("CallInfo")).code);
    }

    @Test
    public void theCheckerUploadsTheQueuedRows() {
        sevMandate();
        start();
        idleUntil(HTService::isOnline);
        ToSyncDao.insertToSync(new Passenger(0, "LOG", "printer jammed"), app);
        OfflineHistoryDao.saveHistory(new Date(), false, "M-1", session.path, app);

        fire(CHECKER);
        // Waits until both queues are drained: the ToSync row and the unsynced history entry.
        idleUntil(() -> rows("ToSync") == 0 && OfflineHistoryDao.getUnsyncedHistory(30, app).isEmpty());

        assertEquals("LOG", driver.getAsJsonArray("synced").get(0).getAsJsonObject().get("b").getAsString());
        // The server records the LOG row as synced and one connection from the history entry.
        assertEquals(1, driver.getAsJsonArray("connections").size());
    }

    // the rules

    @Test
    public void onceOnlineTheCheckerStartsTheUploadOfTheQueuedTripActions() {
        // A queued trip action, so the checker has pending offline work to hand over.
        OfflineActionDb.insertAction(TaskRecord.create(session.path, null, "Reservation", 3, "R-5001", null, false), app);
        start();
        idleUntil(HTService::isOnline);

        fire(CHECKER);

        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(OfflineActionsService.class.getName(), sync.getComponent().getClassName());
        // The checker starts OfflineActionsService with the session host in the suid extra.
        assertEquals(session.host, sync.getStringExtra("suid"));
    }

    @Test
    public void beforeItsWindowADisabledDriversGpsWaitsForTheStartAlarm() {
        // An all-false status makes the driver disabled, so GPS follows the GpsOnOff window.
        StatusDao.saveStatus(new StatusDao(false, false, false, false), app);
        Date start = new Date(System.currentTimeMillis() + HOUR);
        window(start, new Date(System.currentTimeMillis() + 2 * HOUR));

        start();

        assertFalse(HTService.gpsEnabled);
        ShadowAlarmManager.ScheduledAlarm startAlarm = alarm(GPS_START);
        // The start alarm falls on the window's start minute, and firing it turns GPS on.
        assertEquals(minute(start), minute(new Date(startAlarm.getTriggerAtMs())));
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(startAlarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HTService.gpsEnabled);
    }

    @Test
    public void insideItsWindowADisabledDriversGpsRunsUntilTheEndAlarm() {
        StatusDao.saveStatus(new StatusDao(false, false, false, false), app);
        Date end = new Date(System.currentTimeMillis() + HOUR);
        window(new Date(System.currentTimeMillis() - HOUR), end);

        start();

        // Inside the window, GPS is on at once, the end alarm is armed for the window's end
        // minute, and no start alarm is set.
        assertTrue(HTService.gpsEnabled);
        assertEquals(minute(end), minute(new Date(alarm(GPS_END).getTriggerAtMs())));
        assertNull(alarm(GPS_START));
    }

    @Test
    public void enteringADispatchZoneBeatsAtOnce() {
        // Zone 12 is centred on the same point used by the GPS test, with a radius of 500.
        execute("insert into ZoneInfo (Id, Code, Radius, Latitude, Longitude, Polygon, BackgroundColor, Opacity) values (?, ?, ?, ?, ?, ?, ?, ?)",
                12, "Z12", "500", "45.5017", "-73.5673", "", "1565C0", "0.3");
        HTService service = start();
        // The start sends two beats; settle then lets them finish so the count below grows only
        // from the zone change.
        idleUntil(() -> requests("hb") == 2);
        settle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // This fix is about 150 m from the zone centre: 0.0013 degrees of latitude is roughly 145
        // m, and 0.0007 degrees of longitude is roughly 55 m.
        fix.setLatitude(45.5030);
        fix.setLongitude(-73.5680);
        fix.setTime(System.currentTimeMillis());
        shadowOf(service.getSystemService(LocationManager.class)).simulateLocation(fix);

        // no alarm fired: the zone change itself sends the position up
        idleUntil(() -> requests("hb") == 3);
        // The beat sent on entering the zone carries exactly one position.
        assertEquals(1, server.last("hb").body.getAsJsonArray("b").size());
    }

    @Test
    public void everyThirdBeatIsAFullSyncAndTheOthersAreCallChecks() {
        session.syncInterval = 3;
        LoginPrefs.getInstance(app).saveLoginResponse(session);
        start();
        idleUntil(() -> beats().size() == 2);

        // Four beats, each waiting for the count to grow, so no two beats are sent together.
        for (int i = 0; i < 4; i++) {
            int sent = beats().size();
            fire(HEARTBEAT);
            idleUntil(() -> beats().size() > sent);
        }

        // the two beats of the start (a full sync, then a call check) leave together
        assertEquals(List.of("cc", "hb"), beats().subList(0, 2).stream().sorted().collect(Collectors.toList()));
        // With interval 3, the beats run hb, cc, cc, hb, cc, cc. The first two leave together and
        // are sorted before comparing, and the next four are cc, hb, cc, cc.
        assertEquals(List.of("cc", "hb", "cc", "cc"), beats().subList(2, 6));
        // each beat re-arms the next one after the available driver's period (depth, 30 s)
        long next = alarm(HEARTBEAT).getTriggerAtMs() - System.currentTimeMillis();
        // Up to 5 s of test time is allowed between arming the alarm and this check.
        assertTrue(String.valueOf(next), next > 25000 && next <= 30000);
    }

    @Test
    public void anInvalidSessionInTheHeartbeatSendsTheDriverBackToTheLogin() {
        start();
        idleUntil(HTService::isOnline);
        // the session was closed on the server, e.g. by a login on another device
        server.openSession(driver);

        fire(HEARTBEAT);
        // The cleared login response shows the invalid session was handled; the service is stopped
        // and LoginActivity opens with invalid_session set to 1.
        idleUntil(() -> LoginPrefs.getInstance(app).getLoginResponse() == null);

        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("invalid_session", 0));
        assertEquals(HTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private List<String> beats() {
        // Only hb and cc requests, in the order the server received them.
        return TestSupport.requests(server, "hb", "cc");
    }

    /** Today's GPS on/off window, as the availability sync stores it. */
    private void window(Date start, Date end) {
        // One window row, W-1, for vehicle V-12, with start and end in minute form.
        execute("insert into GpsOnOff (UID, Start, [End], VehicleUID, InCompany, VehicleType) values (?, ?, ?, ?, ?, ?)",
                "W-1", minute(start), minute(end), "V-12", "1", "1");
    }

    private static String minute(Date date) {
        // Minute precision, so a window time and its alarm time match even if they differ by
        // seconds.
        return DateUtils.formatCompactMinute(date);
    }
}
