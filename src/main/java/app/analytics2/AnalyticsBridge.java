/*
 * Routes analytics event logging and listener registration through two stable handles whose
 * backing objects are swapped once the analytics connector arrives. The constructor gives the
 * provider a callback. Until that callback runs, events go to the initial logger, and listeners
 * registered against the no-op registrar are queued. onAnalyticsAvailable registers a message
 * listener on the connector, moves the queued listeners into a new EventListenerHub and installs a
 * DelayedEventLogger, all under the instance lock that addPendingListener also takes. If the
 * connector refuses registration, the initial logger and registrar stay in place.
 */
package app.analytics2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import crashlytics.nativebridge.AppLogger;

import providers.AnalyticsDeferred;
import providers.Provider;

import connector.AnalyticsConnector;

import events.AnalyticsEventWrapper;
import events.DelayedEventLogger;
import events.EventListenerHub;
import events.EventLogger;
import events.NoOpEventLogger;

import listeners.AnalyticsEventListener;
import listeners.ListenerRegistrar;
import listeners.NoOpRegistrar;

/**
 * Bridges {@link ListenerRegistrar} and {@link EventLogger} clients to the analytics connector,
 * deferring listener registration and event dispatch until the analytics component becomes available.
 *
 * <p>Until then, listeners are queued and events go to the initial {@code EventLogger}.
 */
public class AnalyticsBridge {

    /**
     * A deferred analytics Provider.
     */
    private final Provider<AnalyticsConnector> analyticsProvider;

    /**
     * Listeners registered while the initial no-op registrar is in effect; they are handed to the
     * listener hub once the analytics component is available.
     */
    private final List<AnalyticsEventListener> pendingListeners;

    /**
     * Both delegates are volatile because onAnalyticsAvailable replaces them from the provider
     * callback, while logEvent reads eventLogger without a lock. The lambdas from getEventLogger
     * and getListenerRegistrar read these fields on every call, so callers keep the same handle
     * after the swap.
     */
    private volatile EventLogger eventLogger;
    private volatile ListenerRegistrar listenerDelegate;

    public AnalyticsBridge(@NonNull Provider<AnalyticsConnector> analyticsProvider) {
        this(analyticsProvider, new NoOpRegistrar(), new NoOpEventLogger());
    }

    public AnalyticsBridge(
            @NonNull Provider<AnalyticsConnector> analyticsProvider,
            @NonNull ListenerRegistrar listenerRegistrar,
            @NonNull EventLogger eventLogger) {
        this.analyticsProvider = analyticsProvider;
        this.listenerDelegate = listenerRegistrar;
        this.pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;
        // Runs last so that every field is assigned before the callback can run, even if the
        // provider invokes it right away.
        registerAnalyticsListener();
    }

    /** Waits for the underlying analytics component to become available. */
    private void registerAnalyticsListener() {
        analyticsProvider.whenAvailable(this::onAnalyticsAvailable);
    }

    /** Dispatches an event directly to whichever event logger is in effect. */
    private void logEvent(@NonNull String name, @NonNull Bundle params) {
        eventLogger.logEvent(name, params);
    }

    private void addPendingListener(@NonNull AnalyticsEventListener listener) {
        synchronized (this) {
            // Listeners are queued only while the delegate is a NoOpRegistrar; a registrar passed
            // to the second constructor gets them directly, and none are queued for the later hub.
            // The lock makes this check exclusive with the transfer in onAnalyticsAvailable, so a
            // listener either enters the queue before it is copied or reaches the hub after the
            // swap.
            if (listenerDelegate instanceof NoOpRegistrar) {
                pendingListeners.add(listener);
            }
            listenerDelegate.register(listener);
        }
    }

    private void onAnalyticsAvailable(AnalyticsDeferred deferred) {
        AppLogger.getLogger().debug("AnalyticsConnector now available.");
        AnalyticsConnector analytics = (AnalyticsConnector) deferred.get();

        AnalyticsEventWrapper analyticsListener = new AnalyticsEventWrapper(analytics);

        AnalyticsMessageListener crashlyticsAnalyticsListener = new AnalyticsMessageListener();
        AnalyticsConnector.ConnectorRegistration registration = registerCrashlyticsListener(analytics, crashlyticsAnalyticsListener);
        // A null registration means both the clx and crash origins were refused, so the delegates
        // stay unchanged and later events keep going to the initial logger.
        if (registration != null) {
            AppLogger.getLogger().debug("Registered Firebase Analytics listener.");
            EventListenerHub eventListenerHub = new EventListenerHub();
            DelayedEventLogger delayedEventLogger =
                    new DelayedEventLogger(
                            analyticsListener, 500, TimeUnit.MILLISECONDS);
            // Targets are set before the delegates are swapped. The whole block holds the lock, so
            // addPendingListener cannot slip a listener in between the queue copy and the swap.
            synchronized (this) {
                for (AnalyticsEventListener listener : pendingListeners) {
                    eventListenerHub.register(listener);
                }
                crashlyticsAnalyticsListener.setDefaultTarget(eventListenerHub);
                crashlyticsAnalyticsListener.setCrashlyticsTarget(delayedEventLogger);
                listenerDelegate = eventListenerHub;
                eventLogger = delayedEventLogger;
            }
        } else {
            AppLogger.getLogger().warn("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    @Nullable
    private static AnalyticsConnector.ConnectorRegistration registerCrashlyticsListener(
            @NonNull AnalyticsConnector analyticsConnector, @NonNull AnalyticsMessageListener listener) {

        // Tries the clx origin first and falls back to crash only when that returns null; the
        // result is null only if both are refused.
        AnalyticsConnector.ConnectorRegistration registration =
                analyticsConnector.registerListener("clx", listener);

        if (registration == null) {
            AppLogger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration = analyticsConnector.registerListener("crash", listener);
            if (registration != null) {
                AppLogger.getLogger()
                        .warn(
                                "A new version of the Google Analytics for Firebase SDK is now available."
                                        + " For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }
        return registration;
    }

    public EventLogger getEventLogger() {
        return this::logEvent;
    }

    public ListenerRegistrar getListenerRegistrar() {
        return this::addPendingListener;
    }
}
