/*
 * Checks that each screen nothing in the app starts can still be built under a logged-in session
 * and holds the navigation drawer. The test server is started logged in before the test and
 * stopped after it.
 */
package com.pelterix.hyprapro.ui.notusedyet;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/** History, profile and tell-a-friend: screens that nothing starts (and that have no start method); each opens with its drawer. */
@RunWith(RobolectricTestRunner.class)
public class NotUsedYetScreensTest {

    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        server = TestSupport.loggedIn();
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
    }

    @Test
    public void eachOpensWithTheDrawer() {
        // Each screen is built from a plain intent without extras and run through setup, and a
        // missing drawer fails that screen's assertion.
        for (Class<? extends Activity> screen : List.of(HistoryActivity.class, MyProfileActivity.class, TellAFriendActivity.class)) {
            assertNotNull(Robolectric.buildActivity(screen).setup().get().findViewById(R.id.nav_view));
        }
    }
}
