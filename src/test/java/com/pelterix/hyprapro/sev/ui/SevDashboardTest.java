package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.LoginPrefs;
import app.database.OfflineHistoryDao;
import app.db.MandataireDao;

/** The dashboard's settings sheet: its change of PIN, default email and mode. */
@RunWith(RobolectricTestRunner.class)
public class SevDashboardTest extends SevTestBase {

    /** Taps a button of the settings sheet that the dashboard's settings button shows. */
    private void chooseSetting(SevOptionsActivity dashboard, int button) {
        // The sheet is added as a fragment, and its transaction only runs when the looper is
        // idled.
        dashboard.findViewById(R.id.btn_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by its tag BottomSheet; the button is then looked up in the sheet's
        // dialog, not in the activity.
        DialogFragment sheet = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("BottomSheet");
        sheet.getDialog().findViewById(button).performClick();
        // Idles again so whatever the tapped button starts has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNewPinFromTheSettingsOpensTheSession() {
        SevOptionsActivity dashboard = openDashboard();
        chooseSetting(dashboard, R.id.btn_change_pin);
        // next hands back the activity the dashboard started, here expected to be the change-PIN
        // screen.
        SevChangePinActivity change = next(dashboard);

        // a short new PIN and a confirmation that differs are refused before any request
        ((TextView) change.findViewById(R.id.txt_current_pin)).setText("2468");
        ((TextView) change.findViewById(R.id.txt_new_pin)).setText("135");
        ((TextView) change.findViewById(R.id.txt_confirm_new_pin)).setText("1357");
        // The new PIN is three digits and the confirmation differs from it, so both fields show an
        // error.
        change.findViewById(R.id.btn_save).performClick();
        assertNotNull(((TextInputLayout) change.findViewById(R.id.til_new_pin)).getError());
        assertNotNull(((TextInputLayout) change.findViewById(R.id.til_confirm_new_pin)).getError());
        // A null last request proves the check stopped the change before anything was sent.
        assertNull(server.last("ChangePin"));

        ((TextView) change.findViewById(R.id.txt_new_pin)).setText("1357");
        // Now that the new PIN and its confirmation match, the change goes to the server; the
        // screen finishes once the reply is handled.
        change.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(change::isFinishing);
        // The new PIN is held both on the server and in the saved login response.
        assertEquals("1357", server.find("drivers", "user", "sev1").get("sevPin").getAsString());
        assertEquals("1357", LoginPrefs.getInstance(change).getLoginResponse().options.serial);

        // The old PIN no longer opens the session; the new one does, and it starts the dashboard.
        assertFalse(enterPin("2468").isFinishing());
        SevPinActivity pin = enterPin("1357");
        assertTrue(pin.isFinishing());
        assertEquals(SevOptionsActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSyncButtonSendsWithoutEndingTheSession() throws Exception {
        // Enrols the device for ARQ and mandataire M-1003 first, so the sync has data to send.
        enrol("ARQ", "M-1003");
        SevOptionsActivity dashboard = openDashboard();
        dashboard.findViewById(R.id.btn_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the sync dialog showing is no failure: the session stays and no failed sync is kept
        assertNotNull(LoginPrefs.getInstance(dashboard).getLoginResponse());
        // No activity was started, so the session was not ended by the sync.
        assertNull(shadowOf(dashboard).peekNextStartedActivity());
        // No unsynced history row was left behind, so no failed sync was recorded.
        assertTrue(OfflineHistoryDao.getUnsyncedHistory(10, dashboard).isEmpty());
    }

    @Test
    public void aWrongCurrentPinIsRefusedByTheServer() {
        SevOptionsActivity dashboard = openDashboard();
        chooseSetting(dashboard, R.id.btn_change_pin);
        SevChangePinActivity change = next(dashboard);
        ((TextView) change.findViewById(R.id.txt_current_pin)).setText("1111");
        ((TextView) change.findViewById(R.id.txt_new_pin)).setText("1357");
        ((TextView) change.findViewById(R.id.txt_confirm_new_pin)).setText("1357");
        change.findViewById(R.id.btn_save).performClick();
        // Waits for the request to be sent and its reply handled, so the unchanged values below
        // are final.
        TestSupport.idleUntil(() -> server.last("ChangePin") != null && TestSupport.answered());

        // The server refused the wrong current PIN, and the PIN stays the same on the server and
        // in the session.
        assertEquals("2468", server.find("drivers", "user", "sev1").get("sevPin").getAsString());
        assertEquals("2468", LoginPrefs.getInstance(change).getLoginResponse().options.serial);
    }

    @Test
    public void theDefaultEmailIsSavedOnTheServerAndInTheSession() {
        SevOptionsActivity dashboard = openDashboard();
        chooseSetting(dashboard, R.id.btn_default_email);
        DialogFragment email = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("EmailDlg");

        // an address that is none leaves the dialog open and sends nothing
        ((TextView) email.getDialog().findViewById(R.id.email_input)).setText("nora.belanger");
        email.getDialog().findViewById(R.id.ok_button).performClick();
        // The dialog stays open and, as the next line shows, nothing was sent.
        assertTrue(email.getDialog().isShowing());
        assertNull(server.last("DefaultEmail"));

        ((TextView) email.getDialog().findViewById(R.id.email_input)).setText("nora@taxibelanger.example");
        email.getDialog().findViewById(R.id.ok_button).performClick();
        // The session is updated after the server's reply, so the test waits for it before
        // checking the server's copy.
        TestSupport.idleUntil(() -> "nora@taxibelanger.example".equals(LoginPrefs.getInstance(dashboard).getLoginResponse().options.locale));
        assertEquals("nora@taxibelanger.example", server.find("drivers", "user", "sev1").get("sevEmail").getAsString());
    }

    @Test
    public void theDefaultEmailDialogIsShownAgainWhenTheDashboardIsRecreated() {
        // Builds the dashboard from the intent the PIN screen started, through a controller so it
        // can be recreated later.
        ActivityController<SevOptionsActivity> controller = Robolectric.buildActivity(SevOptionsActivity.class,
                shadowOf(enterPin("2468")).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        chooseSetting(controller.get(), R.id.btn_default_email);

        // recreate destroys and rebuilds the activity; the email dialog fragment comes back
        // through the FragmentManager.
        SevOptionsActivity dashboard = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment email = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("EmailDlg");
        assertTrue(email.getDialog().isShowing());
        // After recreation the input still holds the address, and the hint is set again on the
        // layout.
        assertEquals("nora.belanger@example.com", ((TextView) email.getDialog().findViewById(R.id.email_input)).getText().toString());
        assertEquals(dashboard.getString(R.string.default_email_hint),
                ((TextInputLayout) email.getDialog().findViewById(R.id.email_input_layout)).getHint().toString());
    }

    @Test
    public void theTrainingModeIsKeptAndShown() {
        SevOptionsActivity dashboard = openDashboard();
        chooseSetting(dashboard, R.id.btn_mode);
        // The second option stores type FOR and shows the training label; choosing the first
        // option then stores OPE and hides the label.
        pick(dashboard, 1);
        assertEquals("FOR", MandataireDao.getMandataire(dashboard).type);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.lbl_training).getVisibility());

        chooseSetting(dashboard, R.id.btn_mode);
        pick(dashboard, 0);
        assertEquals("OPE", MandataireDao.getMandataire(dashboard).type);
        assertEquals(View.GONE, dashboard.findViewById(R.id.lbl_training).getVisibility());
    }
}
