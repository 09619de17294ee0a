/*
 * Runs the driver session as a foreground Android service. It starts a location listener, trackers
 * and an AlarmScheduler, and reports to the server on the alarms that scheduler delivers to
 * onAlarm. The heartbeat alarm sends either a full sync (sendSync) or a lighter call check
 * (sendRefresh), then reschedules itself using the PrintWidth value as the delay. The checker
 * alarm uploads pending messages, view confirmations, sync rows, connection and printer history
 * and signatures, then reschedules itself. Server answers update static fields that the UI reads
 * (online, orderInZone, zonesOverview, availableActions, isOnlineFlag) and trigger refresh
 * broadcasts; status -20 ends the session through MyApplication.logoutFromService. Bound clients
 * reach the instance through LocalBinder and call the public request methods, and shutdown undoes
 * what startSession or restartSession set up.
 */
package com.pelterix.hyprapro.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelterix.common.types.AgentRecord;
import com.pelterix.common.types.AuthToken;
import com.pelterix.common.types.BookingDetails;
import com.pelterix.common.types.ClientSettings;
import com.pelterix.common.types.CommandBatch;
import com.pelterix.common.types.ConfigBundle;
import com.pelterix.common.types.DateRecord;
import com.pelterix.common.types.EventDetail;
import com.pelterix.common.types.FullSync;
import com.pelterix.common.types.HistoryEntry;
import com.pelterix.common.types.IntArrayResponse;
import com.pelterix.common.types.MetaPayload;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.NamePair;
import com.pelterix.common.types.NamedGroup;
import com.pelterix.common.types.Passenger;
import com.pelterix.common.types.PayloadResponse;
import com.pelterix.common.types.PrinterStatus;
import com.pelterix.common.types.ReceiptInfo;
import com.pelterix.common.types.RouteGroup;
import com.pelterix.common.types.ServiceFlags;
import com.pelterix.common.types.ServiceStatusReport;
import com.pelterix.common.types.SimpleResponse;
import com.pelterix.common.types.SortMode;
import com.pelterix.common.types.StatusHolder;
import com.pelterix.common.types.StatusRecord;
import com.pelterix.common.types.SyncPayload;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.AlarmScheduler;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.NotificationHelper;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.SyncGate;
import com.pelterix.hyprapro.ui.CallActivity;
import com.pelterix.hyprapro.ui.SupplierMessageActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import app.config.AppConfig;
import app.core.AppSettings;
import app.core.AudioPlayer;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.core.OrderService;
import app.core.PrintWidth;
import app.core.SettingsHolder;
import app.core.UiUtils;
import app.database.DatabaseHelper;
import app.database.DatabaseMaintenance;
import app.database.DriverConfirm;
import app.database.FormCommandTable;
import app.database.GpsOnOffDao;
import app.database.LocationDao;
import app.database.MessageCenterItem;
import app.database.MessageDao;
import app.database.OfflineActionDb;
import app.database.OfflineHistoryDao;
import app.database.PrinterStatusDao;
import app.database.RoadmapDao;
import app.database.SignatureStore;
import app.database.SettingsStore;
import app.database.StatusDao;
import app.database.ToSyncDao;
import events.ReservationEvent;
import gps.GpsLocationListener;
import app.audio.BroadcastSender;
import app.audio.SyncTasks;
import app.notification.GpsNotifier;
import tracking.LocationTracker;
import zones.ZoneWatcher;
import network.NetworkMonitor;
import com.pelterix.common.services.OfflineActionsService;

/**
 * Implements AlarmListener because startSession passes this instance to the AlarmScheduler as its
 * listener, so every scheduled alarm comes back through onAlarm. Most session state is static, so
 * other components can read it without binding to the service.
 */
public final class HTService extends Service implements AlarmScheduler.AlarmListener {
    /**
     * onAlarm compares the incoming action with these five strings. An action that matches none of
     * them reaches the default branch and is ignored.
     */
    private static final String ALARM_HEARTBEAT = "com.pelterix.hyprapro.ACTION_ALARM_HEARTBEAT";
    private static final String ALARM_CHECKER = "com.pelterix.hyprapro.ACTION_ALARM_CHECKER";
    private static final String ALARM_GPS_START = "com.pelterix.hyprapro.ACTION_ALARM_GPS_START";
    private static final String ALARM_GPS_END = "com.pelterix.hyprapro.ACTION_ALARM_GPS_END";
    private static final String ALARM_AUTO_LOGOUT = "com.pelterix.hyprapro.ACTION_ALARM_AUTO_LOGOUT";
    public static Class<?> activityClass = null;
    /**
     * Both startSession and restartSession use this id with startForeground, so a restart replaces
     * the same ongoing notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 101;

    /**
     * Set in handleSyncResponse from response.state == 1. Each change broadcasts "waiting_calls",
     * and a change to true plays a notification sound that stops after 10 seconds.
     */
    public static boolean isOnlineFlag = false;

    /**
     * True only after requestLocationUpdates succeeded with the location permission granted;
     * stopGps clears it. The GPS window logic reads it to avoid starting or stopping GPS twice.
     */
    public static boolean gpsEnabled = false;
    private final int pollIntervalMs = 10000;
    private LocationTracker locationTracker = null;
    private ZoneWatcher zoneWatcher = null;
    private NetworkMonitor networkMonitor = null;
    private AlarmScheduler driverSession = null;
    /**
     * Static tick counters shared by sendHeartbeat and tickModulo. startGps sets the first three
     * to 0, so the next heartbeat passes every "% n == 0" test and sends a full sync.
     */
    private static int syncCounter = 0;
    private static int heartbeatCounter = 0;
    private static int messageCounter = 0;
    private static int notifyCounter = 0;
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    /**
     * A DatabaseHelper opened by each startGps call and handed to the GpsLocationListener. The
     * previous one is closed before it is replaced, and stopGps and shutdown close it too.
     */
    private DatabaseHelper database = null;
    /**
     * Becomes true after sync status 0 or 1 and false after status -1 or a network error, unless
     * restricted is set. Changes go through setOnline, which broadcasts a menu refresh.
     */
    private static boolean online = false;

    private final IBinder binder = new LocalBinder();
    /**
     * Texts from the heartbeat response (label and tag) that the UI shows. They are cleared when
     * calls are not accepted, during pickup or break, or when the service goes offline, and each
     * change sends its own pickup-break broadcast key.
     */
    public static String orderInZone = "";
    public static String zonesOverview = "";
    public static String defaultStatus = "none";
    /**
     * Last ServiceFlags received from the heartbeat; sameAs compares new flags with it to detect a
     * change. Set to null at the start of every session.
     */
    public static ServiceFlags availableActions = null;
    BroadcastReceiver receiver = null;
    /**
     * Copied from login.enabled in startSession. While it is true, tickModulo always returns
     * false, and heartbeat answers and errors leave the online state and zone texts untouched.
     */
    private boolean restricted = false;

    public static boolean active = false;

    public static boolean isOffline() {
        return !online;
    }

    /**
     * Returns true when offline. When online, it returns true only if data is waiting: stored
     * locations when useLocations is set, otherwise pending offline actions. For example, online
     * with zero stored locations and useLocations true gives false.
     */
    public static boolean canRun(boolean useLocations, Context context) {
        if (!online) return true;
        return useLocations ? (LocationDao.countLocations(context) > 0L) : (OfflineActionDb.countPending(context) > 0L);
    }

    /**
     * Asks the server for the current status through fetchGcs. Both the success path
     * (handleSyncResult) and the error path end in SyncGate.enable, so the gate reopens whatever
     * the outcome.
     */
    private void sendSessionUpdate(String host, String date) {
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.fetchGcs(getApplicationContext(), host, date, serviceUrl,
                response -> handleSyncResult(response),
                error -> ignoreSyncError(error));
    }

    /**
     * Returns true once every interval calls, using the shared notifyCounter. With interval 3 from
     * 0: call 1 sees 0 % 3 == 0, sets the counter to 1 and returns true; calls 2 and 3 raise it to
     * 2 and 3 and return false; call 4 sees 3 % 3 == 0 and returns true. An interval of 0 or less
     * always returns false and leaves the counter alone.
     */
    private boolean tickModulo(int interval) {
        if (restricted) return false;
        if (interval > 0) {
            if ((notifyCounter % interval) == 0) {
                notifyCounter = 1;
                return true;
            } else {
                notifyCounter++;
            }
        }
        return false;
    }

    /**
     * Enforces the stored GPS on/off window for the current minute. range.key is the start and
     * range.value the end, both compared as text, so the compact-minute format must sort in time
     * order. A time equal to the start counts as inside the window; a time equal to the end counts
     * as after it.
     */
    private void checkGpsSchedule() {
        Date now = new Date();
        String time = DateUtils.formatCompactMinute(now);
        // Becomes false whenever GPS already matches the window. The next window alarm is
        // therefore set again only when this call actually started or stopped GPS.
        boolean reschedule = true;
        NamePair range = GpsOnOffDao.findCurrent(time, this);
        if (range != null) {
            if (time.compareTo(range.key) < 0) {
                if (!HTService.gpsEnabled) reschedule = false;
                else stopGps(true, true);
            } else if (time.compareTo(range.value) < 0) {
                if (!HTService.gpsEnabled) startGps(true, true);
                else reschedule = false;
            } else {
                if (!HTService.gpsEnabled) reschedule = false;
                else stopGps(true, true);
            }
        } else {
            // Without a window for now, GPS must be off: a running listener is stopped and new
            // alarms are planned, while an idle one is left as it is.
            if (!HTService.gpsEnabled) reschedule = false;
            else stopGps(true, true);
        }
        if (reschedule) {
            scheduleGpsAlarm(0);
        }
    }

    /**
     * Sends a reminder to confirm the tour when an unconfirmed reservation is close. A reservation
     * counts if it started at most AppConfig.timeoutMillis ago, or starts within 60 minutes. For
     * example, a stop 45 minutes ahead converts to 45, sets both flags and ends the loop; a stop
     * 90 minutes ahead is ignored.
     */
    private void checkTourneeNotification() {
        Date now = new Date();
        ArrayList<Voyage> reservations = RoadmapDao.loadUnconfirmedReservations(now, this);
        if (reservations == null || reservations.size() == 0) return;
        long nowTime = now.getTime();
        boolean found = false;
        boolean future = false;
        for (int i = 0; i < reservations.size(); i++) {
            Voyage routeStop = reservations.get(i);
            long stopTime = routeStop.getStartDate().getTime();
            if (nowTime >= stopTime) {
                if ((nowTime - stopTime) <= AppConfig.timeoutMillis) future = true;
            } else {
                // TimeUnit.convert truncates, so a stop 60 minutes and 59 seconds away gives 60
                // and still passes the test below.
                long diff = TimeUnit.MINUTES.convert(stopTime - nowTime, TimeUnit.MILLISECONDS);
                if (diff <= 60) {
                    future = true;
                    found = true;
                    break;
                }
            }
        }
        if (future) {
            // found tells the notifier whether an upcoming stop (rather than one already started)
            // triggered the reminder.
            GpsNotifier.notifyTournee(this, getResources().getString(R.string.msg_notify_confirm_tournee), found);
        }
    }

    /**
     * Undoes the session setup. stopGps(true, false) updates the GPS notifier without calling
     * updateNotificationState, so no heartbeat is sent while tearing down. Each helper is set to
     * null so that restartSession builds new ones, and all alarms are cancelled so none fire
     * against the stopped session.
     */
    private void shutdown() {
        stopForeground(true);
        if (database != null) {
            database.close();
        }
        AudioPlayer.getInstance().stop();
        stopGps(true, false);
        if (locationTracker != null) {
            locationTracker.stop(this);
            locationTracker = null;
        }
        if (zoneWatcher != null) {
            zoneWatcher.stop(this);
            zoneWatcher = null;
        }
        if (networkMonitor != null) {
            networkMonitor.stop(this);
            networkMonitor = null;
        }
        if (driverSession != null) {
            driverSession.cancelAll();
            driverSession = null;
        }
        NotificationHelper.getInstance(this).cancelAll2();
        removeReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the LocalBinder, whose getService gives bound clients this instance directly.
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so the session starts only here; later launch
        // calls reach onStartCommand instead.
        startSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the Service default restart behaviour; starting commands carry no data this
        // service reads.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Forwards the session's retention value to the scheduler's auto-logout scheduling, which
     * later delivers ALARM_AUTO_LOGOUT. driverSession must exist before this is called.
     */
    private void applySyncInterval(int intervalMs) {
        driverSession.scheduleLogoutAfterHours(intervalMs);
    }

    public static boolean isOnline() {
        return online;
    }

    /**
     * Reuses an existing tracker but stops it first, so start is never called on a tracker that is
     * already running.
     */
    private void initLocationTracker() {
        if (locationTracker == null) {
            locationTracker = new LocationTracker();
        } else {
            locationTracker.stop(this);
        }
        locationTracker.start(this);
    }

    /**
     * The order of steps matters. The login check comes first: without a stored login the service
     * logs out before going foreground. driverSession must be created before scheduleGpsAlarm,
     * updateNotificationState (which ends in sendHeartbeat calling scheduleHeartbeat),
     * startDriverSync and applySyncInterval, because they all use it.
     */
    private void startSession() {
        availableActions = null;
        notifyCounter = 0;
        Session login = LoginPrefs.getInstance(this).getLoginResponse();
        if (login == null) {
            MyApplication.logoutFromService(this, "invalid_session");
            return;
        }

        restricted = login.enabled;

        startForeground(NOTIFICATION_ID, NotificationHelper.getInstance(this).buildGpsNotification(false, true));
        // The settings holder is cleared before the acceptCalls setting is read below.
        SettingsHolder.clearInstance();
        DatabaseMaintenance.cleanupOldData(this);
        driverSession = new AlarmScheduler(this, this);
        initLocationTracker();
        initZoneWatcher();
        // When calls are accepted, GPS runs without interruption. Otherwise the stored on/off
        // window decides, and scheduleGpsAlarm(0) sets the next boundary alarm.
        if (SettingsHolder.getInstance(this).getSettings().acceptCalls) {
            startGps(true, true);
        } else {
            scheduleGpsAlarm(0);
        }
        updateNotificationState();
        startDriverSync();
        applySyncInterval(login.retention);
        onSessionReady();
    }

    /**
     * Sets the first checker alarm. runPeriodicCheck sets the next one at its end, which keeps the
     * loop going.
     */
    private void startDriverSync() {
        driverSession.scheduleChecker();
    }

    /**
     * Same setup as startSession, plus an application data request and availability requests for
     * today and tomorrow (position 2). A stored login is required here, since login.host is read
     * directly, and restricted keeps the value from the previous start.
     */
    private void restartSession() {
        availableActions = null;
        notifyCounter = 0;
        startForeground(NOTIFICATION_ID, NotificationHelper.getInstance(this).buildGpsNotification(false, true));
        SettingsHolder.clearInstance();
        DatabaseMaintenance.cleanupOldData(this);
        Session login = LoginPrefs.getInstance(this).getLoginResponse();
        String host = login.host;
        sendLoginInfo(host);
        checkAndRequest(host, 2, null);
        driverSession = new AlarmScheduler(this, this);
        initLocationTracker();
        initZoneWatcher();
        if (SettingsHolder.getInstance(this).getSettings().acceptCalls) {
            startGps(true, true);
        } else {
            scheduleGpsAlarm(0);
        }
        updateNotificationState();
        startDriverSync();
        applySyncInterval(login.retention);
        onSessionReady();
    }

    private void onSessionReady() {
        // Network changes are recorded and reported (/cds) while a session runs.
        networkMonitor = new NetworkMonitor();
        networkMonitor.start(this);
    }

    /**
     * Same stop-then-start pattern as initLocationTracker, so the watcher is never started twice.
     */
    private void initZoneWatcher() {
        if (zoneWatcher == null) {
            zoneWatcher = new ZoneWatcher();
        } else {
            zoneWatcher.stop(this);
        }
        zoneWatcher.start(this);
    }

    /**
     * Recomputes the print width with no status, then sends a heartbeat at once; the heartbeat
     * uses that width as the delay for its next alarm.
     */
    private void updateNotificationState() {
        PrintWidth.getInstance(this).computeWidth(this, null);
        sendHeartbeat();
    }

    /**
     * Handles the answer to changeUserStatus. Status -20 logs out and returns before the final
     * broadcasts. Status 0 shows the server message or a generic error. Statuses 1 to 3 apply the
     * status (3 only re-reads local settings). Status 4 asks the UI to pick a service. Every
     * status except -20, including unknown ones, ends with refresh and menu broadcasts.
     */
    private void handleStatusResponse(final ServiceStatusReport response) {
        Toast toast;
        switch (response.status) {
            case -20:
                MyApplication.logoutFromService(this, "invalid_session");
                return;
            case 0:
                String message = response.message;
                if (!TextUtils.isEmpty(message)) {
                    toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(this, R.string.error_operation_failed, Toast.LENGTH_SHORT);
                }
                toast.show();
                break;
            case 1:
                applyStatusUpdate(response);
                break;
            case 2:
                applyStatusUpdate(response);
                BroadcastSender.sendPickupBreak(this, "userstatus");
                if (!TextUtils.isEmpty(response.message)) {
                    toast = Toast.makeText(this, response.message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 40);
                    toast.show();
                }
                break;
            case 3:
                applyStatusUpdate(null);
                BroadcastSender.sendPickupBreak(this, "userstatus");
                if (!TextUtils.isEmpty(response.message)) {
                    toast = Toast.makeText(this, response.message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 40);
                    toast.show();
                }
                break;
            case 4:
                BroadcastSender.sendSelectService(this,
                        response.services,
                        response.mandatory == 1,
                        response.dismissible == 1);
                break;
        }
        BroadcastSender.sendPickupBreak(this, "refresh");
        BroadcastSender.sendInvalidateMenu(this);
    }

    /**
     * A non-null response is saved as the new StatusDao built from available == 1, enabled == 1
     * and state. The settings are then read from SettingsHolder: the zone texts are cleared when
     * calls are not accepted, during pickup or on break, and the print width is recomputed from
     * them.
     */
    private void applyStatusUpdate(ServiceStatusReport response) {
        if (response != null) {
            StatusDao.saveStatus(new StatusDao(response.available == 1, response.enabled == 1, response.state), this);
        }
        StatusDao status = SettingsHolder.getInstance(this).getSettings();
        if (!status.acceptCalls || status.pickup || status.onBreak) {
            orderInZone = "";
            zonesOverview = "";
        }
        PrintWidth.getInstance(this).computeWidth(this, status);
    }

    /**
     * Applies the status from fetchGcs only when it differs from local settings (matches returns
     * false). It uses updateState, which also switches GPS. Any exception is swallowed so that
     * SyncGate.enable still runs; status -20 logs out and also reaches that call.
     */
    private void handleSyncResult(StatusHolder response) {
        try {
            switch (response.status) {
                case -20:
                    MyApplication.logoutFromService(this, "invalid_session");
                    break;
                case 1:
                    if (!response.matches(SettingsHolder.getInstance(this).getSettings())) {
                        updateState(response.toAvailability());
                        BroadcastSender.sendPickupBreak(HTService.this, "refresh");
                        BroadcastSender.sendInvalidateMenu(HTService.this);
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
        SyncGate.enable();
    }

    private static void ignoreSyncError(VolleyError response) {
        SyncGate.enable();
    }

    /**
     * Only status 1 with a non-null meta opens the call screen; every other answer is dropped.
     */
    private void handleCallResponse(final MetaPayload response) {
        if (response != null && response.status == 1) {
            ReceiptInfo call = response.meta;
            if (call != null) {
                showCall(call);
            }
        }
    }

    /**
     * Failures of the call check are dropped; later heartbeats send a new request anyway.
     */
    private static void ignoreCallError(VolleyError response) {
    }

    /**
     * The error toast needs a non-null error, but the menu and refresh broadcasts always go out,
     * so the UI redraws even after a failed status change.
     */
    private void handleStatusError(VolleyError response) {
        if (response != null) {
            Toast.makeText(this, R.string.error_operation_failed, Toast.LENGTH_SHORT).show();
        }
        BroadcastSender.sendInvalidateMenu(this);
        BroadcastSender.sendPickupBreak(this, "refresh");
    }

    /**
     * The lighter request that sendHeartbeat sends on ticks between full syncs. It only acts when
     * the answer carries a call to show.
     */
    public void sendRefresh(String host) {
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.sendCc(getApplicationContext(), host, serviceUrl,
                response -> handleCallResponse(response),
                error -> ignoreCallError(error));
    }

    /**
     * Overwrites available on the caller's StatusDao before sending.
     */
    public void sendStatus(String host, String date, StatusDao status) {
        status.available = SyncGate.shouldSync(getApplicationContext(), status);
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.changeUserStatus(getApplicationContext(), host, status, date, serviceUrl,
                response -> handleStatusResponse(response),
                error -> handleStatusError(error));
    }

    private void showCall(final ReceiptInfo call) {
        CallActivity.launch(this, call);
    }

    /**
     * Sends one execution report per pending message-center item matching filter (runPeriodicCheck
     * passes login.path). A successful report marks the item synced, so each later checker run
     * resends only what is still pending.
     */
    public void sendPendingMessages(String host, String filter) {
        ArrayList<MessageCenterItem> items = MessageCenterItem.getPendingMessages(filter, this);
        if (items == null || items.size() == 0) return;
        for (int i = 0; i < items.size(); i++) {
            MessageCenterItem item = items.get(i);
            reportCommandExecuted(host, item.uid, item.executionDate);
        }
    }

    public void sendMessageQuietly(String host, String version, String code) {
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        // Both listeners are null, so neither the answer nor an error is observed.
        OrderService.sendDebug(getApplicationContext(), host, version, code, serviceUrl, null, null);
    }

    /**
     * Sends one confirmCommandView request per unsynced view confirmation. uid is copied into a
     * final local so that each response marks its own row.
     */
    public void sendDriverConfirmations(String host) {
        ArrayList<DriverConfirm> confirms = DriverConfirm.getUnsynced(this);
        if (confirms == null || confirms.size() == 0) return;
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        for (int i = 0; i < confirms.size(); i++) {
            DriverConfirm confirm = confirms.get(i);
            final String uid = confirm.commandUID;
            String date = confirm.viewDate;
            OrderService.confirmCommandView(getApplicationContext(), host, uid, date, serviceUrl,
                    response -> storeMessage(uid, response),
                    error -> logDriverConfirmError(error));
        }
    }

    /**
     * Only a true answer marks the confirmation synced with the current time; false leaves it for
     * the next checker run.
     */
    private void storeMessage(String uid, Boolean sync) {
        if (sync) {
            DriverConfirm.markSynced(new Date(), uid, this);
        }
    }

    private static void logDriverConfirmError(VolleyError error) {
        String message = "HTService.sendDriverConfirmedViewed - onErrorResponse";
        if (error != null) message += " : " + error.getMessage();
        Log.e("HypraPro", message);
    }

    /**
     * Fetches application data for the current vignette date; status 1 saves the whole payload
     * through FullSync.saveAll.
     */
    public void sendLoginInfo(String host) {
        String date = AppSettings.getInstance(this).getCurrentVignette(this);
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.fetchApplicationData(getApplicationContext(), host, date, serviceUrl,
                response -> handleApplicationData(response),
                error -> logApplicationDataError(error));
    }

    private void handleApplicationData(FullSync response) {
        switch (response.status) {
            case -20:
                MyApplication.logoutFromService(this, "invalid_session");
                break;
            case 0:
                // Unlike most handlers here, a server error on this request also shows a long
                // toast as well as logging.
                Toast.makeText(this, "Application Data : ERROR!!!", Toast.LENGTH_LONG).show();
                Log.e("HypraPro", "HTService.sendGetApplicationData : ServerResponse_Error");
                break;
            case 1:
                response.saveAll(getApplicationContext());
                break;
        }
    }

    private static void logApplicationDataError(VolleyError error) {
        String message = "HTService.sendGetApplicationData - onErrorResponse";
        if (error != null) message += " : " + error.getMessage();
        Log.e("HypraPro", message);
    }

    /**
     * position (0 for today, 1 for tomorrow, as chosen in checkAndRequest) and reservation are
     * passed unchanged to SyncTasks.syncAvailability on success. Status -20 logs out; an unknown
     * status does nothing.
     */
    public void requestAvailability(final String host, String date, final int position, final AgentRecord reservation) {
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.fetchAvailability(getApplicationContext(), host, date, serviceUrl,
                new Response.Listener<CommandBatch>() {
                    @Override
                    public void onResponse(final CommandBatch response) {
                        switch (response.status) {
                            case 0:
                                Toast.makeText(HTService.this, "Error : Availability Ready", Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                SyncTasks.syncAvailability(response, position, reservation, HTService.this);
                                break;
                            case -20:
                                MyApplication.logoutFromService(HTService.this, "invalid_session");
                                return;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        String message = "sendGetAvailability.onErrorResponse";
                        if (error != null) message += " : " + error.getMessage();
                        Log.e("HypraPro", message);
                    }
                });
    }

    /**
     * The reservation's command field is the code sent to the server. reference is kept for the
     * answer, where the message is saved under it.
     */
    public void requestNotification(String host, String reference, AgentRecord reservation) {
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        String code = reservation.command;
        OrderService.fetchNotification(getApplicationContext(), host, code, serviceUrl,
                response -> handleNotificationResponse(reference, reservation, response),
                error -> logNotificationError(error));
    }

    /**
     * Status 1 saves the message first. A message whose region is "alert" returns at that point,
     * so it neither increases the unseen counter nor triggers the new-message notification. Other
     * statuses are only logged, or log out for -20.
     */
    private void handleNotificationResponse(String reference, AgentRecord reservation, PayloadResponse response) {
        switch (response.status) {
            case -400:
                Log.e("HypraPro", "HTService.sendGetNotification : Mobile Internal Error");
                break;
            case -20:
                MyApplication.logoutFromService(this, "invalid_session");
                break;
            case 0:
                Log.e("HypraPro", "HTService.sendGetNotification : Server Internal Error");
                break;
            case 1:
                MessageDao.saveMessage(response.payload, reference, this);
                if (response.payload.region.equalsIgnoreCase("alert")) return;

                // The unseen count is read from AppSettings and written back one higher through
                // SettingsStore; for example, 4 becomes 5.
                SettingsStore.setUnseenNotificationCount(AppSettings.getInstance(this).getUnseenNotificationCount() + 1, this);
                SyncTasks.notifyNewMessage(response.payload, reservation, this);
                break;
            default:
                Log.e("HypraPro", "HTService.onGetNotificationCompleted : Invalid return Code : " + response.status);
                break;
        }
    }

    private static void logNotificationError(VolleyError error) {
        String message = "HTService.sendGetNotification - onErrorResponse";
        if (error != null) message += " : " + error.getMessage();
        Log.e("HypraPro", message);
    }

    /**
     * Sends up to 30 unsynced connection-history rows and 30 printer-status rows in one request,
     * with the device language. Nothing is sent when both lists are empty. The same list objects
     * go to the response handler, so exactly the rows that were sent are marked synced.
     */
    public void sendConnectionStatus(String host) {
        ArrayList<HistoryEntry> connectionHistory = OfflineHistoryDao.getUnsyncedHistory(30, this);
        ArrayList<PrinterStatus> printerHistory = PrinterStatusDao.getUnsyncedHistory(30, this);
        if ((connectionHistory == null || connectionHistory.size() <= 0) &&
                (printerHistory == null || printerHistory.size() <= 0)) return;
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        final RouteGroup statusHistory = new RouteGroup(host, connectionHistory,
                printerHistory, Locale.getDefault().getLanguage());
        OrderService.syncCs(getApplicationContext(), statusHistory, serviceUrl,
                response -> handleConnectionStatusResponse(connectionHistory, printerHistory, response),
                error -> logConnectionStatusError(error));
    }

    /**
     * On status 1, the rows of each non-empty list are marked synced by their date strings. Any
     * exception is logged instead of being passed on to the Volley listener.
     */
    private void handleConnectionStatusResponse(ArrayList<HistoryEntry> connectionHistory,
                                                ArrayList<PrinterStatus> printerHistory, SimpleResponse response) {
        try {
            switch (response.status) {
                case 0:
                    Log.e("HypraPro", "HTService.sendSyncConnectionStatus Error");
                    break;
                case 1:
                    if (connectionHistory != null && connectionHistory.size() > 0) {
                        String[] rows = new String[connectionHistory.size()];
                        for (int i = 0; i < connectionHistory.size(); i++) {
                            rows[i] = connectionHistory.get(i).date;
                        }
                        OfflineHistoryDao.markHistorySynced(rows, this);
                    }
                    if (printerHistory != null && printerHistory.size() > 0) {
                        String[] rows = new String[printerHistory.size()];
                        for (int i = 0; i < printerHistory.size(); i++) {
                            rows[i] = printerHistory.get(i).date;
                        }
                        PrinterStatusDao.markSynced(rows, this);
                    }
                    break;
                case -20:
                    Log.e("HypraPro", "HTService.sendSyncConnectionStatus Invalid session");
                    break;
            }
        } catch (Exception e) {
            Log.e("HypraPro", null, e);
        }
    }

    private static void logConnectionStatusError(VolleyError error) {
        String message = "HTService.sendSyncConnectionStatus - onErrorResponse";
        if (error != null) message += " : " + error.getMessage();
        Log.e("HypraPro", message);
    }

    /**
     * Sends at most 10 queued items per call. The server answers with the ids it accepted
     * (values), and only those are deleted, so rejected items stay queued for the next checker
     * run.
     */
    public void sendSyncData(String host) {
        ArrayList<Passenger> ptsyncs = ToSyncDao.getToSyncList(10, this);
        if (ptsyncs == null || ptsyncs.size() <= 0) return;
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        final NamedGroup syncData = new NamedGroup(host, ptsyncs,
                Locale.getDefault().getLanguage());
        OrderService.syncData(getApplicationContext(), syncData, serviceUrl,
                response -> handleSyncDataResponse(response),
                error -> logSyncDataError(error));
    }

    private void handleSyncDataResponse(IntArrayResponse response) {
        try {
            switch (response.status) {
                case 0:
                    Log.e("HypraPro", "HTService.sendSyncData Error");
                    break;
                case 1:
                    ToSyncDao.deleteToSync(response.values, this);
                    break;
                case -20:
                    Log.e("HypraPro", "HTService.sendSyncData Invalid session");
                    break;
            }
        } catch (Exception e) {
            Log.e("HypraPro", null, e);
        }
    }

    private static void logSyncDataError(VolleyError error) {
        String message = "HTService.sendSyncData - onErrorResponse";
        if (error != null) message += " : " + error.getMessage();
        Log.e("HypraPro", message);
    }

    /**
     * Unregisters only when a receiver is set and then clears it, so calling this twice does
     * nothing the second time.
     */
    private void removeReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Returns null after shutdown until restartSession creates a new scheduler; setOnlineState
     * calls methods on it without a check.
     */
    public AlarmScheduler getSession() {
        return driverSession;
    }

    /**
     * The item is saved locally before the report goes out. If the report fails, the item stays
     * pending and sendPendingMessages resends it on a later checker run.
     */
    public void sendCommand(String host, String partner, String request, String message) {
        MessageCenterItem item = new MessageCenterItem(request, partner, message);
        item.save(this);
        reportCommandExecuted(host, request, item.executionDate);
    }

    /**
     * On status 1, the item named by the returned token is marked synced with the current
     * compact-minute time. Status -20 logs out; errors are only logged, so the item stays pending.
     */
    private void reportCommandExecuted(String host, String uid, String date) {
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.confirmCommandExecution(getApplicationContext(), host, uid, date, serviceUrl,
                new Response.Listener<AuthToken>() {
                    @Override
                    public void onResponse(final AuthToken response) {
                        switch (response.status) {
                            case 0:
                                Log.e("HypraPro", "HTService.sendCommandExecuted : ServerResponse_Error");
                                break;
                            case 1:
                                String now = DateUtils.formatCompactMinute(new Date());
                                MessageCenterItem.markSynced(response.token, now, getApplicationContext());
                                break;
                            case -20:
                                MyApplication.logoutFromService(HTService.this, "invalid_session");
                                return;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        String message = "HTService.sendCommandExecuted - onErrorResponse";
                        if (error != null) message += " : " + error.getMessage();
                        Log.e("HypraPro", message);
                    }
                });
    }

    /**
     * Broadcasts only on a real change, so repeated heartbeats with the same result do not refresh
     * the menu each time.
     */
    public static void setOnline(boolean online, Context context) {
        if (HTService.online != online) {
            HTService.online = online;
            BroadcastSender.sendInvalidateMenu(context);
        }
    }

    public static void launch(Context context) {
        final Intent intent = new Intent(context, com.pelterix.hyprapro.service.HTService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        final Intent intent = new Intent(context, com.pelterix.hyprapro.service.HTService.class);
        context.stopService(intent);
    }

    /**
     * reservation may be null; in that case a success is treated as a new reservation rather than
     * a change. code is kept for the answer.
     */
    public void requestReservation(final String host, String code, final AgentRecord reservation) {
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.fetchReservation(getApplicationContext(), host, code, serviceUrl,
                response -> handleReservationResponse(reservation, code, response),
                error -> logReservationError(error));
    }

    private void handleReservationResponse(AgentRecord reservation, String code,
                                           SyncPayload response) {
        switch (response.status) {
            case 0:
                Log.e("HypraPro", "HTService.sendGetReservation : internal error");
                Toast.makeText(this, getResources().getString(R.string.msg_err_internal_error), Toast.LENGTH_LONG).show();
                break;
            // On success, the gate is reopened and a sticky ReservationEvent is posted with the
            // code, so EventBus subscribers that register later still receive the latest one.
            case 1:
                if (reservation != null) {
                    SyncTasks.saveChange(response, reservation, this);
                } else {
                    SyncTasks.notifyReservationAdded(response, this);
                }
                SyncGate.enable();
                EventBus.getDefault().postSticky(new ReservationEvent(code));
                break;
            case 2:
                // Status 2 only applies when a local reservation was given; for a null reservation
                // it does nothing.
                if (reservation != null) {
                    SyncTasks.applyChange(code, reservation, this);
                }
                break;
            case -20:
                MyApplication.logoutFromService(this, "invalid_session");
                break;
        }
    }

    private static void logReservationError(VolleyError error) {
        String message = "HTService.sendGetReservation - onErrorResponse";
        if (error != null) message += " : " + error.getMessage();
        Log.e("HypraPro", message);
    }

    /**
     * Fetches the roadmap. Status 15 reports an empty roadmap for a reference date and status 1
     * passes the full roadmap on; only these two reach SyncGate.enable. Negative statuses and 0
     * are only logged, apart from -20, which logs out.
     */
    public void requestRoadmap(String host, final SortMode order, String date, final AgentRecord reservation) {
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.fetchRdmap(getApplicationContext(), host, order, date, serviceUrl,
                response -> {
                    switch (response.status) {
                        case -450:
                            Log.e("HypraPro", "HTService.sendGetRoadmap : MobileHSONParseError");
                            break;
                        case -400:
                            Log.e("HypraPro", "HTService.sendGetRoadmap : MobileInternalError");
                            break;
                        case -20:
                            MyApplication.logoutFromService(HTService.this, "invalid_session");
                            break;
                        case 15:
                            final String refDate;
                            // With ByDate the requested date is the reference. For any other sort
                            // mode the date comes from the response header; with no header or no
                            // dateCode the lambda returns before notifying or reopening the gate.
                            if (order != SortMode.ByDate) {
                                final DateRecord info = response.header;
                                refDate = (info != null) ? info.dateCode : null;
                            } else {
                                refDate = date;
                            }
                            if (refDate == null) return;
                            SyncTasks.notifyRoadmapEmpty(refDate, response.contacts, reservation, HTService.this);
                            SyncGate.enable();
                            break;
                        case 0:
                            Log.e("HypraPro", "HTService.sendGetRoadmap : ServerResponseError");
                            break;
                        case 1:
                            SyncTasks.notifyRoadmapReceived(response, reservation, HTService.this);
                            SyncGate.enable();
                            break;
                    }
                },
                error -> logRoadmapError(error));
    }

    private static void logRoadmapError(VolleyError error) {
        String message = "HTService.sendGetRoadmap - onErrorResponse";
        if (error != null) message += " : " + error.getMessage();
        Log.e("HypraPro", message);
    }

    /**
     * Uploads only the first unsynced signature per call. Status 1 marks it synced, so each
     * checker run moves one signature further through the queue.
     */
    private void syncDriverRoute(String host) {
        ArrayList<StatusRecord> signatures = SignatureStore.getUnsyncedSignatures(this);
        if (signatures == null || signatures.size() == 0) return;
        StatusRecord data = signatures.get(0);
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.fetchRsigna(this, host, data.code, data.detail,
                data.timestamp, data.reference, serviceUrl,
                response -> handleRouteResponse(data, response), error -> ignoreRouteError(error));
    }

    private static void ignoreRouteError(VolleyError response) {

    }

    private void handleRouteResponse(StatusRecord signature, ClientSettings response) {
        if (response.status == 1) {
            SignatureStore.markSignatureSynced(signature.code, this);
        }
    }

    /**
     * Saves the new status, re-reads it, clears the zone texts when calls are not accepted, during
     * pickup or on break, switches GPS to match acceptCalls, and broadcasts the online status
     * change.
     */
    public void updateState(StatusDao status) {
        StatusDao.saveStatus(status, this);
        StatusDao current = SettingsHolder.getInstance(this).getSettings();
        boolean enabled = current.acceptCalls;
        if (!enabled || current.pickup || current.onBreak) {
            orderInZone = "";
            zonesOverview = "";
        }
        setOnlineState(enabled);
        BroadcastSender.sendOnlineStatusChanged(this, null);
    }

    /**
     * Accepting calls cancels the window alarms and stops any listener quietly with (false,
     * false), then starts a fresh one with the current interval and notification. Not accepting
     * calls stops GPS with notification, registers the window alarms again and plans the next
     * boundary. getSession() must not be null here.
     */
    public void setOnlineState(boolean online) {
        if (online) {
            getSession().cancelGps();
            stopGps(false, false);
            startGps(true, true);
        } else {
            stopGps(true, true);
            getSession().registerGpsAlarms();
            scheduleGpsAlarm(0);
        }
    }

    /**
     * shutdown must run first so that the old listener, trackers and alarms are released before
     * restartSession creates new ones.
     */
    public void restart() {
        shutdown();
        restartSession();
    }

    /**
     * Plans the next window alarm from the stored GPS window. A non-zero interval means a window
     * alarm just fired, so the time is moved one minute ahead and the boundary just reached counts
     * as passed. For example, with a window from 08:00 to 17:00 and GPS_START firing at 08:00,
     * interval 1 gives 08:01, so GPS is on and a stop is planned for 17:00. With interval 0 at
     * 08:00, a start would be planned for 08:00 instead.
     */
    public void scheduleGpsAlarm(final int interval) {
        Calendar calendar = Calendar.getInstance();
        final Date now = calendar.getTime();
        String time = DateUtils.formatCompactMinute(now);
        NamePair range = GpsOnOffDao.findCurrent(time, this);
        if (range != null) {
            if (interval != 0) {
                calendar.add(Calendar.MINUTE, 1);
                time = DateUtils.formatCompactMinute(calendar.getTime());
            }
            String targetTime;
            boolean reschedule;
            boolean stop = false;
            // Before or at the start, only a start alarm is set. Up to and including the end, GPS
            // must run and a stop alarm is set. After the end, GPS stops and no alarm is set.
            if (time.compareTo(range.key) <= 0) {
                targetTime = range.key;
                reschedule = true;
            } else if (time.compareTo(range.value) <= 0) {
                targetTime = range.value;
                reschedule = false;
            } else {
                targetTime = null;
                stop = true;
                reschedule = true;
            }
            if (stop) {
                stopGps(true, true);
                return;
            }
            if (reschedule) {
                driverSession.scheduleGpsStart(targetTime);
            } else {
                if (!gpsEnabled) {
                    startGps(true, true);
                }
                driverSession.scheduleGpsStop(targetTime);
            }
        } else if (gpsEnabled) {
            stopGps(true, true);
        }
    }

    /**
     * Needs a stored login; otherwise it logs out. Each call closes the previous DatabaseHelper
     * and builds a new listener for the login host. The gps flag updates the GPS notifier, and
     * notify sends a heartbeat through updateNotificationState.
     */
    public void startGps(boolean gps, boolean notify) {
        Session connection = LoginPrefs.getInstance(this).getLoginResponse();
        if (connection == null) {
            MyApplication.logoutFromService(this, "invalid_session");
            return;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (database != null) {
            database.close();
        }
        database = new DatabaseHelper(getApplicationContext());
        locationListener = new GpsLocationListener(getApplicationContext(), database, connection.host);
        String permission = UiUtils.locationPermission();
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            // gpsInterval is in seconds, so 30 becomes 30000 ms between updates; gpsDistance is
            // the minimum movement in metres that LocationManager applies.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (connection.gpsInterval * 1000), connection.gpsDistance, locationListener);
            gpsEnabled = true;
        } else {
            // Without the permission, the UI is asked to request it and gpsEnabled stays false, so
            // the window logic will try to start GPS again later.
            BroadcastSender.sendAskPermission(this, permission);
            gpsEnabled = false;
            Log.e("HypraPro", "FineLocation Permission not granted !!!. Will ask to grant");
        }
        // Resetting the counters makes the next heartbeat send a full sync and check for form
        // commands at once.
        syncCounter = 0;
        heartbeatCounter = 0;
        messageCounter = 0;
        if (gps) {
            GpsNotifier.update(this, gpsEnabled, false);
        }
        if (notify) {
            updateNotificationState();
        }
    }

    /**
     * Removes the listener only when both the manager and the listener exist, so calling this
     * twice in a row is harmless. gpsEnabled is cleared in every case.
     */
    public void stopGps(boolean gps, boolean notify) {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        if (database != null) {
            database.close();
        }
        gpsEnabled = false;
        if (gps) {
            GpsNotifier.update(this, false, false);
        }
        if (notify) {
            updateNotificationState();
        }
    }

    @Override
    public void onAlarm(final String action) {
        // Every alarm first checks for a stored login; without one the service logs out and the
        // alarm is not handled.
        if (LoginPrefs.getInstance(this).getLoginResponse() == null) {
            MyApplication.logoutFromService(this, "invalid_session");
            return;
        }
        switch (action) {
            case ALARM_CHECKER:
                runPeriodicCheck();
                break;
            case ALARM_HEARTBEAT:
                sendHeartbeat();
                break;
            case ALARM_GPS_START:
                // While calls are accepted GPS stays on continuously, so window alarms are
                // ignored. They are not rescheduled either, until setOnlineState registers them
                // again.
                if (SettingsHolder.getInstance(this).getSettings().acceptCalls) {
                    return;
                }
                startGps(true, true);
                // Interval 1 moves the time past the boundary that just fired, so the next alarm
                // targets the following boundary.
                scheduleGpsAlarm(1);
                break;
            case ALARM_GPS_END:
                if (SettingsHolder.getInstance(this).getSettings().acceptCalls) {
                    return;
                }
                stopGps(true, true);
                scheduleGpsAlarm(1);
                break;
            case ALARM_AUTO_LOGOUT:
                Log.e("YYY", "ACTION_AUTO_LOGOUT");
                // An auto logout passes an empty reason, unlike the "invalid_session" reason used
                // elsewhere.
                MyApplication.logoutFromService(this, "");
                break;
            default:
                break;
        }
    }

    /**
     * Runs on each checker alarm. It enforces the GPS window when calls are not accepted, or
     * checks the server status otherwise; it then sends the tour reminder and all pending uploads,
     * and finally schedules the next checker. A missing login returns before that last step, which
     * ends the checker loop.
     */
    private void runPeriodicCheck() {
        Session login = LoginPrefs.getInstance(this).getLoginResponse();
        if (login == null) {
            MyApplication.logoutFromService(this, "invalid_session");
            return;
        }
        String host = login.host;
        BroadcastSender.sendInvalidateMenu(this);
        if (!SettingsHolder.getInstance(this).getSettings().acceptCalls) {
            checkGpsSchedule();
        } else {
            sendSessionUpdate(host, AppSettings.getInstance(this).getCurrentVignette(this));
        }
        checkTourneeNotification();
        sendPendingMessages(host, login.path);
        sendDriverConfirmations(host);
        sendSyncData(host);
        sendConnectionStatus(host);
        syncDriverRoute(host);
        // Trip actions queued while offline go up once the heartbeat reaches the server again.
        if (isOnline() && OfflineActionDb.countPending(this) > 0L) {
            // The login host goes to the offline actions service as the "suid" extra.
            startService(new Intent(this, OfflineActionsService.class).putExtra("suid", host));
        }
        driverSession.scheduleChecker();
    }

    /**
     * Lets bound components call this instance's public methods directly; it is only valid within
     * the same process.
     */
    public class LocalBinder extends Binder {
        public HTService getService() {
            return HTService.this;
        }
    }

    /**
     * Decides whether availability must be fetched again for today (position 0), tomorrow (1) or
     * both (2), from the stored last sync days. Days from formatCompactDay are compared as text, so they
     * must sort in date order. Returns true when at least one request was sent.
     */
    public boolean checkAndRequest(String host, int position, AgentRecord reservation) {
        Calendar calendar = Calendar.getInstance();
        String currentDate = DateUtils.formatCompactDay(calendar.getTime());
        Context applicationContext = getApplicationContext();
        String yesterday, tomorrow;
        switch (position) {
            case 0:
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                yesterday = DateUtils.formatCompactDay(calendar.getTime());
                String lastTodaySyncDate = AppSettings.getInstance(applicationContext).getLastTodaySyncDate();
                // A sync from yesterday still counts as fresh; only an empty value or a day before
                // yesterday triggers a fetch of today.
                if (lastTodaySyncDate == null || lastTodaySyncDate.equals("") || lastTodaySyncDate.compareTo(yesterday) < 0) {
                    requestAvailability(host, currentDate, 0, reservation);
                    return true;
                }
                return false;
            case 1:
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                tomorrow = DateUtils.formatCompactDay(calendar.getTime());
                String lastTomorrowSyncDate = AppSettings.getInstance(applicationContext).getLastTomorrowSyncDate();
                // Tomorrow is fetched again unless its last sync happened today or later.
                if (lastTomorrowSyncDate != null && !lastTomorrowSyncDate.isEmpty() && lastTomorrowSyncDate.compareTo(currentDate) >= 0) {
                    return false;
                }
                requestAvailability(host, tomorrow, 1, reservation);
                return true;
            case 2:
                boolean requested = false;
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                yesterday = DateUtils.formatCompactDay(calendar.getTime());
                String lastTodaySyncDate1 = AppSettings.getInstance(applicationContext).getLastTodaySyncDate();
                if (lastTodaySyncDate1 == null || lastTodaySyncDate1.isEmpty() || lastTodaySyncDate1.compareTo(yesterday) < 0) {
                    requestAvailability(host, currentDate, 0, reservation);
                    requested = true;
                }
                // Back from yesterday to tomorrow
                calendar.add(Calendar.DAY_OF_YEAR, 2);
                tomorrow = DateUtils.formatCompactDay(calendar.getTime());
                String lastTomorrowSync = AppSettings.getInstance(applicationContext).getLastTomorrowSyncDate();
                if (lastTomorrowSync != null && !lastTomorrowSync.isEmpty() && lastTomorrowSync.compareTo(currentDate) >= 0) {
                    return requested;
                }
                requestAvailability(host, tomorrow, 1, reservation);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Runs on each heartbeat alarm and from updateNotificationState. It works on a copy of the
     * settings, so changing available here does not change the stored settings; the server answer
     * to sendStatus decides. heartbeatInterval and syncInterval take part in % operations, so a
     * zero value would throw ArithmeticException.
     */
    private void sendHeartbeat() {
        Session connection = LoginPrefs.getInstance(this).getLoginResponse();
        if (connection == null) {
            MyApplication.logoutFromService(this, "invalid_session");
            return;
        }
        StatusDao status = SettingsHolder.getInstance(this).getSettings().copy();
        if (SyncGate.isEnabled()) {
            // When the gate is open and the computed availability differs from the stored value, a
            // status change is sent before the heartbeat.
            boolean flag = SyncGate.shouldSync(this, status);
            if (flag != status.available) {
                status.available = flag;
                String currentDate = AppSettings.getInstance(this).getCurrentVignette(this);
                sendStatus(connection.host, currentDate, status);
            }
        }
        String host = connection.host;
        if (status.acceptCalls && !status.onBreak) {
            // With onBreak already false here, pickup || !pickup makes this test pass in every
            // case.
            if (status.available || status.pickup || !status.pickup && !status.onBreak) {
                // Form commands are checked when messageCounter reaches a multiple of 10; it only
                // grows on refresh ticks, so the check runs after about every tenth refresh tick.
                if (messageCounter % 10 == 0) {
                    messageCounter = 1;
                    if (FormCommandTable.countCommands(this) > 0L) {
                        SupplierMessageActivity.launch(this, true);
                    }
                }
                boolean flag;
                if (heartbeatCounter % connection.heartbeatInterval == 0) {
                    heartbeatCounter = 1;
                    flag = true;
                } else {
                    flag = false;
                }

                // A full sync every syncInterval ticks, with a call check in between. For example,
                // with syncInterval 3 starting from 0: tick 1 is a full sync (counter set to 1),
                // ticks 2 and 3 are refreshes (counter 2, then 3), and tick 4 is a full sync
                // again.
                if (syncCounter % connection.syncInterval == 0) {
                    sendSync(host, connection.cacheSize, true, tickModulo(connection.notifyInterval), flag);
                    syncCounter = 1;
                } else {
                    sendRefresh(host);
                    syncCounter++;
                    heartbeatCounter++;
                    messageCounter++;
                    notifyCounter++;
                }
            }
        } else {
            // When calls are not accepted or during a break, every tick sends a sync with the
            // status and refresh flags off.
            sendSync(host, connection.cacheSize, false, tickModulo(connection.notifyInterval), false);
        }
        int width = PrintWidth.getInstance(this).getWidth();
        // The print width is the delay for the next heartbeat. If it cannot be computed as a
        // positive value, the service logs out and the heartbeat loop stops.
        if (width <= 0) {
            width = PrintWidth.getInstance(this).computeWidth(this, status);
            if (width <= 0) {
                MyApplication.logoutFromService(this, "invalid_session");
                return;
            }
        }
        driverSession.scheduleHeartbeat(width);
    }

    /**
     * Packs the heartbeat into the BookingDetails fields as they stand: host, UTC time, full-sync
     * flag, acceptCalls, available, refresh flag, foreground state, GPS state, up to density
     * stored locations (null when none) and the notify tick. The same object is passed to the
     * response handler so the sent locations can be reconciled.
     */
    public void sendSync(String host, int density, boolean status, boolean time, boolean refresh) {
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        BookingDetails bag = new BookingDetails();
        bag.uid = host;
        bag.comment = DateUtils.nowUtcCompact();
        bag.adults = (status ? 1 : 0);
        StatusDao status1 = SettingsHolder.getInstance(this).getSettings();
        bag.children = status1.acceptCalls ? 1 : 0;
        bag.infants = status1.available ? 1 : 0;
        bag.nights = (refresh ? 1 : 0);
        bag.rooms = (MyApplication.inForeground ? 1 : 0);
        bag.payment = LocationDao.getGpsState(this);
        ArrayList<EventDetail> packet = LocationDao.getLocations(density, this);
        bag.lines = (packet == null || packet.size() == 0 ? null : packet);
        bag.flags = (time ? 1 : 0);
        OrderService.sendHb(getApplicationContext(), bag, serviceUrl,
                response -> handleSyncResponse(bag, response),
                error -> handleSyncError(error));
    }

    /**
     * A failed heartbeat marks the service offline and clears both zone texts with their
     * broadcasts, unless restricted is set.
     */
    private void handleSyncError(VolleyError response) {
        if (!restricted) {
            setOnline(false, this);
            orderInZone = "";
            BroadcastSender.sendPickupBreak(this, "order_in_zone");
            zonesOverview = "";
            BroadcastSender.sendPickupBreak(this, "zones_overview");
        }
    }

    /**
     * Statuses -20 and -2 always log out. Statuses -1, 0 and 1 return early while restricted is
     * set. Status -1 goes offline and status 0 goes online, and both clear the zone texts. Only
     * status 1 continues to apply zone texts, action flags, the waiting-calls flag, a call and
     * pending requests. Any other status is ignored.
     */
    private void handleSyncResponse(BookingDetails request, ConfigBundle response) {
        if (response == null) return;
        switch (response.status) {
            case -20:
                MyApplication.logoutFromService(this, "invalid_session");
                return;
            case -2:
                MyApplication.logoutFromService(this, "sync_date");
                return;
            case -1:
                if (restricted) return;
                setOnline(false, this);
                orderInZone = "";
                BroadcastSender.sendPickupBreak(this, "order_in_zone");
                zonesOverview = "";
                BroadcastSender.sendPickupBreak(this, "zones_overview");
                return;
            case 0:
                if (restricted) return;
                setOnline(true, this);
                orderInZone = "";
                BroadcastSender.sendPickupBreak(this, "order_in_zone");
                zonesOverview = "";
                BroadcastSender.sendPickupBreak(this, "zones_overview");
                return;
            case 1:
                if (restricted) return;
                setOnline(true, this);
                break;
            default:
                return;
        }
        StatusDao status = SettingsHolder.getInstance(this).getSettings();
        // While calls are accepted and the driver is available, the server label and tag are
        // adopted when they change; a null tag leaves zonesOverview as it is. Otherwise both are
        // cleared, with a broadcast only if either side was non-empty.
        if (status.acceptCalls && status.available) {
            if (!response.label.equals(orderInZone)) {
                orderInZone = response.label;
                BroadcastSender.sendPickupBreak(this, "order_in_zone");
            }
            if (response.tag != null && !response.tag.equals(zonesOverview)) {
                zonesOverview = response.tag;
                BroadcastSender.sendPickupBreak(this, "zones_overview");
            }
        } else {
            if (!response.label.isEmpty() || !orderInZone.isEmpty()) {
                orderInZone = "";
                BroadcastSender.sendPickupBreak(this, "order_in_zone");
            }
            if (!TextUtils.isEmpty(response.tag) || !TextUtils.isEmpty(zonesOverview)) {
                zonesOverview = "";
                BroadcastSender.sendPickupBreak(this, "zones_overview");
            }
        }
        // New action flags are stored and broadcast. The launch sound plays when they are enabled
        // or visible, and any audio failure stops the player.
        if (response.settings != null && !response.settings.sameAs(availableActions)) {
            availableActions = response.settings;
            BroadcastSender.sendPickupBreak(this, "available_actions");
            if (availableActions.enabled || availableActions.visible) {
                try {
                    AudioPlayer.getInstance().playLaunchSound(getApplicationContext());
                } catch (Exception e) {
                    AudioPlayer.getInstance().stop();
                }
            }
        }
        // A state of -1 leaves the flag alone; otherwise the flag follows state == 1 whenever
        // isActive differs from it.
        if (response.state != -1 && response.isActive() != HTService.isOnlineFlag) {
            HTService.isOnlineFlag = response.state == 1;
            BroadcastSender.sendPickupBreak(this, "waiting_calls");
            if (isOnlineFlag) {
                try {
                    AudioPlayer.getInstance().playNotification(getApplicationContext());

                    // new Handler() binds to the calling thread's looper; Volley delivers
                    // responses on the main thread by default, so the sound is stopped there 10
                    // seconds later.
                    new Handler().postDelayed(() -> {
                        stopCallManager();
                    }, 10000L);
                } catch (Exception e) {
                    AudioPlayer.getInstance().stop();
                }
            }
        }
        if (response.meta != null) {
            showCall(response.meta);
        }
        // Receives the locations sent with this heartbeat together with the answer, for syncing
        // pending requests.
        SyncTasks.syncPendingRequests(request.lines, response, this);
    }

    /**
     * Called by the delayed task to stop the waiting-calls notification sound.
     */
    private static void stopCallManager() {
        AudioPlayer.getInstance().stop();
    }

}
