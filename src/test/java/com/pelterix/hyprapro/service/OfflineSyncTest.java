/*
 * Checks that what the device queued while offline is uploaded once the server can be reached.
 * OfflineActionsService reads the TaskRecord rows in OfflineActionDb and posts them; the server
 * applies them to driver1 and the reservation, and rows are kept whenever the upload fails or
 * overlaps one still in flight. The last test feeds a Wi-Fi network to NetworkMonitor through
 * Robolectric's ConnectivityManager callbacks and checks the cds report and the OfflineHistory
 * rows. The class extends ServiceTestBase directly, so HTService's static state is not reset here.
 */
package com.pelterix.hyprapro.service;

import static com.pelterix.hyprapro.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.database.OfflineActionDb;

import com.google.gson.JsonArray;
import com.pelterix.common.services.OfflineActionsService;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.hyprapro.TestSupport;

import network.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * What the device kept while it could not reach the server goes up once it can: the queued trip
 * actions, and the network changes.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest extends ServiceTestBase {

    @Test
    public void theQueuedTripActionsGoUpThroughTheOfflineActionsService() {
        // two trip actions done while offline
        OfflineActionDb.insertAction(TaskRecord.create(session.path, null, "Reservation", 3, "R-5001", null, false), app);
        OfflineActionDb.insertAction(TaskRecord.create(session.path, null, "Reservation", 4, "R-5001", null, false), app);

        // The sync intent names the session by the host value that the base class got from
        // openSession.
        Intent sync = new Intent(app, OfflineActionsService.class).putExtra("suid", session.host);
        // handleIntent runs the service's work on the test thread, but the reply may arrive later,
        // so the table is polled until it is empty.
        Robolectric.buildIntentService(OfflineActionsService.class, sync).create().handleIntent();
        idleUntil(() -> rows("OfflineAction") == 0);

        JsonArray actions = driver.getAsJsonArray("actions");
        assertEquals(2, actions.size());
        assertEquals(3, actions.get(0).getAsJsonObject().get("a").getAsInt());
        assertEquals("R-5001", actions.get(1).getAsJsonObject().get("b").getAsString());
        // The server marks R-5001 completed once it has applied the batch, so the actions reached
        // the reservation and not only the request log.
        assertTrue(server.find("reservations", "uid", "R-5001").get("completed").getAsBoolean());
    }

    @Test
    public void aFailedUploadKeepsTheActionsForTheNextTry() {
        OfflineActionDb.insertAction(TaskRecord.create(session.path, null, "Reservation", 3, "R-5001", null, false), app);
        // With the server stopped the upload cannot succeed, so the queued row has to stay.
        server.stop();

        Intent sync = new Intent(app, OfflineActionsService.class).putExtra("suid", session.host);
        Robolectric.buildIntentService(OfflineActionsService.class, sync).create().handleIntent();
        // Waits until the failed attempt has settled and the single row counts as pending again.
        idleUntil(() -> OfflineActionDb.countPending(app) == 1);

        assertEquals(1, rows("OfflineAction"));
    }

    @Test
    public void aSyncStartedWhileABatchIsInFlightLeavesItsActionsForTheNextTry() {
        // The first handleIntent sends action 3; the second starts before that reply is handled.
        OfflineActionDb.insertAction(TaskRecord.create(session.path, null, "Reservation", 3, "R-5001", null, false), app);
        Intent sync = new Intent(app, OfflineActionsService.class).putExtra("suid", session.host);
        Robolectric.buildIntentService(OfflineActionsService.class, sync).create().handleIntent();
        // a later action, and a second sync before the first batch is answered
        OfflineActionDb.insertAction(TaskRecord.create(session.path, null, "Reservation", 4, "R-5001", null, false), app);
        Robolectric.buildIntentService(OfflineActionsService.class, sync).create().handleIntent();
        // Waits for every outstanding reply, so both syncs are finished before the counts are
        // read.
        idleUntil(TestSupport::answered);

        // One ActionV2 request in all: the second sync sent nothing while the first batch was in
        // flight, and action 4 is left pending for the next try.
        assertEquals(1, requests("ActionV2"));
        assertEquals(1, OfflineActionDb.countPending(app));
    }

    @Test
    public void aNetworkChangeIsRecordedAndReported() {
        // connection history is kept for the SEV mandate the driver works under
        sevMandate();
        // sevMandate puts a Mandataire row in the SEV database first, and the monitor then
        // registers its callbacks on the shadow ConnectivityManager.
        new NetworkMonitor().start(app);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Robolectric's network handle is given Wi-Fi capabilities, so the monitor can read the
        // transport type when the network becomes available.
        Network wifi = ShadowNetwork.newInstance(7);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(wifi, capabilities);

        // Calls every registered callback as the platform would, because the shadow does not
        // dispatch network changes by itself.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
        }
        // The report is sent asynchronously, so the test waits until exactly one cds request has
        // arrived.
        idleUntil(() -> requests("cds") == 1);

        // The request's field c is passed as the assertion message, so a failure shows what was
        // sent instead of WIFI.
        assertTrue(server.last("cds").get("c"), server.last("cds").get("c").contains("WIFI"));
        assertEquals("1", value("select [Status] from OfflineHistory"));
        // Losing the network adds a second history row but sends no second cds request.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(wifi);
        }
        assertEquals(2, rows("OfflineHistory"));
        assertEquals(1, requests("cds"));
    }
}
