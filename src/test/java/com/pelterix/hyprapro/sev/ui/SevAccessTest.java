/*
 * Tests the gates in front of the SEV screens. Choosing Sales recording from home's drawer without
 * a licence shows a dialog and starts nothing. On the PIN screen a wrong PIN clears the field and
 * keeps the screen open, while the right PIN finishes it and opens SevOptionsActivity. That
 * dashboard asks for the PIN again, for a result, after three idle minutes.
 */
package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.views.PinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The licence check of "Sales recording" and D1, the SEV PIN and its 3-minute session. */
@RunWith(RobolectricTestRunner.class)
public class SevAccessTest extends SevTestBase {

    @Test
    public void salesRecordingShowsNoLicence() {
        // Calls the drawer's listener directly with the menu item instead of tapping the drawer.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_sev));
        // Idles the main looper so the dialog posted by the selection is shown before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(TestSupport.findText(dialog.getWindow().getDecorView(), home.getString(R.string.title_dlg_sev_no_license)));
        // A null intent means selecting the item started no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aWrongPinOnceThenTheRightOneOpensTheDashboard() {
        SevPinActivity pin = enterPin("1357");
        PinView field = pin.findViewById(R.id.pin);
        // The wrong PIN is refused by emptying the field while the screen stays open.
        assertEquals("", field.getText().toString());
        assertFalse(pin.isFinishing());

        // Setting the text alone triggers the check, which finishes the screen synchronously, with
        // no looper idle needed.
        field.setText("2468");
        assertTrue(pin.isFinishing());
        SevOptionsActivity dashboard = next(pin);

        // three minutes without a touch bring the PIN screen back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        // The 180th second makes the inactivity timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent again = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(SevPinActivity.class.getName(), again.getComponent().getClassName());
        // The PIN screen is started for a result, and the for-result extra tells it so.
        assertTrue(again.getBooleanExtra("for-result", false));
    }
}
