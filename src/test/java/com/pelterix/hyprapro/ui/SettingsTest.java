package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.conditions.CustomerRelationshipDialog;
import app.conditions.LanguageSelectorDialog;
import app.conditions.PaymentSelectorDialog;
import app.conditions.ProConditionsDialog;
import app.core.LoginPrefs;

import com.google.android.material.navigation.NavigationView;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Each row of the drawer's settings opens its dialog or screen; the orientation switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends RoadmapTestBase {

    @Test
    public void eachRowOpensItsDialogOrScreen() {
        // The selection shows up as a started intent on the shadow, and the next statement
        // consumes it to build the settings screen, so the two calls must stay in this order.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_setting));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The list is laid out first because row() finds each row by its rendered title text.
        RecyclerView rows = TestSupport.laidOut((RecyclerView) settings.findViewById(R.id.recycler_view));
        // driver1 is not limited: conditions, languages and ringtones are offered too
        assertEquals(6, rows.getAdapter().getItemCount());

        assertDialog(settings, row(rows, R.string.settings_payments), PaymentSelectorDialog.class);
        row(rows, R.string.settings_printer).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each screen-opening
        // row is checked right after its own click.
        assertEquals(PrinterSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertDialog(settings, row(rows, R.string.settings_conditions), ProConditionsDialog.class);
        row(rows, R.string.settings_spoken_languages).performClick();
        // The language selector is a plain Dialog rather than a fragment, so it is checked through
        // ShadowDialog and dismissed directly instead of through assertDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LanguageSelectorDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        row(rows, R.string.settings_ringtones).performClick();
        assertEquals(RingtoneTypesActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertDialog(settings, row(rows, R.string.settings_customer_relationship), CustomerRelationshipDialog.class);

        SwitchCompat orientation = settings.findViewById(R.id.switch_orientation);
        // The current value is read first so the test holds whichever way the preference starts.
        boolean portrait = LoginPrefs.getInstance(settings).isPorEnabled();
        orientation.setChecked(!portrait);
        assertEquals(!portrait, LoginPrefs.getInstance(settings).isPorEnabled());
        // If the preference was true, the switch is set to false, the preference reads false and
        // PORTRAIT is expected; starting from false, REVERSE_PORTRAIT is expected.
        assertEquals(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                settings.getRequestedOrientation());
    }

    private static View row(RecyclerView rows, int title) {
        // Returns the parent of the title view, which is the view that takes the click for that
        // row.
        return (View) TestSupport.findText(rows, rows.getContext().getString(title)).getParent();
    }

    private static void assertDialog(SettingsActivity settings, View row, Class<? extends DialogFragment> type) {
        row.performClick();
        // Committing pending transactions makes the new dialog fragment appear in getFragments
        // before the loop scans it.
        settings.getSupportFragmentManager().executePendingTransactions();
        // what it shows has come from the server
        TestSupport.idleUntil(TestSupport::answered);
        // The first fragment of the requested type is dismissed and the dismissal committed, so
        // the next row starts with no dialog open.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
                settings.getSupportFragmentManager().executePendingTransactions();
                return;
            }
        }
        // Reached when no fragment of the type is present after the server has answered.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
