package com.pelterix.common.types;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import app.core.DateUtils;
import app.database.DatabaseHelper;
import app.database.GpsOnOffDao;
import app.database.RoadmapDao;

@RunWith(RobolectricTestRunner.class)
public class SyncBatchTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void aRoadmapReplyIsStoredUnderItsDay() {
        // A roadmap reply as the server sends it: header, one reservation, one GPS period.
        String reply = "{\"ss\":15,"
                + "\"a\":{\"a\":\"rd-1\",\"b\":\"20250310\",\"c\":1,\"d\":\"Mon\"},"
                + "\"b\":[{\"a\":\"T-100\",\"b\":\"rsv-1\",\"c\":\"rd-1\",\"d\":\"V12\","
                + "\"e\":\"202503100800\",\"f\":\"202503100900\",\"o\":{}}],"
                + "\"c\":[],\"e\":[],\"f\":[],\"g\":[],"
                + "\"d\":[{\"a\":\"g-1\",\"b\":\"202503100700\",\"c\":\"202503101900\","
                + "\"d\":\"veh-1\",\"e\":\"1\",\"f\":\"car\"}]}";
        SyncBatch batch = new Gson().fromJson(reply, SyncBatch.class);

        batch.saveAll(context);

        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Date day = DateUtils.parseCompactDay("20250310");
            assertEquals("rd-1", RoadmapDao.queryRoadmapUid(day, db));
            assertEquals(1, RoadmapDao.getConfirmationStatus(day, db));

            ArrayList<Voyage> reservations = RoadmapDao.getReservationsOnDay("20250310", db);
            assertEquals(1, reservations.size());
            assertEquals("rsv-1", reservations.get(0).reservationUid);
            assertEquals("T-100", reservations.get(0).voyageUid);

            NamePair gps = GpsOnOffDao.queryCurrent("202503100800", db);
            assertEquals("202503100700", gps.key);
            assertEquals("202503101900", gps.value);
        } finally {
            db.close();
            helper.close();
        }
    }
}
