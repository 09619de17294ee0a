package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDrawerActivity;
import app.core.SettingsHolder;

import com.google.android.material.navigation.NavigationView;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the dispatch tests start from: driver2 (whose drawer shows every item) logged in. */
abstract class DispatchTestBase {

    StandInServer server;
    Intent home;

    @Before
    public void logIn() throws Exception {
        server = TestSupport.startServer();
        home = TestSupport.logIn("driver2", "pass2468");
        TestSupport.bindableService();
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
    }

    /** The roadmap that the home screen of the login opens. */
    BaseDrawerActivity openHome() {
        return started(open(home));
    }

    /** The roadmap once the driver has switched on taking calls with its action bar's toggle (GPS on). */
    BaseDrawerActivity acceptingCalls() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BaseDrawerActivity roadmap = openHome();
        shadowOf(roadmap).clickMenuItem(R.id.action_calls);
        TestSupport.idleUntil(() -> SettingsHolder.getInstance(roadmap).getSettings().acceptCalls);
        return roadmap;
    }

    /** The screen that the drawer item of the home screen opens. */
    <T extends Activity> T fromDrawer(int item) {
        return fromDrawer(openHome(), item);
    }

    /** The screen that the drawer item of that screen opens. */
    static <T extends Activity> T fromDrawer(BaseDrawerActivity from, int item) {
        tap(from, item);
        return started(from);
    }

    /** Taps the row of that item in the screen's drawer, as the driver does: only a shown item has one. */
    static void tap(BaseDrawerActivity from, int item) {
        NavigationView drawer = TestSupport.laidOut(from.findViewById(R.id.nav_view));
        TextView row = TestSupport.findText(drawer, drawer.getMenu().findItem(item).getTitle().toString());
        assertNotNull("no " + drawer.getMenu().findItem(item).getTitle() + " in the drawer", row);
        ((View) row.getParent()).performClick();
    }

    /** The screen that the activity started last, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) {
        return (T) open(shadowOf(from).getNextStartedActivity());
    }

    static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
