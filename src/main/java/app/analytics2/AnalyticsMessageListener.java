/*
 * Receives connector messages, takes the event name and params Bundle from each, and forwards the
 * event to one of two receivers chosen by the params' _o value. Both receivers start null and are
 * set by the owner; until then, or while one is set to null, its events are dropped.
 */
package app.analytics2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import connector.AnalyticsConnector;

import crashlytics.nativebridge.AppLogger;

import events.EventReceiver;

/**
 * Routes messages received via an {@link AnalyticsConnector} to the correct {@link EventReceiver} based on
 * the {@code _o} origin param of the event.
 */
class AnalyticsMessageListener implements AnalyticsConnector.ConnectorListener {

    private EventReceiver defaultTarget;

    private EventReceiver crashlyticsTarget;

    @Override
    public void onMessage(int messageType, @Nullable Bundle message) {
        AppLogger.getLogger()
                .verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", messageType, message));
        // Messages with no bundle or no name string are ignored. A missing params bundle becomes
        // an empty one, so receivers always get a non-null Bundle.
        if (message == null) {
            return;
        }
        String eventName = message.getString("name");
        if (eventName == null) {
            return;
        }

        Bundle params = message.getBundle("params");
        if (params == null) {
            params = new Bundle();
        }

        routeEvent(eventName, params);
    }

    private void routeEvent(String eventName, Bundle params) {
        EventReceiver target;
        String origin = params.getString("_o");
        // Only an exact "clx" origin goes to crashlyticsTarget; a missing _o or any other value,
        // such as "crash", goes to defaultTarget.
        target =
                "clx".equals(origin)
                        ? crashlyticsTarget
                        : defaultTarget;
        dispatchEvent(target, eventName, params);
    }

    public void setDefaultTarget(@Nullable EventReceiver crashlyticsNativeEventLogger) {
        this.defaultTarget = crashlyticsNativeEventLogger;
    }

    public void setCrashlyticsTarget(@Nullable EventReceiver crashlyticsAnalyticsEventLogger) {
        this.crashlyticsTarget = crashlyticsAnalyticsEventLogger;
    }

    private static void dispatchEvent(@Nullable EventReceiver target, @NonNull String name, @NonNull Bundle params) {
        if (target == null) {
            return;
        }
        target.onEvent(name, params);
    }
}
