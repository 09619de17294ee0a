/*
 * Drives the voucher screen from a GPS fix to a created trip. Scanned codes are fed to the screen
 * as local broadcasts, and the camera-backed scanner is checked through reflection. The code
 * "V-9999" only brings the scanner back, with no PIN request. "V-2001" starts VoucherPinActivity
 * for a result. There "1111" leaves the screen open and "4321" finishes it, and the result is
 * handed back to the voucher screen by hand. The test then sets both addresses and creates the
 * trip. It checks that the server links the new reservation to the voucher and that the boarding
 * screen is started.
 */
package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.ui.EmbarqumentActivity;
import com.pelterix.hyprapro.views.AddressPicker;
import com.pelterix.hyprapro.voucher.VoucherActivity;
import com.pelterix.hyprapro.voucher.VoucherPinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** A voucher read by the scanner, refused once, then with its customer's PIN turned into a trip. */
@RunWith(RobolectricTestRunner.class)
public class SevVoucherTest extends SevTestBase {

    /** The device's hardware scanner reads a code. */
    private static void scan(VoucherActivity screen, String code) {
        // The screen takes codes as this local broadcast with the code in its "data" extra; idling
        // delivers it on the main thread.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("com.synerder.barcorereader.action").putExtra("data", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the voucher screen shows its scanner, the camera's preview bound. */
    private static boolean scanning(VoucherActivity screen) {
        // Both fields are private, so they are read by reflection; the scanner counts as showing
        // only once its fragment exists and its camera field is set.
        Object scanner = ReflectionHelpers.getField(screen, "voucherFragment");
        return scanner != null && ReflectionHelpers.getField(scanner, "camera") != null;
    }

    /** The PIN screen that the voucher screen asked for, if any, among what it started. */
    private static ShadowActivity.IntentForResult pinRequest(VoucherActivity screen) {
        // Each call pops one started-for-result intent, so the loop drains the queue and discards
        // screens that are not the PIN screen. A request is therefore seen by only one call.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (VoucherPinActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void aVoucherWithItsPinBecomesATrip() {
        // the device's GPS has a fix
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5017);
        here.setLongitude(-73.5673);
        here.setTime(System.currentTimeMillis());
        // The fix is given before the voucher screen opens, so the screen finds a location when it
        // starts.
        shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(here);
        // Opens the screen through the drawer's own item handler, as a tap on nav_voucher would.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_voucher));
        VoucherActivity voucher = next(home);
        // the camera's preview binds as the screen shows
        TestSupport.idleUntil(() -> scanning(voucher));

        scan(voucher, "V-9999");
        // refused, the screen scans again
        TestSupport.idleUntil(() -> server.last("CheckVoucher") != null && scanning(voucher));
        assertEquals(null, pinRequest(voucher));

        scan(voucher, "V-2001");
        // A one-slot array lets the polled lambda keep the request it found, because pinRequest
        // drains the queue and a second call would return null.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        TestSupport.idleUntil(() -> (asked[0] = pinRequest(voucher)) != null);
        ShadowActivity.IntentForResult askPin = asked[0];
        VoucherPinActivity pin = next(voucher, askPin.intent);
        ((TextView) pin.findViewById(R.id.pin)).setText("1111");
        // Typing the PIN is enough to send it, with no button pressed; the wait also covers the
        // server's reply.
        TestSupport.idleUntil(() -> server.last("CheckCustomerPaymentPin") != null && TestSupport.answered());
        // After the reply to "1111", the PIN screen is still open.
        assertFalse(pin.isFinishing());
        ((TextView) pin.findViewById(R.id.pin)).setText("4321");
        TestSupport.idleUntil(() -> "4321".equals(server.last("CheckCustomerPaymentPin").get("c")));
        // the accepted PIN shows a moment before the screen returns
        TestSupport.idleUntil(() -> {
            // Each round moves the clock 500 ms, so the delayed finish after the accepted PIN gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return pin.isFinishing();
        });
        // Hands the PIN screen's result code and intent to the voucher screen, as the system would
        // when the PIN screen closes.
        shadowOf(voucher).receiveResult(askPin.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the pickup and drop-off as picked on the map
        ((AddressPicker) voucher.findViewById(R.id.pkr_from)).setAddress("1000 Rue De La Gauchetiere O, Montreal", new LatLng(45.4985, -73.5667));
        AddressPicker to = voucher.findViewById(R.id.pkr_to);
        to.setAddress("Gare Centrale, Montreal", new LatLng(45.4999, -73.5666));
        voucher.findViewById(R.id.btn_create).performClick();
        TestSupport.idleUntil(() -> server.last("CreateRsvVoucher") != null && TestSupport.answered());
        // The server stores the trip under the voucher's customer, so it is looked up by passenger
        // name.
        JsonObject trip = server.find("reservations", "passenger", "Marc Dubois");
        assertEquals("Gare Centrale, Montreal", trip.get("to").getAsString());
        // The voucher's "trip" field holds the new reservation's uid, which ties the two together.
        assertEquals(trip.get("uid").getAsString(), server.find("vouchers", "code", "V-2001").get("trip").getAsString());
        // the new trip opens at its boarding step
        TestSupport.idleUntil(() -> {
            // Each call pops one started intent, so the loop skips other screens until the
            // boarding one appears.
            Intent started = shadowOf(voucher).getNextStartedActivity();
            return started != null && EmbarqumentActivity.class.getName().equals(started.getComponent().getClassName());
        });
    }
}
