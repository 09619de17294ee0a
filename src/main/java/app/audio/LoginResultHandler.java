/*
 * Static handlers that apply an action result to the running HTService for an agent. They run the
 * action through MainUtils.executeAction and raise GPS notifications and sounds depending on
 * whether the agent's token equals "1", ignoring case. onDispatchResult passes extra to the
 * notifier as an event id and ticketRils to the action, while onServiceResult uses the notifier
 * without an id and passes extra to the action. When autoReconnect is set and the stored status
 * does not accept calls, both handlers stop GPS and schedule a GPS alarm with 0.
 */
package app.audio;

import app.core.AudioPlayer;
import app.core.SettingsHolder;

import app.config.LocationHelper;

import app.database.StatusDao;

import com.pelterix.common.types.AgentRecord;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.service.HTService;

import app.notification.GpsNotifier;

public final class LoginResultHandler {

    public static void onPlainResult(String action, String extra, HTService service, AgentRecord agent) {
        // The action runs before the token check, even when agent is null; the notification sound
        // plays only for a non-null agent whose token is "1".
        MainUtils.executeAction(agent, action, extra, service);
        if (agent != null) {
            if ("1".equalsIgnoreCase(agent.token)) {
                LocationHelper.playNotificationSound(service);
            }
        }
    }

    public static void onDispatchResult(String action, String extra, String ticketRils, HTService service, AgentRecord agent,
            boolean rteEnabled, String socketServer, String gpsSoundChoice, boolean autoReconnect) {

        // The token counts as enabled only for a non-null agent whose token equals "1" ignoring
        // case; a null agent or any other token takes the else branch.
        boolean isEnabled = false;
        if (agent != null) {
            if ("1".equalsIgnoreCase(agent.token))
                isEnabled = true;
        }
        if (isEnabled) {
            GpsNotifier.notifyEvent(extra, service, rteEnabled, socketServer, gpsSoundChoice);
            MainUtils.executeAction(agent, action, ticketRils, service);
            new AudioPlayer().playStartSound(service.getApplicationContext());
        } else {
            // When the token does not match, rteEnabled is forced to false for the notifier, no
            // start sound plays, and the action is skipped entirely if there is no agent.
            GpsNotifier.notifyEvent(extra, service, false, socketServer, gpsSoundChoice);
            if (agent != null) {
                MainUtils.executeAction(agent, action, ticketRils, service);
            }
        }
        if (autoReconnect) {
            StatusDao statusDao = SettingsHolder.getInstance(service).getSettings();
            // GPS is stopped and the alarm scheduled only while the stored status does not accept
            // calls; with acceptCalls true, autoReconnect changes nothing.
            if (!statusDao.acceptCalls) {
                service.stopGps(true, true);
                service.scheduleGpsAlarm(0);
            }
        }
    }

    public static void onServiceResult(String action, String extra, HTService service, AgentRecord agent, boolean rteEnabled, String socketServer, String gpsSoundChoice, boolean autoReconnect) {

        boolean isEnabled = false;
        if (agent != null) {
            if ("1".equalsIgnoreCase(agent.token))
                isEnabled = true;
        }
        if (isEnabled) {
            GpsNotifier.notifyEventWithoutId(service, rteEnabled, socketServer, gpsSoundChoice);
            MainUtils.executeAction(agent, action, extra, service);
            new AudioPlayer().playStartSound(service.getApplicationContext());
        } else {
            // Same fallback as in onDispatchResult: rteEnabled is forced to false, no start sound
            // plays, and a null agent skips the action.
            GpsNotifier.notifyEventWithoutId(service, false, socketServer, gpsSoundChoice);
            if (agent != null) {
                MainUtils.executeAction(agent, action, extra, service);
            }
        }
        if (autoReconnect) {
            StatusDao statusDao = SettingsHolder.getInstance(service).getSettings();
            if (!statusDao.acceptCalls) {
                service.stopGps(true, true);
                service.scheduleGpsAlarm(0);
            }
        }
    }
}
