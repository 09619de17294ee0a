/*
 * Tests the ride database: creation with its seeded settings and status, storing a roadmap sync
 * reply, the all-or-nothing save of a full sync, and what an upgrade keeps. Sync replies are
 * parsed by Gson from JSON with one-letter keys and saved with saveAll. The dispatch address is
 * set as a system property before each test, and AppSettings is reset on both sides so no snapshot
 * crosses tests.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.config.AppConfig;
import app.core.AppSettings;
import app.core.DateUtils;

import com.google.gson.Gson;
import com.pelterix.common.types.FullSync;
import com.pelterix.common.types.LabelRecord2;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.Passenger;
import com.pelterix.common.types.SyncBatch;
import com.pelterix.common.types.Voyage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RideDatabaseTest {

    private Context context;

    @Before
    public void setUp() {
        // Must precede the first database creation, which seeds the dispatch address from it.
        System.setProperty(AppConfig.DISPATCH_URL, "http://127.0.0.1:1/dispatch");
        context = RuntimeEnvironment.getApplication();
        AppSettings.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty(AppConfig.DISPATCH_URL);
        AppSettings.reset();
    }

    @Test
    public void createsTheRideDatabaseWithItsSeededSettingsAndStatus() {
        // Listing the tables creates the database that the later assertions read.
        ArrayList<String> tables = new DatabaseHelper(context).getTableNames();

        assertTrue(tables.contains("Reservation"));
        assertTrue(tables.contains("Voyage"));
        assertTrue(tables.contains("OfflineAction"));
        assertEquals("http://127.0.0.1:1/dispatch", AppSettings.getInstance(context).getDispatchUrl());
        StatusDao status = StatusDao.loadStatus(context);
        assertNotNull(status);
    }

    @Test
    public void aRoadmapReplyIsStoredAsReservationsWithTheirLegs() {
        String day = "20250314";
        // One roadmap RD-1 with one reservation R-1 and two legs, L-1 and L-2; the second leg's
        // place has a name but no coordinates.
        SyncBatch batch = new Gson().fromJson("{\"ss\":1,"
                + "\"a\":{\"a\":\"RD-1\",\"b\":\"" + day + "\",\"c\":0},"
                + "\"b\":[{\"a\":\"C-7\",\"b\":\"R-1\",\"c\":\"RD-1\",\"d\":\"V12\",\"e\":\"" + day + "0830\","
                + "\"f\":\"" + day + "0945\",\"j\":\"Medical\",\"k\":0,\"o\":{\"a\":0,\"k\":1}}],"
                + "\"c\":[{\"a\":\"L-1\",\"b\":\"R-1\",\"i\":\"" + day + "0830\",\"e\":{\"a\":\"P1\",\"b\":\"1 Main St\",\"c\":{\"a\":45.5,\"b\":-73.6}},\"g\":{},\"h\":{\"a\":\"Ann\",\"h\":\"DEP\"}},"
                + "{\"a\":\"L-2\",\"b\":\"R-1\",\"i\":\"" + day + "0930\",\"e\":{\"b\":\"2 Side St\"},\"g\":{},\"h\":{\"a\":\"Ann\",\"h\":\"ARR\"}}]}",
                SyncBatch.class);

        batch.saveAll(context);

        Voyage reservation = ReservationDao.getReservation("R-1", context);
        // Key e of the reservation is read as departureTime, j as address and o.k as details.gate.
        assertEquals(day + "0830", reservation.departureTime);
        assertEquals("Medical", reservation.address);
        assertEquals(1, reservation.details.gate);
        ArrayList<Leg> legs = ReservationDao.loadVoyages("R-1", context);
        // Legs come back in the order sent, L-1 before L-2.
        assertEquals(2, legs.size());
        assertEquals("L-1", legs.get(0).id);
        assertEquals("1 Main St", legs.get(0).location.name);
        assertEquals(45.5, legs.get(0).location.coordinates.latitude, 1e-9);
        assertEquals("ARR", legs.get(1).contact.kind);
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        // Both lookups use the parsed day; that day holds the one reservation under roadmap RD-1.
        assertEquals(1, RoadmapDao.getReservationsOnDate(DateUtils.parseCompactDay(day), db).size());
        assertEquals("RD-1", RoadmapDao.queryRoadmapUid(DateUtils.parseCompactDay(day), db));
        db.close();
    }

    @Test
    public void aFullSyncWithAnAvailabilityTypeItCannotStoreKeepsTheTypesStoredBefore() {
        // Empty arrays for keys b to q fill every other list, so the two syncs differ only in the
        // availability types under a.
        String lists = "\"b\":[],\"c\":[],\"d\":[],\"e\":[],\"f\":[],\"g\":[],\"h\":[],\"i\":[],\"j\":[],"
                + "\"k\":[],\"l\":[],\"m\":[],\"n\":[],\"o\":[],\"p\":[],\"q\":[]";
        new Gson().fromJson("{\"a\":[{\"a\":\"AT-1\",\"b\":\"Regular shift\",\"d\":\"#4CAF50\",\"e\":true}]," + lists + "}",
                FullSync.class).saveAll(context);
        // the second type comes without its name
        FullSync sync = new Gson().fromJson("{\"a\":[{\"a\":\"AT-2\",\"b\":\"Standby\",\"d\":\"#FFC107\",\"e\":true},"
                + "{\"a\":\"AT-3\",\"d\":\"#FFC107\",\"e\":true}]," + lists + "}", FullSync.class);

        // AT-3 has no name, so saving throws IllegalArgumentException; AT-2 is not kept either,
        // and only the type from the first sync remains.
        assertThrows(IllegalArgumentException.class, () -> sync.saveAll(context));

        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        ArrayList<LabelRecord2> types = AvailabilityTypeDao.loadAll(db);
        db.close();
        assertEquals(1, types.size());
        assertEquals("Regular shift", types.get(0).name);
    }

    @Test
    public void anUpgradeKeepsTheDriverAndUnsentRowsButDropsTheRoadmap() {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        SettingsStore.setLastDriverUID("DRV-9", db);
        ToSyncDao.insertToSyncEntry(new Passenger(0, "SevTrxErrDismiss", "U-1"), db);
        RoadmapDao.insertRoadmap(new Gson().fromJson("{\"a\":\"RD-1\",\"b\":\"20250314\"}",
                com.pelterix.common.types.DateRecord.class), db);

        // Runs the upgrade from the current version to one above it on the open database.
        helper.onUpgrade(db, DatabaseHelper.getSchemaVersion(), DatabaseHelper.getSchemaVersion() + 1);

        assertEquals("DRV-9", SettingsStore.getLastDriverUID(db));
        ArrayList<Passenger> queued = ToSyncDao.queryToSync(0, db);
        assertEquals(1, queued.size());
        assertEquals("U-1", queued.get(0).getCode());
        // The roadmap is gone, and a day without a roadmap gives an empty uid rather than null.
        assertEquals("", RoadmapDao.queryRoadmapUid(DateUtils.parseCompactDay("20250314"), db));
        db.close();
    }
}
