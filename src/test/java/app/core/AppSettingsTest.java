/*
 * Checks that AppSettings reads its server addresses from the settings table written through
 * SettingsStore, and that each getInstance call sees writes made before it. The dispatch address
 * is supplied as a system property before reset and cleared afterwards so it does not reach other
 * tests.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.config.AppConfig;
import app.database.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void freshSnapshot() {
        // Set before reset so this is the dispatch address seeded when the settings database is
        // created.
        System.setProperty(AppConfig.DISPATCH_URL, "http://127.0.0.1:9/dispatch");
        AppSettings.reset();
    }

    @After
    public void clearProperty() {
        System.clearProperty(AppConfig.DISPATCH_URL);
        AppSettings.reset();
    }

    @Test
    public void theServerAddressesComeFromTheSettingsTable() {
        SettingsStore.setServiceUrl("http://127.0.0.1:9/service", context);
        SettingsStore.setWebUrl("http://127.0.0.1:9/web", context);
        SettingsStore.setPayUrl("http://127.0.0.1:9/pay", context);
        SettingsStore.setSevUrl("http://127.0.0.1:9/sev", context);

        AppSettings settings = AppSettings.getInstance(context);
        // DispatchUrl is seeded from AppConfig when the database is created
        assertEquals("http://127.0.0.1:9/dispatch", settings.getDispatchUrl());
        assertEquals("http://127.0.0.1:9/service", settings.getServiceUrl());
        assertEquals("http://127.0.0.1:9/web", settings.getWebUrl());
        assertEquals("http://127.0.0.1:9/pay", settings.getPayUrl());
        assertEquals("http://127.0.0.1:9/sev", settings.getSevUrl());
    }

    @Test
    public void aSettingWrittenLaterIsSeenByTheNextSnapshot() {
        SettingsStore.setServiceUrl("http://127.0.0.1:9/first", context);
        assertEquals("http://127.0.0.1:9/first", AppSettings.getInstance(context).getServiceUrl());

        // the login's redirect step writes the service server it was sent to
        SettingsStore.setServiceUrl("http://127.0.0.1:9/second", context);

        // A later getInstance, with no reset in between, must return the newly written address.
        assertEquals("http://127.0.0.1:9/second", AppSettings.getInstance(context).getServiceUrl());
    }
}
