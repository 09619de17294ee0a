package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.ui.PaymentActivity;
import com.pelterix.hyprapro.ui.PaymentStatusActivity;
import com.pelterix.hyprapro.ui.SquarePaymentActivity;
import com.squareup.sdk.pos.PosClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.config.IdRes;

/**
 * The card payment of the drawer; the Square payment screen and the pay server; a payment's status
 * asking for its receipt's template, asked again once recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class SevPaymentTest extends SevTestBase {

    @Test
    public void aPaymentFromTheDrawerThatSquareDoesNotTakeShowsSo() {
        // The payment item must be visible in the drawer before it is selected.
        assertTrue(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_payment).isVisible());
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_payment));
        PaymentActivity payment = next(home);

        ((TextView) payment.findViewById(R.id.txt_amount)).setText("2500");
        payment.findViewById(R.id.btn_proceed).performClick();
        // The charge goes out as an activity started for result, and its intent is the one the
        // Square result is delivered against.
        ShadowActivity.IntentForResult charge = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(PosClient.ACTION_CHARGE, charge.intent.getAction());
        // The amount extra carries the typed value unchanged: "2500" becomes 2500.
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
        // "115" is charged as 115, with no rounding of the last digit.
        assertEquals(115, charge.intent.getIntExtra("com.squareup.pos.TOTAL_AMOUNT", 0));
    }

    @Test
    public void theReceiptTemplateChoiceIsShownAgainWhenThePaymentStatusIsRecreated() throws Exception {
        // This test starts by enrolling the agency and device, like the receipt tests.
        enrol("ARQ", "M-1003");
        // the driver's approved payment, and a fare template that receipts of payments may take, loaded at a new login
        server.find("paymentTransactions", "uid", "P-9001").addProperty("driver", "D-1004");
        server.state().getAsJsonObject("sevReferenceData").getAsJsonArray("g").get(0).getAsJsonObject().addProperty("i", 1);
        TestSupport.logIn("sev1", "pass9012");
        // The login's requests finish before the status screen is launched.
        TestSupport.idleUntil(TestSupport::answered);
        // the home is on screen, as the process's lifecycle would report it
        MyApplication.inForeground = true;
        PaymentStatusActivity.launchPaymentStatus("P-9001", "ARQ", home);
        ActivityController<PaymentStatusActivity> controller = Robolectric.buildActivity(PaymentStatusActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // The status label fills only once the payment's status has been fetched, so the print
        // button is used after that.
        TestSupport.idleUntil(() -> ((TextView) controller.get().findViewById(R.id.lbl_payment_status)).getText().length() > 0);
        // a receipt printed without the customer's copy asks for its template
        controller.get().findViewById(R.id.btn_print).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After recreation the template dialog must be restored by the fragment manager under the
        // same "dialog" tag.
        PaymentStatusActivity status = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment templates = (DialogFragment) status.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(templates.getDialog().isShowing());
        // laidOut binds the template list so its "Taxi fare" row can be found.
        assertNotNull(TestSupport.findText(TestSupport.laidOut(templates.requireView()), "Taxi fare"));
        // the recreated dialog has no callback: cancel only closes it
        templates.requireView().findViewById(IdRes.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isAdded turns false once cancel has removed the fragment.
        assertFalse(templates.isAdded());
    }

    @Test
    public void theSquareScreenRegistersThePaymentAndCancelsItWhenSquareDoesNotTakeIt() {
        SquarePaymentActivity square = Robolectric.buildActivity(SquarePaymentActivity.class, new Intent()).setup().get();
        square.findViewById(R.id.button).performClick();
        // the pay server's reply names the pending payment
        TestSupport.idleUntil(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(square, "paymentRequest"), "pendingUrl") != null);
        JsonObject pending = server.find("paymentTransactions", "driver", "D-1004");
        // The record the pay server created holds 1.0 as its amount.
        assertEquals(1.0, pending.get("amount").getAsDouble(), 0);

        ShadowActivity.IntentForResult charge = shadowOf(square).getNextStartedActivityForResult();
        // 1.0 in dollars is sent to Square as 100 cents.
        assertEquals(100, charge.intent.getIntExtra("com.squareup.pos.TOTAL_AMOUNT", 0));
        shadowOf(square).receiveResult(charge.intent, Activity.RESULT_CANCELED, new Intent());
        // The test keeps reading the status of the record found above until the cancel reaches the
        // pay server.
        TestSupport.idleUntil(() -> "CANCELLED".equals(pending.get("status").getAsString()));
    }
}
