/*
 * Schedules the app's wake-up alarms and turns each firing into a callback. Every alarm is a
 * broadcast PendingIntent whose action names its topic, and one shared BroadcastReceiver,
 * registered for each topic, hands the action string to AlarmListener.onAlarm. The constructor
 * creates the heartbeat, GPS start and stop, checker and logout intents and registers their
 * filters. After that, the schedule methods arm the intents either by a delay or at a date.
 * cancelAll unregisters the receiver and cancels every intent it holds. cancelGps cancels only the
 * GPS pair, which registerGpsAlarms can rebuild without registering their filters a second time.
 */
package com.pelterix.hyprapro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.config.AppConfig;
import app.core.DateUtils;
import app.core.PendingIntentFactory;

import com.pelterix.hyprapro.service.HTService;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlarmScheduler {

    private AlarmManager alarmManager;
    private BroadcastReceiver receiver;
    private PendingIntent spareIntent;
    private PendingIntent heartbeatIntent;
    private PendingIntent gpsStartIntent;
    private PendingIntent gpsStopIntent;
    private PendingIntent checkerIntent;
    private PendingIntent logoutIntent;
    private Context context;
    private AlarmListener listener;
    private boolean gpsFiltersRegistered = false;

    /**
     * These are the request codes passed to PendingIntentFactory, one for each alarm kind.
     */
    final int idHeartbeat = 0;
    final int idGpsStart = 1;
    final int idGpsStop = 2;
    final int idSpare = 3;
    final int idChecker = 4;
    final int idLogout = 5;

    /**
     * Receives the raw action string, one of the ACTION_ALARM_* topics, each time an alarm fires.
     */
    public interface AlarmListener {
        void onAlarm(String notifiedTopic);
    }

    public AlarmScheduler(Context context, AlarmListener listener) {
        this.alarmManager = null;
        this.receiver = null;
        this.spareIntent = null;
        this.heartbeatIntent = null;
        this.gpsStartIntent = null;
        this.gpsStopIntent = null;
        this.checkerIntent = null;
        this.logoutIntent = null;

        this.context = context;
        this.listener = listener;

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // One receiver instance serves every topic, so a single unregister in cancelAll removes
        // all of its filters.
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String notifiedTopic = intent.getAction();
                // This callback runs on the main thread, the default for receivers registered
                // without a handler.
                AlarmScheduler.this.listener.onAlarm(notifiedTopic);
            }
        };

        // Intents and filters must exist before any schedule call, because the scheduling methods
        // use these fields directly.
        registerAlarms();
    }

    private void registerAlarms() {
        String topic;
        Intent intent;

        topic = "com.pelterix.hyprapro.ACTION_ALARM_HEARTBEAT";

        intent = new Intent(topic);
        this.heartbeatIntent = PendingIntentFactory.getUpdatableBroadcast(context, idHeartbeat, intent);

        IntentFilter filter = new IntentFilter(topic);
        // Each topic gets its own filter, and all of them point to the same receiver.
        registerTopicReceiver(filter);

        // The GPS intents are built here, and this call also marks their filters as registered.
        registerGpsAlarms();

        topic = "com.pelterix.hyprapro.ACTION_ALARM_CHECKER";

        intent = new Intent(topic);
        this.checkerIntent = PendingIntentFactory.getUpdatableBroadcast(context, idChecker, intent);

        filter = new IntentFilter(topic);
        registerTopicReceiver(filter);

        topic = "com.pelterix.hyprapro.ACTION_ALARM_AUTO_LOGOUT";

        intent = new Intent(topic);
        this.logoutIntent = PendingIntentFactory.getUpdatableBroadcast(context, idLogout, intent);

        filter = new IntentFilter(topic);
        registerTopicReceiver(filter);
    }

    private void registerTopicReceiver(IntentFilter filter) {
        // With RECEIVER_NOT_EXPORTED, only broadcasts sent from this app reach the receiver.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The delay is counted from the current wall-clock time. For example, 5000 ms schedules an
     * RTC_WAKEUP alarm five seconds from now, and it fires even if the device is asleep.
     */
    private void scheduleAfterMillis(PendingIntent intent, long delay) {
        // From API 23, setExactAndAllowWhileIdle also fires during Doze; older versions fall back
        // to setExact.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, intent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, intent);
        }
    }

    /**
     * The date is converted through a Calendar to epoch milliseconds. A date that is already past
     * makes AlarmManager fire the alarm at once.
     */
    private void scheduleAt(PendingIntent intent, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent);
        }
    }

    public void registerGpsAlarms() {
        String topic;
        Intent intent;
        IntentFilter filter;

        // The null checks let this method run again after cancelGps and rebuild only the intents
        // that are missing.
        if (gpsStartIntent == null) {
            topic = "com.pelterix.hyprapro.ACTION_ALARM_GPS_START";

            intent = new Intent(topic);
            this.gpsStartIntent = PendingIntentFactory.getUpdatableBroadcast(context, idGpsStart, intent);

            // Filters stay registered after cancelGps, so this flag stops a rebuild from adding
            // the same filter to the shared receiver again.
            if (!gpsFiltersRegistered) {
                filter = new IntentFilter(topic);
                registerTopicReceiver(filter);
            }
        }

        if (gpsStopIntent == null) {
            topic = "com.pelterix.hyprapro.ACTION_ALARM_GPS_END";

            intent = new Intent(topic);
            this.gpsStopIntent = PendingIntentFactory.getUpdatableBroadcast(context, idGpsStop, intent);

            if (!gpsFiltersRegistered) {
                filter = new IntentFilter(topic);
                registerTopicReceiver(filter);
            }
        }

        // The flag is set after both blocks, so every later call skips filter registration even
        // when an intent is rebuilt.
        gpsFiltersRegistered = true;
    }

    public void scheduleLogoutAfterHours(int hours) {
        // Zero or negative hours schedule nothing. For example, 8 hours gives a delay of
        // 28,800,000 ms.
        if (hours > 0) {
            long delay = TimeUnit.HOURS.toMillis(hours);
            scheduleAfterMillis(logoutIntent, delay);
        }
    }

    public void scheduleGpsStop(String time) {
        // The time string is parsed by DateUtils.parseCompactMinute, which defines its expected
        // format.
        Date date = DateUtils.parseCompactMinute(time);
        scheduleGpsStopAt(date);
    }

    public void scheduleGpsStopAt(Date date) {
        scheduleAt(gpsStopIntent, date);
        // HTService.defaultStatus is a shared static, so whichever of the start or stop methods
        // ran last sets the status text.
        HTService.defaultStatus = "Will stop gps at : " + DateUtils.formatIsoMinuteAlt(date);
    }

    public void scheduleGpsStart(String time) {
        Date date = DateUtils.parseCompactMinute(time);
        scheduleGpsStartAt(date);
    }

    public void scheduleGpsStartAt(Date date) {
        scheduleAt(gpsStartIntent, date);
        HTService.defaultStatus = "Will start gps at : " + DateUtils.formatIsoMinuteAlt(date);
    }

    public void scheduleChecker() {
        // The delay comes from AppConfig.timeoutMillis and is already in milliseconds.
        long delay = AppConfig.timeoutMillis;
        scheduleAfterMillis(checkerIntent, delay);
    }

    public void scheduleHeartbeat(int delay) {
        // The delay argument is in seconds, so 30 becomes 30,000 ms.
        long millis = TimeUnit.SECONDS.toMillis(delay);
        scheduleAfterMillis(heartbeatIntent, millis);
    }

    public void cancelAll() {
        // The null check stops a second cancelAll from unregistering again, which would throw
        // IllegalArgumentException.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        // Each field is set to null after its cancel, so repeated calls skip alarms that are
        // already cancelled.
        if (heartbeatIntent != null) {
            alarmManager.cancel(heartbeatIntent);
            heartbeatIntent = null;
        }

        if (gpsStartIntent != null) {
            alarmManager.cancel(gpsStartIntent);
            gpsStartIntent = null;
        }

        if (gpsStopIntent != null) {
            alarmManager.cancel(gpsStopIntent);
            gpsStopIntent = null;
        }

        if (spareIntent != null) {
            alarmManager.cancel(spareIntent);
            spareIntent = null;
        }

        if (checkerIntent != null) {
            alarmManager.cancel(checkerIntent);
            checkerIntent = null;
        }

        if (logoutIntent != null) {
            alarmManager.cancel(logoutIntent);
            logoutIntent = null;
        }
    }

    /**
     * The GPS filters stay registered here, so registerGpsAlarms can rebuild both intents and GPS
     * scheduling works again.
     */
    public void cancelGps() {
        if (gpsStartIntent != null) {
            alarmManager.cancel(gpsStartIntent);
            gpsStartIntent = null;
        }

        if (gpsStopIntent != null) {
            alarmManager.cancel(gpsStopIntent);
            gpsStopIntent = null;
        }
    }
}
