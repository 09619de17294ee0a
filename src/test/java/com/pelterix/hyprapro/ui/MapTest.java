/*
 * Checks the map screen in three modes against the server's fleet and call data. Helpers from
 * DispatchTestBase give a roadmap that accepts calls and open the screens it starts. mapOf gets
 * the GoogleMap from the screen's fragment by running the main looper until getMapAsync's callback
 * fires. Vehicle markers refresh on a timer, waiting calls load only when the button is pressed,
 * and a leg opened from the pick-up screen's menu shows one marker with its info window open.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import app.database.ReservationDao;

/**
 * The map of zones and vehicles, of waiting calls, and of one leg. driver2's login asks the
 * vehicles every 30 s and the waiting calls on demand only.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends DispatchTestBase {

    @Test
    public void theZonesShowAndTheVehiclesArePolledAtTheLoginsInterval() {
        MapActivity screen = fromDrawer(acceptingCalls(), R.id.nav_map);
        GoogleMap map = mapOf(screen);
        // The first poll has placed the four markers; only one positions request has been made so
        // far.
        TestSupport.idleUntil(() -> map.getMarkers().size() == 4);
        assertEquals(1, map.getCircles().size());
        assertEquals(1, map.getPolygons().size());
        assertEquals("Taxi 21", map.getMarkers().get(0).getTitle());
        assertEquals("Downtown", map.getMarkers().get(0).getSnippet());
        assertEquals(1, TestSupport.requests(server, "GetPositions").size());

        // Removing a vehicle from the server, then advancing the clock one interval, makes the
        // next poll drop a marker: the markers go from 4 to 3 and the requests from 1 to 2.
        server.state().getAsJsonArray("fleet").remove(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.idleUntil(() -> map.getMarkers().size() == 3);
        assertEquals(2, TestSupport.requests(server, "GetPositions").size());
    }

    @Test
    public void withoutAnIntervalTheWaitingCallsComeWithTheButton() {
        BaseHyprActivity roadmap = acceptingCalls();
        ActivityNavigator.openMap(roadmap, 2, null);
        MapActivity screen = started(roadmap);
        GoogleMap map = mapOf(screen);
        // Opening this map asks for no calls by itself.
        assertEquals(0, TestSupport.requests(server, "GetWaitingCalls").size());

        screen.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> map.getCircles().size() == 2);
        // Google Maps circle radii are in metres, so the first zone is drawn 600 m wide from its
        // centre.
        assertEquals(600, map.getCircles().get(0).getRadius(), 0);
        // one marker per zone with calls, then the two free vehicles
        assertEquals(4, map.getMarkers().size());
        assertEquals("Airport", map.getMarkers().get(1).getTitle());
    }

    @Test
    public void aLegShowsAtItsPlace() {
        BaseHyprActivity roadmap = acceptingCalls();
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5004", roadmap) != null);
        Activity pickUp = open(new Intent(roadmap, EmbarqumentActivity.class).putExtra("TripUID", "R-5004-E"));

        ((BaseTripDetailsActivity) pickUp).onMenuItemClick(new RoboMenuItem(R.id.mnu_map));
        Intent opened = shadowOf(pickUp).getNextStartedActivity();
        // The map intent carries the leg's id followed by ";" and a suffix.
        assertEquals("R-5004-E;E", opened.getStringExtra("extra"));
        GoogleMap map = mapOf((MapActivity) open(opened));

        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(45.4998, -73.5665), map.getMarkers().get(0).getPosition());
        // The leg's marker opens already showing its info window.
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
    }

    /** The map that the screen's fragment hands over once it is ready. */
    static GoogleMap mapOf(MapActivity screen) {
        // A one-element array lets the callback store the map; if the callback has not run after
        // idling, the method returns null.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}
