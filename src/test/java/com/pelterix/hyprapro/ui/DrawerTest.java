/*
 * Checks the navigation drawer of the home screen for the logged-in driver1, and for driver2 where
 * the test logs in as driver2. It covers the header filled from the login reply, the screen each
 * item starts, the items the login hides, and logout. Items are triggered in two ways. select
 * calls onNavigationItemSelected, which works even for hidden items. DispatchTestBase.tap clicks
 * the shown row and fails when the item is hidden. The assertions then read the next started
 * intent, the latest dialog or fragment, and the requests the server recorded.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.LoginPrefs;

import com.google.android.material.navigation.NavigationView;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The navigation drawer of the home screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends RoadmapTestBase {

    @Test
    public void theHeaderShowsTheDriverOfTheLoginReply() {
        // The header is the first header view of the NavigationView.
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);

        assertEquals("Alex Martin", ((TextView) header.findViewById(R.id.lbl_name)).getText().toString());
        // The pocket line joins the driver's pocket number and company name as "1001 - Taxi
        // Central".
        assertEquals("1001 - Taxi Central", ((TextView) header.findViewById(R.id.lbl_pocket)).getText().toString());
        RatingBar rating = header.findViewById(R.id.rate_bar);
        assertEquals(4f, rating.getRating(), 0f);

        // a tap on the rating shows the evaluations it comes from
        rating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Waits for both the GetEvals request and the dialog's list showing a Punctuality row,
        // since the evaluations arrive asynchronously.
        TestSupport.idleUntil(() -> server.last("GetEvals") != null
                && TestSupport.findText(TestSupport.laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)), "Punctuality") != null);
    }

    @Test
    public void eachItemOpensItsScreenOrPage() {
        // A LinkedHashMap keeps the insertion order, so items are selected and checked in a fixed
        // order.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_map, MapActivity.class);
        screens.put(R.id.nav_notifications, NotificationsActivity.class);
        screens.put(R.id.nav_service, ServicesActivity.class);
        screens.put(R.id.nav_my_subscriptions, MySubscriptionsListActivity.class);
        screens.put(R.id.nav_incident_report, IncidentActivity.class);
        screens.put(R.id.nav_setting, SettingsActivity.class);
        screens.put(R.id.nav_about, InfoActivity.class);
        screens.put(R.id.nav_debug, DebugActivity.class);
        screens.put(R.id.nav_change_password, ChangePasswordActivity.class);
        screens.put(R.id.nav_vad, VadListActivity.class);
        screens.put(R.id.nav_payment, PaymentActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            select(screen.getKey());
            // getNextStartedActivity removes each recorded intent, so each selection is checked
            // only against the intent it started itself.
            assertEquals(screen.getValue().getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void driver2sDrawerOpensTheAgreementPositionSharingAndANewOrder() {
        logInDriver2();
        // Uses tap here so the check also covers that the row is shown for driver2.
        DispatchTestBase.tap(activity, R.id.nav_agreement);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlWebViewActivity.class.getName(), page.getComponent().getClassName());
        Session session = LoginPrefs.getInstance(activity).getLoginResponse();
        assertEquals(String.format("/Partners/Hypra/HypraPro/Agreement.aspx?suid=%s&vignette=Taxi 16&lang=%s",
                session.host, Locale.getDefault().getLanguage()), page.getStringExtra("url"));
        DispatchTestBase.tap(activity, R.id.nav_share_position);
        assertEquals(ShareMyPositionWithActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a new order first asks the server which services it can be placed for
        DispatchTestBase.tap(activity, R.id.nav_new_order);
        // The new order first asks the server, so the test waits for both the SerNewOrder request
        // and the dialog fragment tagged "dialog".
        TestSupport.idleUntil(() -> server.last("SerNewOrder") != null
                && activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View services = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        // The fragment's view is laid out so the server-provided service names can be found in it.
        assertNotNull(TestSupport.findText(TestSupport.laidOut(services), "Adapted transport"));
    }

    @Test
    public void itemsExcludedByTheLoginAreHidden() {
        // the login gave "[8][12]": waiting calls and availability
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        assertFalse(menu.findItem(R.id.nav_waiting_calls).isVisible());
        // Waiting calls and availability are the two items the login excludes.
        assertFalse(menu.findItem(R.id.nav_availability).isVisible());
        // "[1]" (sales recording) is not excluded by "[12]"
        assertTrue(menu.findItem(R.id.nav_sev).isVisible());
        assertTrue(menu.findItem(R.id.nav_map).isVisible());
        // the screen's own item
        assertFalse(menu.findItem(R.id.nav_roadmap).isVisible());
        // the login gives driver1 no new order, agreement or position sharing
        assertFalse(menu.findItem(R.id.nav_new_order).isVisible() || menu.findItem(R.id.nav_agreement).isVisible()
                || menu.findItem(R.id.nav_share_position).isVisible());
    }

    @Test
    public void logoutReturnsToTheLoginWithTheSessionCleared() {
        // The session is read before logout because logout clears the saved login response.
        String session = LoginPrefs.getInstance(activity).getLoginResponse().host;

        select(R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work that the confirm button posts runs before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The saved login response must be gone right after logout.
        assertNull(LoginPrefs.getInstance(activity).getLoginResponse());
        // The Logout request is sent asynchronously. The test waits for it and for
        // TestSupport.answered before reading the server.
        TestSupport.idleUntil(() -> server.last("Logout") != null && TestSupport.answered());
        // The request's "a" field must carry the session that was in use before logout.
        assertEquals(session, server.last("Logout").get("a"));
        // The server must have removed driver1's session.
        assertFalse(server.find("drivers", "user", "driver1").has("session"));
    }

    private void select(int item) {
        // Selects an item directly, whether or not its drawer row is shown.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }
}
