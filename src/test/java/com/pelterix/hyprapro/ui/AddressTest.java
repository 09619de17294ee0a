/*
 * Drives the drop-off address screen of reservation R-5002 and checks what reaches the server.
 * Setup opens the reservation from the roadmap, then its drop-off screen, then the address screen
 * from the intent that the drop-off screen started for a result. Each test starts on that
 * prefilled address screen. It then saves and reads the last server request of a given name, or
 * looks for the error banner when nothing is entered.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import app.database.ReservationDao;
import app.database.VoyageTable;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.views.DestinationZonePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The drop-off's place, set from the drop-off screen as a destination zone or an address. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends RoadmapTestBase {

    /**
     * The address screen built in setup from the drop-off screen's started intent; every test
     * works on this instance.
     */
    AddressActivity address;

    @Before
    public void openTheDropOffAddress() {
        // The wait after the roadmap's button polls until R-5002 is in the local database, because
        // the drop-off screen opened next reads that reservation by its trip UID.
        activity.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5002", activity) != null);
        // The trip UID is the reservation's UID with a "-D" suffix, and the same string is
        // expected later as the "b" parameter of SetTrpAdr.
        DebarqumentActivity dropOff = Robolectric.buildActivity(DebarqumentActivity.class,
                new Intent(activity, DebarqumentActivity.class).putExtra("TripUID", "R-5002-D")).setup().get();
        dropOff.findViewById(R.id.lbl_address).performClick();
        // Reusing the intent the drop-off screen actually started keeps whatever extras it passes
        // to the address screen.
        Intent opened = shadowOf(dropOff).getNextStartedActivityForResult().intent;
        address = Robolectric.buildActivity(AddressActivity.class, opened).setup().get();
    }

    @Test
    public void theAddressShownIsSentAsTheDropOff() {
        // No field is changed, so the address prefilled from the reservation is the one saved.
        address.findViewById(R.id.btn_save).performClick();

        // Saving is asynchronous, and the screen finishing marks the end of the round trip, so the
        // result code and the request are checked only after it.
        TestSupport.idleUntil(() -> address.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        assertEquals("R-5002-D", server.last("SetTrpAdr").get("b"));
        // The address travels Base64-encoded in "c"; the MIME decoder also accepts line breaks
        // inside the encoded text, and the bytes are read as UTF-8.
        assertEquals("4500 Boulevard Saint-Laurent, Montreal",
                new String(Base64.getMimeDecoder().decode(server.last("SetTrpAdr").get("c")), StandardCharsets.UTF_8));
    }

    /**
     * With the address cleared, the zone is the only place left, so the save goes out as SetTrpZn.
     * Afterwards the locally stored voyage of type "D" for this trip is expected to carry the name
     * "Trudeau Airport, Dorval".
     */
    @Test
    public void aZoneInsteadOfTheAddressSendsTheZone() {
        ((TextView) address.findViewById(R.id.locality_address_input)).setText("");
        ((TextView) address.findViewById(R.id.zone_input)).setText("YUL");
        address.findViewById(R.id.btn_save).performClick();

        TestSupport.idleUntil(() -> address.isFinishing());
        assertEquals("YUL", server.last("SetTrpZn").get("c"));
        assertEquals("Trudeau Airport, Dorval", VoyageTable.findByUidAndType("R-5002-D", "D",
                new app.database.DatabaseHelper(address).getReadableDatabase()).location.name);
    }

    /**
     * YUL is typed first so that its suggestion list is populated, then DT replaces it; the picker
     * must report and send DT, not the earlier YUL suggestion.
     */
    @Test
    public void aZoneTypedAfterTheSuggestionsForAnotherIsStillAZone() {
        ((TextView) address.findViewById(R.id.locality_address_input)).setText("");
        AutoCompleteTextView zone = address.findViewById(R.id.zone_input);
        zone.setText("YUL");
        // Waiting for exactly one suggestion makes sure the adapter has been filtered for YUL
        // before the text changes.
        TestSupport.idleUntil(() -> zone.getAdapter().getCount() == 1);
        zone.setText("DT");
        assertEquals("DT", ((DestinationZonePicker) address.findViewById(R.id.destinationZone)).getZoneText());
        address.findViewById(R.id.btn_save).performClick();

        TestSupport.idleUntil(() -> address.isFinishing());
        assertEquals("DT", server.last("SetTrpZn").get("c"));
    }

    @Test
    public void anEmptySaveSaysWhatIsMissing() {
        ((TextView) address.findViewById(R.id.locality_address_input)).setText("");
        // With both address and zone empty, no SetTrpAdr request is recorded and the banner shows
        // the message for both fields being empty.
        address.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the banner is added on the main thread

        assertNotNull(TestSupport.findText(address.getWindow().getDecorView(), address.getString(R.string.error_zone_and_address_empty)));
        assertEquals(null, server.last("SetTrpAdr"));
    }
}
