/*
 * Drives HTService with dispatch commands held on the test server, then follows them into the
 * screens. Two MSG commands become Message rows and a notification that opens
 * NotificationsActivity. Two Form commands become FormCommand rows and notifications that open
 * SupplierMessageActivity. HTServiceTestBase supplies hold, start, fire, settle, rows and value.
 * bindable registers the started service's binder so the screens can bind to it, and unseen reads
 * the unseen-notification counter from the Settings table.
 */
package com.pelterix.hyprapro.service;

import static com.pelterix.hyprapro.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.ui.NotificationsActivity;
import com.pelterix.hyprapro.ui.SupplierMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppSettings;
import app.database.SettingsStore;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

/** Dispatch's messages and supplier forms, as the service receives them. */
@RunWith(RobolectricTestRunner.class)
public class DispatchMessagesTest extends HTServiceTestBase {

    @Test
    public void messagesAreStoredAndListedFromTheirNotification() throws Exception {
        // Two commands of kind MSG with distinct ids C-1 and C-2 and notification ids N-1 and N-2,
        // giving two Message rows.
        hold("commands", "[{\"a\":\"C-1\",\"b\":\"GET\",\"c\":\"N-1\",\"d\":\"MSG\",\"e\":\"209901010000\",\"f\":\"0\"},"
                + "{\"a\":\"C-2\",\"b\":\"GET\",\"c\":\"N-2\",\"d\":\"MSG\",\"e\":\"209901010000\",\"f\":\"0\"}]");
        // The binder is registered right after the start, so the screens built later in the test
        // can bind.
        bindable(start());
        idleUntil(() -> rows("Message") == 2);
        // settle lets the work still pending finish before the posted notifications are read.
        settle();

        List<StatusBarNotification> posted = onChannel(null);
        Intent list = null;
        // Keeps the content intent of the last notification that targets NotificationsActivity; if
        // none does, list stays null.
        for (StatusBarNotification notification : posted) {
            Intent opens = shadowOf(notification.getNotification().contentIntent).getSavedIntent();
            if (opens.getComponent() != null && opens.getComponent().getClassName().equals(NotificationsActivity.class.getName())) {
                list = opens;
            }
        }
        // The counter is above zero before the list is opened, and exactly 0 after the screen
        // shows the two rows.
        assertTrue(unseen() > 0);
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class, list).setup().get();
        ListView messages = TestSupport.laidOut(screen.findViewById(com.pelterix.hyprapro.R.id.list));
        assertEquals(2, messages.getCount());
        assertEquals("Snow storm: drive carefully.", TestSupport.findText(messages, "Snow storm: drive carefully.").getText().toString());
        assertEquals("2026-01-16 12:00", ((TextView) messages.getChildAt(0).findViewById(com.pelterix.hyprapro.R.id.lbl_date)).getText().toString());
        assertEquals(0, unseen());
    }

    @Test
    public void eachFormCommandPostsOneNotificationWhosePageShowsTheFormsInTurn() throws Exception {
        // Two Form commands, F-1 then F-2, which are expected to appear on the page in that order.
        hold("commands", "[{\"a\":\"C-3\",\"b\":\"GET\",\"c\":\"F-1\",\"d\":\"Form\",\"e\":\"209901010000\",\"f\":\"0\"},"
                + "{\"a\":\"C-4\",\"b\":\"GET\",\"c\":\"F-2\",\"d\":\"Form\",\"e\":\"209901010000\",\"f\":\"0\"}]");
        bindable(start());
        idleUntil(() -> rows("FormCommand") == 2);
        settle();
        // One more heartbeat after both rows exist; exactly two notifications on the Commands
        // channel then show that it posted no duplicates.
        fire(HEARTBEAT);
        settle();

        List<StatusBarNotification> posted = onChannel("Commands");
        assertEquals(2, posted.size());
        Intent opens = shadowOf(posted.get(0).getNotification().contentIntent).getSavedIntent();
        // the web server and the vehicle that the login gave
        SettingsStore.setWebUrl(server.baseUrl(StandInServer.WEB), app);
        SettingsStore.setCurrentVignette("Taxi 12", app);
        // The reset comes after the store writes, so the screen built next reads settings that
        // include the web URL and vehicle.
        AppSettings.reset();
        SupplierMessageActivity screen = Robolectric.buildActivity(SupplierMessageActivity.class, opens).setup().get();
        WebView page = (WebView) TestSupport.findView(screen.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL is the web base URL, a fixed path, suid set to the session host, muid set to the
        // first form's id F-1, and lang=en.
        assertEquals(server.baseUrl("web") + "/mobilepages/ProFormTemplate.aspx?suid=" + session.host + "&muid=F-1&lang=en", url);
        String form = PageSupport.loaded(page);
        assertTrue(form.contains("Are the tyres and lights"));

        // the page's Done button: the next form, then the screen closes
        PageSupport.press(form, "Done", page);
        shadowOf(Looper.getMainLooper()).idle();
        // The first Done loads the page again for F-2; the second Done finishes the screen and
        // leaves no FormCommand rows.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("muid=F-2"));
        PageSupport.press(PageSupport.loaded(page), "Done", page);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(0, rows("FormCommand"));
    }

    /** Lets screens bind the started service, as the system would. */
    private void bindable(HTService service) {
        // The binder returned by onBind(null) is registered under HTService's component name, so
        // bindService calls from the screens receive this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HTService.class), service.onBind(null));
    }

    private int unseen() {
        // Integer.parseInt throws if the stored value is missing or not a number.
        return Integer.parseInt(value("select [Value] from [Settings] where [Key] = ?", "UnseenNotificationCount"));
    }

    /**
     * Returns the active notifications on the given channel; a null channel returns them all.
     */
    private List<StatusBarNotification> onChannel(String channel) {
        List<StatusBarNotification> found = new ArrayList<>();
        for (StatusBarNotification posted : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            if (channel == null || channel.equals(posted.getNotification().getChannelId())) {
                found.add(posted);
            }
        }
        return found;
    }
}
