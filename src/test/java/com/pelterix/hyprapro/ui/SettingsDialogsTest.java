/*
 * Opens the settings screen from the drawer before each test and drives its dialogs: payments,
 * conditions, spoken languages and customer relationship. tap climbs from a title's text to its
 * RecyclerView row, open waits for a showing dialog that holds the expected text, and recreated
 * rebuilds the activity through its controller and finds the dialog again by its "dialog" tag.
 * Asserts check both the last logged server call and the driver record, which is fetched once from
 * the server state and read again after the calls.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.conditions.PaymentSelectorDialog;
import app.conditions.ProConditionsDialog;
import app.db.PaymentTypeDao;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings dialogs, each loaded from the stand-in and saved to it; closed before its answer; recreated. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest extends RoadmapTestBase {

    /**
     * The controller is kept so that recreated can rebuild the same activity.
     */
    ActivityController<SettingsActivity> controller;
    SettingsActivity settings;
    JsonObject driver;

    @Before
    public void openTheSettings() {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_setting));
        controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        settings = controller.get();
        // The driver record is held by reference, so later asserts see what the server wrote into
        // it.
        driver = server.find("drivers", "user", "driver1");
    }

    /** Taps the setting of that title. */
    void tap(int title) {
        View row = TestSupport.findText(TestSupport.laidOut(settings.<RecyclerView>findViewById(R.id.recycler_view)), settings.getString(title));
        // Climbs until the parent is the RecyclerView, so the click lands on the row itself
        // however deeply its text is nested.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Taps the setting of that title; returns the dialog fragment's view once the stand-in answered. */
    View open(int title, String loaded) {
        tap(title);
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda hand the found view back.
        View[] root = new View[1];

        TestSupport.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Each dialog's recycler view, if it has one, is laid out on every pass so its
                // rows are bound and the loaded text can be found.
                View list = TestSupport.laidOut(dialog.getWindow().getDecorView()).findViewById(R.id.recycler_view);
                if (list != null) {
                    TestSupport.laidOut(list);
                }
                // Only a showing dialog that holds the loaded text counts; when more than one
                // matches, the last one in the pass is kept.
                if (dialog.isShowing() && TestSupport.findText(dialog.getWindow().getDecorView(), loaded) != null) {
                    root[0] = dialog.getWindow().getDecorView();
                }
            }
            return root[0] != null;
        });
        return root[0];
    }

    /** Recreates the screen, as a rotation does; returns the dialog it shows again once that has loaded. */
    DialogFragment recreated(String loaded) {
        // Recreating destroys and rebuilds the activity, so settings must point to the new
        // instance.
        settings = controller.recreate().get();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog");
        // Waits until the restored dialog has loaded its text again.
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(dialog.getDialog().getWindow().getDecorView()), loaded) != null);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void thePaymentAndConditionDialogsAreShownAgainWhenTheScreenIsRecreated() {
        open(R.string.settings_payments, "Voucher");
        // The restored fragment is the dialog's own class, not just any dialog fragment.
        assertTrue(recreated("Voucher") instanceof PaymentSelectorDialog);
        open(R.string.settings_conditions, "Accepts pets");
        assertTrue(recreated("Accepts pets") instanceof ProConditionsDialog);
    }

    @Test
    public void thePaymentAndConditionDialogsClosedBeforeTheServerAnswersLetTheAnswerArrive() {
        // Cancel while the ticked payments are sent: the list the server then holds is stored all the same
        View payments = open(R.string.settings_payments, "Voucher");
        // Credit card is ticked by clicking its text row.
        TestSupport.findText(payments, "Credit card").performClick();
        payments.findViewById(R.id.btn_submit).performClick();
        // Cancel follows Submit before the looper runs, so the dialog closes while SetPayments is
        // still pending.
        payments.findViewById(R.id.btn_cancel).performClick();
        // the dialog is gone before the answer is let in
        settings.getSupportFragmentManager().executePendingTransactions();
        // The wait needs the server to have logged SetPayments and the answer to have been
        // handled.
        TestSupport.idleUntil(() -> server.last("SetPayments") != null && TestSupport.answered());
        // Even after the dialog closed, the local payment types include code CARD.
        assertTrue(PaymentTypeDao.getAllPaymentTypes(settings).stream().anyMatch(kind -> "CARD".equals(kind.code)));

        // Close while the conditions load, with the server out of reach
        server.stop();
        // With the server stopped, the conditions dialog is opened without waiting for any load.
        tap(R.string.settings_conditions);
        settings.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog")).requireView().findViewById(R.id.btn_close).performClick();
        // Executing the pending transaction removes the dialog fragment before the failed load
        // answers.
        settings.getSupportFragmentManager().executePendingTransactions();
        TestSupport.idleUntil(TestSupport::answered);
        // No dialog fragment remains once the failure has been answered.
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void spokenLanguagesAreSaved() {
        View dialog = open(R.string.settings_spoken_languages, "Spanish");
        // French starts out ticked.
        assertTrue(((CheckBox) TestSupport.findText(dialog, "French")).isChecked());
        ((CheckBox) TestSupport.findText(dialog, "Spanish")).setChecked(true);
        ((CheckBox) TestSupport.findText(dialog, "English")).setChecked(false);
        dialog.findViewById(R.id.btn_save).performClick();

        TestSupport.idleUntil(() -> server.last("SetSpokenLanguages") != null && TestSupport.answered());
        // French stays, Spanish is added and English removed, giving fr,es in field b and the same
        // list as an array on the driver.
        assertEquals("fr,es", server.last("SetSpokenLanguages").get("b"));
        assertEquals("[\"fr\",\"es\"]", driver.get("spokenLanguages").toString());
    }

    @Test
    public void paymentKindsAreSaved() {
        View dialog = open(R.string.settings_payments, "Voucher");
        // Cash starts out checked.
        assertTrue(((CheckedTextView) TestSupport.findText(dialog, "Cash")).isChecked());
        TestSupport.findText(dialog, "Credit card").performClick();
        dialog.findViewById(R.id.btn_submit).performClick();

        TestSupport.idleUntil(() -> server.last("SetPayments") != null && TestSupport.answered());
        assertTrue(driver.get("payments").toString().contains("CARD"));
    }

    @Test
    public void aConditionIsTurnedOn() {
        View dialog = open(R.string.settings_conditions, "Accepts pets");
        View row = (View) TestSupport.findText(dialog, "Accepts pets").getParent();
        CompoundButton toggle = row.findViewById(R.id.switch1);
        // Accepts pets starts off, and one click turns it on.
        assertFalse(toggle.isChecked());
        toggle.performClick();

        TestSupport.idleUntil(() -> server.last("SetDriverCondition") != null && TestSupport.answered());
        assertEquals("1", server.last("SetDriverCondition").get("b"));
        // Field b is 1, and the driver's conditionsOn list becomes [2,1].
        assertEquals("[2,1]", driver.get("conditionsOn").toString());
    }

    @Test
    public void theCustomerRelationshipIsSaved() {
        View dialog = open(R.string.settings_customer_relationship, "Alex Martin");
        ((TextView) dialog.findViewById(R.id.txt_name)).setText("Alex");
        ((TextView) dialog.findViewById(R.id.txt_show_phone)).setText(settings.getString(R.string.yes));
        dialog.findViewById(R.id.btn_save).performClick();

        // The save goes out as the scri call; the yes text is stored as showPhone true.
        TestSupport.idleUntil(() -> server.last("scri") != null && TestSupport.answered());
        assertEquals("Alex", driver.getAsJsonObject("relationship").get("name").getAsString());
        assertTrue(driver.getAsJsonObject("relationship").get("showPhone").getAsBoolean());
    }

    @Test
    public void aSaveThatCannotReachTheServerKeepsWhatWasTyped() {
        View dialog = open(R.string.settings_customer_relationship, "Alex Martin");
        ((TextView) dialog.findViewById(R.id.txt_name)).setText("Alex");
        server.stop();
        // With the server stopped, the save cannot reach it.
        dialog.findViewById(R.id.btn_save).performClick();

        // The content panel showing again marks the failed save; the typed name stays, and
        // show-phone still reads no.
        TestSupport.idleUntil(() -> dialog.findViewById(R.id.pnl_content).getVisibility() == View.VISIBLE);
        assertEquals("Alex", ((TextView) dialog.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(settings.getString(R.string.no), ((TextView) dialog.findViewById(R.id.txt_show_phone)).getText().toString());
    }
}
