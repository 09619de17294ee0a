/*
 * Confirmation dialog that sends an order summary for a RoomDetail and its beneficiaries, once the
 * user ticks a certification checkbox. onCreate binds the views and lists the beneficiary names.
 * The save button is enabled only while the checkbox is ticked, and onClick checks the box again
 * before calling submit. submit either stores the order locally as a TaskRecord or sends it
 * through OrderService; in both cases a stored or accepted order dismisses the dialog and calls
 * listener.submit(). While a request is in flight, a progress view replaces the content and save
 * is disabled; restoreForm reverses both when the reply arrives.
 */
package app.conditions;

import com.android.volley.VolleyError;

import com.google.gson.Gson;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;
import app.core.AnimationHelper;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.PrintState;
import app.core.UiUtils;
import app.core.VolleyManager;

import com.pelterix.common.types.BlankResponse;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.LocationFix;
import com.pelterix.common.types.OrderSummary;
import com.pelterix.common.types.RoomDetail;
import com.pelterix.common.types.RouteStop;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.views.Progress;

import java.util.ArrayList;

import app.database.BeneficiaryDao;
import app.database.LocationDao;
import app.database.OfflineActionDb;
import perception.Itinerary;

import com.android.volley.Response;

public class ConfirmSubmissionDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    /**
     * Its code becomes the order currency and the TaskRecord's code, and it selects which
     * beneficiaries getPersons and showPersons load.
     */
    RoomDetail voyage;
    /**
     * Decides what submit puts in the order: 0 sends nothing, 1 sets totals and lines, 2 sets
     * lines only, 3 sets totals only. Any other value leaves both fields as the OrderSummary
     * constructor set them.
     */
    int mode;

    Activity activity;
    Button saveButton;
    CheckBox certifyCheck;
    View contentPanel;
    Progress progress;
    /**
     * Supplies the tracked Voyage that chooses local storage or network, and is told through
     * submit() once an order has been stored or accepted.
     */
    Itinerary listener;

    public ConfirmSubmissionDialog(Activity activity, Itinerary listener, RoomDetail voyage, int mode) {
        super(activity, R.style.AppDialog_Alert_WithTitle);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationGrow;

        this.activity = activity;
        this.voyage = voyage;
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * Dismisses first and then notifies the listener. Both the local-storage path and a status 1
     * network reply end here.
     */
    private void closeAndNotify() {
        this.dismiss();
        listener.submit();
    }

    /**
     * Undoes the busy state that submit entered. Save is re-enabled only if the checkbox is still
     * ticked, which is the same rule the checkbox listener applies.
     */
    private void restoreForm() {
        setTitle(R.string.dialog_send_infoPerception);
        AnimationHelper.crossFadeInvisible(progress, contentPanel, AppConfig.getShortAnimTime(this.getContext()));
        saveButton.setEnabled(certifyCheck.isChecked());
    }

    /**
     * Builds the OrderSummary for the current mode. When the tracked voyage has kind 1 and
     * HTService can run, the order is stored locally and nothing goes to the network. Otherwise it
     * is sent through OrderService.
     */
    private void submit() {
        // A missing session leads to login before the try block, so no view has changed yet and
        // the finally block does not run.
        Session prefs = LoginPrefs.getInstance(activity).getLoginResponse();
        if (prefs == null) {
            MyApplication.logoutToLogin(activity, "invalid_session");
            return;
        }

        // Becomes true only after the network request has been queued. The finally block reads it
        // to decide whether to restore the form right away.
        boolean pending = false;
        try {
            // Every branch below starts from this busy state: empty title and the progress view
            // showing.
            setTitle("");
            AnimationHelper.crossFadeInvisible(contentPanel, progress, AppConfig.getShortAnimTime(this.getContext()));

            OrderSummary order = new OrderSummary();
            AppSettings settings = AppSettings.getInstance(activity);
            String serviceUrl = settings.getServiceUrl();
            order.reference = prefs.host;
            order.currency = voyage.code;
            switch (mode){
                case 0:
                    // nothing is sent for this mode
                    return;
                case 1:
                    order.totals = new OrderSummary.Totals(voyage);
                    order.lines = new ArrayList<OrderSummary.OrderLine>();
                    // Only stops with sequence 1 become order lines, so stops with sequences 1, 0,
                    // 1 give two lines. getPersons reloads from BeneficiaryDao on each call.
                    for (RouteStop ps : this.getPersons()) {
                        if (ps.sequence == 1) {
                            order.lines.add(new OrderSummary.OrderLine(ps));
                        }
                    }
                    break;
                case 2:
                    order.totals = null;
                    order.lines = new ArrayList<OrderSummary.OrderLine>();
                    for (RouteStop ps : this.getPersons()) {
                        if (ps.sequence == 1) {
                            order.lines.add(new OrderSummary.OrderLine(ps));
                        }
                    }
                    break;
                case 3:
                    order.totals = new OrderSummary.Totals(voyage);
                    order.lines = null;
                    break;
            }

            Voyage trackedVoyage = listener.getReservationInfo();
            boolean mobileApp = trackedVoyage.isStmMode();
            // Takes the local path only when the tracked voyage's terminal is 1 and
            // HTService.canRun agrees for the current stm mode. Otherwise the order goes to the
            // network.
            if (trackedVoyage.details.terminal == 1 && HTService.canRun(mobileApp, activity)) {
                TaskRecord record = TaskRecord.create(prefs.path,
                        null, "E", -10, voyage.code, null, false);
                // Uses a fix only if it is recent relative to the record's creation time within
                // windowMinutes. On null, record.location keeps the value it was created with.
                Location location = UiUtils.recentLocation(record.getCreatedAt(), trackedVoyage.details.seatNumber);
                if (location != null) {
                    record.location = new LocationFix(location);
                }
                // The stored payload is the same OrderSummary, serialized by Gson, that the
                // network path would send.
                record.data = new Gson().toJson(order);
                // In stm mode the record is written through LocationDao, together with the current
                // vignette and print status. Otherwise it is written to OfflineActionDb.
                if (mobileApp) {
                    String tms = AppSettings.getInstance(activity).getCurrentVignette(activity);
                    LocationDao.insertLocation(prefs.host, location, tms, PrintState.status, record, activity);
                } else {
                    OfflineActionDb.insertAction(record, activity);
                }
                closeAndNotify();
                return;
            }

            OrderService.sendInfoPerception(activity.getApplicationContext(), order, serviceUrl, new Response.Listener<BlankResponse>() {
                @Override
                public void onResponse(BlankResponse reponse) {
                    // Each reply first restores the form. Status 0 shows a generic error toast,
                    // -20 logs out, and 1 dismisses and notifies. Any other status leaves the
                    // restored form open so the user can retry.
                    restoreForm();
                    switch (reponse.status) {
                        case 0:
                            Toast.makeText(activity, activity.getResources().getString(R.string.internal_error), Toast.LENGTH_LONG).show();
                            break;

                        case -20:
                            MyApplication.logoutToLogin(activity, "invalid_session");
                            break;

                        case 1:
                            closeAndNotify();
                            break;
                        default:
                            break;
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport failure restores the form and shows Volley's message in the
                    // error label, not in a toast.
                    restoreForm();
                    showError(VolleyManager.errorMessage(error, activity));
                }
            });
            // Runs only after the request is queued, so a second tap cannot send another order
            // while one is pending; restoreForm re-enables the button.
            saveButton.setEnabled(false);
            pending = true;
        } finally {
            // Runs on every exit from the try, including the mode 0 return and the queued-path
            // return. Title and content panel are restored in each case, except while a network
            // send is pending; its callbacks restore them then.
            if (!pending) {
                setTitle(R.string.dialog_send_infoPerception);
                AnimationHelper.crossFadeInvisible(progress, contentPanel, AppConfig.getShortAnimTime(this.getContext()));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel dismisses without notifying the listener. Save clears any earlier error and
        // submits only if certification passes.
        switch (view.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.btn_save:
                this.clearError();
                if (this.validateCertified()) {
                    this.submit();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_info_perception_voyage_confirm_submission);
        setTitle(R.string.dialog_send_infoPerception);

        this.saveButton = findViewById(R.id.btn_save);
        this.saveButton.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        this.contentPanel = findViewById(R.id.pnl_content);
        this.progress = findViewById(R.id.progress_view);
        certifyCheck = findViewById(R.id.chk);
        // Ticking the box clears the error that validateCertified may have shown, and the save
        // button follows the checkbox state either way.
        certifyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                if (selected) {
                    clearError();
                }
                saveButton.setEnabled(selected);
            }
        });
        showPersons();
    }

    /**
     * The label is null-checked, so the method does nothing if the layout has no such view.
     */
    protected void clearError() {
        final TextView errorLabel = findViewById(R.id.lbl_error);
        if (errorLabel != null) {
            errorLabel.setText("");
            errorLabel.setVisibility(View.GONE);
        }
    }

    public ArrayList<RouteStop> getPersons() {
        // No cache is kept; each call reads the beneficiaries for the room code again.
        return BeneficiaryDao.loadBeneficiaries(voyage.code,getContext());
    }

    /**
     * Names are listed only when there are two or more. For A and B the text is "<b><p> 1 -
     * A</p><p> 2 - B</p></b>", rendered through Html.fromHtml. With zero or one name, or when the
     * lookup throws, the label keeps its layout visibility.
     */
    protected void showPersons() {
        try {
            ArrayList<String> names = BeneficiaryDao.loadNames(voyage.code, getContext());
            if (names.size() > 1) {
                TextView target = this.findViewById(R.id.lbl_persons);
                String value = "<b>";
                for (int i = 0; i < names.size(); i++) {
                    value += "<p> " + (i + 1) + " - " + names.get(i) + "</p>";
                }
                value += "</b>";
                target.setText(Html.fromHtml(value));
                target.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    protected void showError(String message) {
        final TextView errorLabel = findViewById(R.id.lbl_error);
        if (errorLabel != null) {
            errorLabel.setText(message);
            errorLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the certify message in the error label and returns false when the box is unticked.
     * submit is called only on true.
     */
    protected boolean validateCertified() {
        if (!certifyCheck.isChecked()) {
            showError(getContext().getResources().getString(R.string.validation_chk_certify));
            return false;
        }
        return true;
    }
}
