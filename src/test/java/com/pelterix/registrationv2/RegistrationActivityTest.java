/*
 * Robolectric test of the fragment-based registration on a navigation graph, against the test
 * server. Before the test the server starts, a bindable service is set up, the prefs are cleared
 * and a GPS fix in Quebec City is simulated. The test builds RegistrationActivity and moves
 * through the graph's fragments in order, filling each one and pressing its button. await waits
 * until the navigation host's primary fragment has the expected type and returns it. The server's
 * registration record is read as JSON after the steps to check the phone, code and step number it
 * holds.
 */
package com.pelterix.registrationv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.RegistrationPrefs;

import com.google.gson.JsonObject;
import com.pelterix.hyprapro.FormPages;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.registrationv2.fragments.CellValidateFragment;
import com.pelterix.registrationv2.fragments.DocumentSelectFragment;
import com.pelterix.registrationv2.fragments.ProInfoFragment;
import com.pelterix.registrationv2.fragments.ProfessionListFragment;
import com.pelterix.registrationv2.fragments.WebViewFormFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The second version of the registration (fragments on a navigation graph), which nothing in the app starts. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        TestSupport.bindableService();
        RegistrationPrefs.clearInstance();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.8100);
        fix.setLongitude(-71.2100);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
    }

    @Test
    public void itRunsTheRegistrationAgainstTheServer() throws Exception {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The locality in the prefs and the region field both come from the simulated fix.
        ProInfoFragment info = await(activity, ProInfoFragment.class);
        assertEquals("Quebec City", RegistrationPrefs.getInstance(activity).getLocality());
        assertEquals("CA", ((TextView) info.requireView().findViewById(R.id.third_input)).getText().toString());

        ((TextView) info.requireView().findViewById(R.id.first_input)).setText("+1");
        ((TextView) info.requireView().findViewById(R.id.second_input)).setText("418 555 0142");
        ((TextView) info.requireView().findViewById(R.id.fourth_input)).setText("5 Rue du Fort, Quebec");
        // Submitting sends the phone with its spaces removed: 418 555 0142 is stored as
        // 4185550142.
        info.requireView().findViewById(R.id.submit_button).performClick();
        CellValidateFragment cell = await(activity, CellValidateFragment.class);
        JsonObject registration = server.state().getAsJsonArray("registrations").get(0).getAsJsonObject();
        assertEquals("4185550142", registration.get("phone").getAsString());

        ((TextView) cell.requireView().findViewById(R.id.cell_input)).setText(registration.get("code").getAsString());
        cell.requireView().findViewById(R.id.submit_button).performClick();
        ProfessionListFragment professions = await(activity, ProfessionListFragment.class);
        RecyclerView list = professions.requireView().findViewById(R.id.recycler_view);
        // The list fills after a reply, and laidOut creates its rows so the text can be found.
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertNotNull(TestSupport.findText(TestSupport.laidOut(list), "Taxi driver"));
        assertEquals(2, registration.get("step").getAsInt());

        // the form page, saved: its result comes on the bridge's thread, and the documents follow
        list.findContainingItemView(TestSupport.findText(list, "Taxi driver")).performClick();
        professions.requireView().findViewById(R.id.next_button).performClick();
        WebViewFormFragment form = await(activity, WebViewFormFragment.class);
        WebView page = form.requireView().findViewById(R.id.web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The save button is pressed first, and FormPages.save then fills and saves the page
        // loaded at that URL. After that the graph must reach the documents fragment and the
        // server must record step 4.
        form.requireView().findViewById(R.id.save_button).performClick();
        FormPages.save(page, url, "Alex", "Roy", "alex@example.com", "P-4471");
        await(activity, DocumentSelectFragment.class);
        assertEquals(4, registration.get("step").getAsInt());
    }

    /** The screen the navigation graph shows once the replies have come. */
    private static <T extends Fragment> T await(RegistrationActivity activity, Class<T> type) {
        // The graph's fragments are children of the NavHostFragment, and the one on screen is its
        // child manager's primary navigation fragment.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_container);
        TestSupport.idleUntil(() -> type.isInstance(host.getChildFragmentManager().getPrimaryNavigationFragment()));
        return type.cast(host.getChildFragmentManager().getPrimaryNavigationFragment());
    }
}
