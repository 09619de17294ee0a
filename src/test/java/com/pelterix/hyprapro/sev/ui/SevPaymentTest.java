package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.ui.PaymentActivity;
import com.pelterix.hyprapro.ui.SquarePaymentActivity;
import com.squareup.sdk.pos.PosClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The card payment of the drawer; the Square payment screen and the pay server. */
@RunWith(RobolectricTestRunner.class)
public class SevPaymentTest extends SevTestBase {

    @Test
    public void aPaymentFromTheDrawerThatSquareDoesNotTakeShowsSo() {
        assertTrue(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_payment).isVisible());
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_payment));
        PaymentActivity payment = next(home);

        ((TextView) payment.findViewById(R.id.txt_amount)).setText("2500");
        payment.findViewById(R.id.btn_proceed).performClick();
        ShadowActivity.IntentForResult charge = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(PosClient.ACTION_CHARGE, charge.intent.getAction());
        assertEquals(2500, charge.intent.getIntExtra("com.squareup.pos.TOTAL_AMOUNT", 0));

        // the Square app answers that the payment did not happen
        shadowOf(payment).receiveResult(charge.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(payment.getString(R.string.msg_payment_canceled_by_user),
                ((TextView) payment.findViewById(R.id.lbl_error)).getText().toString());
    }

    @Test
    public void aPaymentFromTheDrawerChargesTheTotalToTheCent() {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_payment));
        PaymentActivity payment = next(home);

        ((TextView) payment.findViewById(R.id.txt_amount)).setText("115");
        payment.findViewById(R.id.btn_proceed).performClick();
        ShadowActivity.IntentForResult charge = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(115, charge.intent.getIntExtra("com.squareup.pos.TOTAL_AMOUNT", 0));
    }

    @Test
    public void theSquareScreenRegistersThePaymentAndCancelsItWhenSquareDoesNotTakeIt() {
        SquarePaymentActivity square = Robolectric.buildActivity(SquarePaymentActivity.class, new Intent()).setup().get();
        square.findViewById(R.id.button).performClick();
        // the pay server's reply names the pending payment
        TestSupport.idleUntil(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(square, "paymentRequest"), "pendingUrl") != null);
        JsonObject pending = server.find("paymentTransactions", "driver", "D-1004");
        assertEquals(1.0, pending.get("amount").getAsDouble(), 0);

        ShadowActivity.IntentForResult charge = shadowOf(square).getNextStartedActivityForResult();
        assertEquals(100, charge.intent.getIntExtra("com.squareup.pos.TOTAL_AMOUNT", 0));
        shadowOf(square).receiveResult(charge.intent, Activity.RESULT_CANCELED, new Intent());
        TestSupport.idleUntil(() -> "CANCELLED".equals(pending.get("status").getAsString()));
    }
}
