/*
 * Runs HTService with the app in the background, as HTServiceTestBase leaves it, and checks the
 * notifications it posts for a held call, a form command and a roadmap update. Notifications are
 * found through Robolectric's ShadowNotificationManager by id, by tag and id, or by channel
 * through onChannel. The second test sends a command notification's first action and checks that
 * only that notification is removed.
 */
package com.pelterix.hyprapro.service;

import static com.pelterix.hyprapro.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import com.pelterix.hyprapro.ui.CallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandInServer;

/**
 * While the app is in the background, what the service learns reaches the driver as notifications,
 * each on its channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationsTest extends HTServiceTestBase {

    /**
     * The channel that both notification 101 and the tagged notification 104 are expected on.
     */
    static final String STATUS_CHANNEL = "com.pelterix.hyprapro.channel_1";

    @Test
    public void callCommandGpsAndRoadmapNotificationsArePostedOnTheirChannels() {
        // The call and the two commands are held before start, so the service's first exchange
        // with the server already returns them.
        hold("calls", "[{\"a\":\"CALL-9\",\"b\":\"1200 Rue Peel\",\"g\":30}]");
        hold("commands", "[{\"a\":\"C-1\",\"b\":\"GET\",\"c\":\"M-77\",\"d\":\"Form\",\"e\":\"209901010000\",\"f\":\"0\"},"
                + "{\"a\":\"C-2\",\"b\":\"Update\",\"c\":\"" + StandInServer.day(0) + "\",\"d\":\"Roadmap\",\"e\":\"209901010000\",\"f\":\"0\"}]");

        start();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Waits for both the command notification and the tagged one, which is looked up by tag
        // and id together.
        idleUntil(() -> onChannel("Commands") != null && notifications.getNotification("com.pelterix.hyprapro.Notifications", 104) != null);

        assertEquals(STATUS_CHANNEL, notifications.getNotification(101).getChannelId());
        Notification call = notifications.getNotification(45);
        assertEquals("Calls", call.getChannelId());
        // The call's fullScreenIntent must open CallActivity, which is how a call reaches the
        // screen while the app is in the background.
        assertEquals(CallActivity.class.getName(), shadowOf(call.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(onChannel("Commands"));
        assertEquals(STATUS_CHANNEL, notifications.getNotification("com.pelterix.hyprapro.Notifications", 104).getChannelId());
    }

    @Test
    public void closingACommandNotificationCancelsIt() throws Exception {
        hold("commands", "[{\"a\":\"C-1\",\"b\":\"GET\",\"c\":\"M-77\",\"d\":\"Form\",\"e\":\"209901010000\",\"f\":\"0\"}]");
        start();
        idleUntil(() -> onChannel("Commands") != null);

        // Sends the PendingIntent of the notification's first action; it is handled through the
        // main looper, hence the wait below.
        onChannel("Commands").getNotification().actions[0].actionIntent.send();
        idleUntil(() -> onChannel("Commands") == null);

        assertNull(onChannel("Commands"));
        // Only the command notification goes away; notification 101 stays posted.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101));
    }

    /**
     * Returns the first active notification whose channel id matches, or null when none does,
     * which the waits above rely on.
     */
    private StatusBarNotification onChannel(String channel) {
        for (StatusBarNotification posted : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            if (channel.equals(posted.getNotification().getChannelId())) {
                return posted;
            }
        }
        return null;
    }
}
