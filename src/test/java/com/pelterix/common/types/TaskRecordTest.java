/*
 * Queues one offline action built from a GPS location through OfflineActionDb and reads it back as
 * the single pending action. The test checks that every field and the location fix come back
 * unchanged.
 */
package com.pelterix.common.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.location.Location;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.database.OfflineActionDb;

@RunWith(RobolectricTestRunner.class)
public class TaskRecordTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void anOfflineActionKeepsItsFieldsAndFixThroughTheQueue() {
        Location location = new Location("gps");
        location.setLatitude(45.5);
        location.setLongitude(-73.6);
        location.setTime(1741600000000L);
        // no accuracy and no speed: both are recorded as -2

        TaskRecord action = TaskRecord.create("driver-1", new LocationFix(location), "E", 15, "trip-9", null, false);
        // data is assigned after create, so this field is checked apart from the factory's
        // arguments.
        action.data = "3";

        OfflineActionDb.insertAction(action, context);
        ArrayList<TaskRecord> pending = OfflineActionDb.getPendingActions(10, context);

        assertEquals(1, pending.size());
        TaskRecord stored = pending.get(0);
        assertEquals("driver-1", stored.driverUid);
        assertEquals("E", stored.scope);
        assertEquals(15, stored.id);
        assertEquals("trip-9", stored.objectId);
        assertEquals("3", stored.data);
        assertEquals(action.date, stored.date);
        // A newly queued action comes back with status 0.
        assertEquals(0, stored.status);
        assertNull(stored.sourceName);
        // A zero delta demands exact coordinates, so storage must not round them.
        assertEquals(45.5, stored.location.latitude, 0.0);
        assertEquals(-73.6, stored.location.longitude, 0.0);
        assertEquals(-2, stored.location.accuracy, 0.0);
        assertEquals(-2, stored.location.speed, 0.0);
    }
}
