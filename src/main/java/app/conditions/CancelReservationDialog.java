/*
 * Lets the user pick a cancellation reason for a voyage and sends the cancel request to the
 * server. onCreate reads the stored session, wires the two buttons and fills the list from
 * CancelReasonDao, keeping only reasons whose time window admits the voyage's start date. The
 * cancel button re-checks the chosen reason. sendCancelRequest then swaps the content for the
 * progress view and posts the trip status through OrderService. handleStatusResponse and the error
 * listener both restore the content afterwards. The reply's status picks the outcome: logging out,
 * passing the returned services to the ReservationChangeListener, deleting the local reservation
 * and finishing the activity, or showing the server's message.
 */
package app.conditions;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.AppSettings;
import app.core.MessageDisplay;
import app.core.OrderService;
import app.core.LoginPrefs;
import app.database.CancelReasonDao;
import app.database.ReservationDao;

import com.pelterix.common.types.ServiceInfo;
import com.pelterix.common.types.ServiceList2;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.TimeWindow;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

import com.android.volley.Response;

/*
* This page allows the user to pick a reason for cancelling their voyage
* */
public class CancelReservationDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Found in onCreate; showProgress and showContent toggle these two so that only one of them is
     * visible at a time.
     */
    View contentView;
    View progressView;
    /**
     * Taken from session.host in onCreate and sent as the user id of the cancel request.
     */
    String userId;
    Activity activity = null;
    ReservationChangeListener listener = null;

    /**
     * Supplies the reservation id sent to the server, and the start date and sequence used to
     * filter reasons.
     */
    Voyage voyage;

    public CancelReservationDialog(Activity activity, Voyage voyage, ReservationChangeListener listener) {
        super(activity, R.style.AppDialog_Alert);
        // Window attributes exist from construction, so the slide-in animation can be set before
        // the dialog is first shown.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationShowFromBottom;
        this.activity = activity;
        this.voyage = voyage;
        this.listener = listener;
    }

    private void showContent() {
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the reply status to an action. The finally block restores the content view for every
     * status, even when a branch throws, so the spinner does not stay up after a reply.
     */
    private void handleStatusResponse(String tripCode, Context context, ServiceList2 reply) {
        try {
            switch (reply.status) {
                // Status -20 is handled like a missing session: the user is sent back to login.
                case -20:
                    MyApplication.logoutToLogin(activity, "invalid_session");
                    break;
                // Status 4 closes the dialog and hands the returned services to the listener.
                // total == 1 is passed as atCompanyLevel, and a null complete flag counts as
                // false. An empty or null service list shows a generic error instead.
                case 4: {
                    dismiss();
                    if (reply.services != null && reply.services.size() > 0) {
                        boolean completed = false;
                        if (reply.complete != null) {
                            completed = reply.complete;
                        }
                        listener.onReservationCancelled(reply.services, tripCode, reply.total == 1, completed);
                    } else {
                        showError(context.getResources().getString(R.string.generic_error));
                    }
                }
                break;
                // Status 1 removes the reservation locally and finishes the host activity,
                // reporting RESULT_OK to whatever started it.
                case 1:
                    ReservationDao.deleteReservation(activity, voyage.reservationUid);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    break;
                // Status 2 shows the server's own message in the error label.
                case 2:
                    showError(reply.message);
                    break;
                // Any other status is only logged, and the dialog stays open with its content
                // shown.
                default:
                    Log.e("DriverApp", "CancelReservationDialog.sendSetTripStatus : Status = " + reply.status);
                    break;
            }
        } finally {
            showContent();
        }
    }

    /**
     * Checks the session and the selected reason before sending. If the layout has no list view
     * nothing happens; if the list has no adapter, because no reasons were ever loaded, the dialog
     * closes with a message.
     */
    private void submitCancel() {
        Session session = LoginPrefs.getInstance(getContext()).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(activity, "invalid_session");
            return;
        }
        final ListView list = (ListView) findViewById(R.id.list);
        if (list != null) {
            ReasonAdapter adapter = (ReasonAdapter) list.getAdapter();
            if (adapter == null) {
                dismiss();
                MessageDisplay.showErrorResource(activity, R.string.msg_no_cancel_reasons);
                return;
            }
            TimeWindow selectedReason = adapter.getSelectedReason();
            // Applies the same window check as loadCancelReasons. A null selection, meaning no row
            // was tapped, also fails here.
            boolean valid = selectedReason != null && selectedReason.isWithin(voyage.getStartDate(), voyage.sequence == 1);
            if (!valid) {
                // The list is rebuilt first, which clears the selection, and the error is shown
                // afterwards. loadCancelReasons clears the error label, so the reverse order would
                // wipe the message.
                loadCancelReasons();
                showError(getContext().getResources().getString(R.string.msg_cancel_reason_invalid));
                return;
            }
            sendCancelRequest(userId, voyage.reservationUid, selectedReason.code);
        }
    }

    /**
     * Clears any earlier error, shows the spinner and posts the request. The reply lambda carries
     * tripCode along so the listener learns which reservation changed.
     */
    private void sendCancelRequest(String userId, String tripCode, int reasonCode) {
        clearError();
        final Context context = getContext();
        showProgress();
        // The request gets the application context, while the dialog's own context is captured for
        // string lookups when the reply arrives.
        OrderService.setTripStatus(context.getApplicationContext(), userId, tripCode, reasonCode,
                AppSettings.getInstance(context).getServiceUrl(),
                response -> handleStatusResponse(tripCode, context, response), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a Volley error a toast is shown and the error logged. The finally block
                // brings the content back so the user can try again.
                try {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_operation_failed),
                            Toast.LENGTH_LONG).show();
                    // The error message is appended only when Volley supplied an error object.
                    Log.e("DriverApp",
                            error != null ?
                                    "CancelReservationDialog.sendSetTripStatus - onErrorResponse : " + error.getMessage()
                                    : "CancelReservationDialog.sendSetTripStatus - onErrorResponse");
                } finally {
                    showContent();
                }
            }
        });
    }

    /**
     * Rebuilds the reason list from the local store, each time with a fresh adapter and no row
     * selected.
     */
    private void loadCancelReasons() {
        clearError();

        TimeWindow[] reasons = CancelReasonDao.getCancelReasons(getContext());

        // With no stored reasons only a toast appears, and the list keeps whatever adapter it had.
        // On the first load there is none, which submitCancel treats as having no reasons.
        if (reasons == null || reasons.length == 0) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.msg_no_cancel_reasons), Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<ReasonItem> items = new ArrayList<>();
        for (TimeWindow reason : reasons) {
            // A reason is offered only if isWithin accepts the voyage start date; the second
            // argument is true only when the voyage's sequence is 1.
            if (reason.isWithin(voyage.getStartDate(), voyage.sequence == 1)) {
                ReasonItem item = new ReasonItem();
                item.reason = reason;
                item.selected = false;
                items.add(item);
            }
        }
        final ListView list = (ListView) findViewById(R.id.list);
        final ReasonAdapter adapter = new ReasonAdapter(getContext(), items.toArray(new ReasonItem[]{}));
        list.setAdapter(adapter);
        // A tap clears every item's flag and then sets the tapped one, giving single selection.
        // notifyDataSetChanged redraws the radio buttons from the flags.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReasonItem selectedItem = (ReasonItem) adapter.getItem(position);
                for (int i = 0; i < adapter.getCount(); i++) {
                    ((ReasonItem) adapter.getItem(i)).selected = false;
                }
                if (!selectedItem.selected) {
                    selectedItem.selected = true;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showProgress() {
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_trip:
                submitCancel();
                break;
            case R.id.btn_close:
                // cancel() closes the dialog without contacting the server.
                cancel();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_voyage);
        setTitle(R.string.cancel_reason);

        // Without a stored session the user is logged out and the rest of the setup is skipped.
        final Session session = LoginPrefs.getInstance(getContext()).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(activity, "invalid_session");
            return;
        }

        findViewById(R.id.btn_cancel_trip).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        contentView = findViewById(R.id.pnl_content);
        progressView = findViewById(R.id.view_progress);
        userId = session.host;
        loadCancelReasons();
    }

    /**
     * Called after a status-4 reply. atCompanyLevel is true when the reply's total is exactly 1,
     * and cancellationConfirmed is the reply's complete flag, or false when that flag is null.
     */
    public interface ReservationChangeListener {
        void onReservationCancelled(ArrayList<ServiceInfo> services, String tripCode, boolean atCompanyLevel, boolean cancellationConfirmed);
    }

    /**
     * Pairs a reason with its selection flag. The flag lives here rather than in the ListView, so
     * it survives row recycling.
     */
    private class ReasonItem {
        public TimeWindow reason;
        public boolean selected;
    }

    /**
     * Keeps its own reference to the items array so the selection can be read back from it.
     */
    public class ReasonAdapter extends ArrayAdapter<ReasonItem> {

        private final LayoutInflater inflater;
        private final ReasonItem[] items;

        public ReasonAdapter(Context context, ReasonItem[] reasons) {
            super(context, R.layout.row_single_select, reasons);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = reasons;
        }

        /**
         * Scans every item and returns the last one flagged, or null when none is. The click
         * handler keeps at most one flag set.
         */
        public TimeWindow getSelectedReason() {
            TimeWindow result = null;
            for (ReasonItem reason : items) {
                if (reason.selected) {
                    result = reason.reason;
                }
            }
            return result;
        }

        // Called when rendering the list
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are inflated from row_radio_button. The layout id given to the superclass is
            // never used, because this override builds every row itself.
            ReasonItem item = items[position];
            TimeWindow reason = item.reason;
            // When convertView is not null, we can reuse views - don't have to inflate a new one
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_radio_button, null);
            }

            RadioButton radio = ((RadioButton) convertView.findViewById(R.id.radio));
            // The checked state is set on every bind, including reused views, so a recycled row
            // does not keep a stale check.
            radio.setChecked(item.selected);
            radio.setText(reason.getLabel());

            return convertView;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when an
     * error later appears.
     */
    public void clearError() {
        TextView label = (TextView) findViewById(R.id.lbl_error);
        if (label != null) {
            label.setText("");
            label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Like clearError, this does nothing if the layout has no error label.
     */
    public void showError(String reason) {
        TextView label = (TextView) findViewById(R.id.lbl_error);
        if (label != null) {
            label.setText(reason);
            label.setVisibility(View.VISIBLE);
        }
    }
}
