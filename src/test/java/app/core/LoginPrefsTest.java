/*
 * Checks that a login reply saved through LoginPrefs is still there after the cached instance is
 * dropped, and that clearing it leaves no reply. clearInstance runs before each test so
 * getInstance starts from the stored preferences, not from an object kept by an earlier test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.pelterix.common.types.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPrefsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void freshInstance() {
        LoginPrefs.clearInstance();
    }

    @Test
    public void theLoginReplyIsStoredAndReadBackUntilCleared() {
        Session reply = new Session();
        reply.host = "session-1";
        reply.path = "driver-1";
        reply.webUrl = "http://127.0.0.1:9/web";
        reply.enabled = true;

        LoginPrefs.getInstance(context).saveLoginResponse(reply);

        // a new instance reads what the last one stored
        Session stored = LoginPrefs.getInstance(context).getLoginResponse();
        assertEquals("session-1", stored.host);
        assertEquals("driver-1", stored.path);
        assertEquals("http://127.0.0.1:9/web", stored.webUrl);
        assertTrue(stored.enabled);

        LoginPrefs.getInstance(context).clearLoginResponse();

        // After clearing, a read gives null rather than an empty session.
        assertNull(LoginPrefs.getInstance(context).getLoginResponse());
    }
}
