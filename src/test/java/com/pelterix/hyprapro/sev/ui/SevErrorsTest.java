/*
 * Drives the home screen reached after login through the transaction-errors flow, from its prompt
 * to SevTransactionErrorsActivity, where both listed errors are checked and then dismissed
 * together. The test ends by checking the local store, the sync queue and the empty-list label.
 */
package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelterix.common.types.Passenger;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.database.ToSyncDao;
import app.db.TransactionErrorStore;

/** After the login, the prompt about the transaction errors, their list and their dismissal. */
@RunWith(RobolectricTestRunner.class)
public class SevErrorsTest extends SevTestBase {

    @Test
    public void theErrorsOfTheLoginAreListedAndDismissed() {
        // the roadmap that the home opens asks whether to see them
        AlertDialog prompt = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The prompt is matched by its message text, so this fails if the home shows another
        // dialog under the "dialog" tag.
        assertNotNull(TestSupport.findText(prompt.getWindow().getDecorView(), home.getString(R.string.msg_sev_you_have_trx_errors)));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, so the errors activity is started before next(home)
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        SevTransactionErrorsActivity errors = next(home);

        // laidOut forces a layout pass so the RecyclerView has bound its rows before findText
        // searches them.
        View list = TestSupport.laidOut(errors.findViewById(R.id.recycler_view));
        assertNotNull(TestSupport.findText(list, "Signature does not match the certificate"));
        assertNotNull(TestSupport.findText(list, "Transaction date out of range"));

        errors.findViewById(R.id.btn_dismiss_all).performClick();
        // Dismiss-all first asks for confirmation; the latest dialog is that confirmation and
        // btn_yes accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the dismissal is queued for the server's next sync and the rows are gone
        assertEquals(0, TransactionErrorStore.count(errors));
        // The assertions read the last entry, the one the dismissal is expected to have queued.
        ArrayList<Passenger> queued = ToSyncDao.getToSyncList(10, errors);
        assertEquals("SevTrxErrDismiss", queued.get(queued.size() - 1).getName());
        // The code joins two ids with a semicolon, one per listed error.
        assertEquals("E-1;E-2", queued.get(queued.size() - 1).getCode());
        assertEquals(View.VISIBLE, errors.findViewById(R.id.lbl_empty).getVisibility());
    }
}
