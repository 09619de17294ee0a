/*
 * Shows one reservation and its stock item, both loaded from the local database for the "ruid"
 * extra, and lets the user submit it. onCreate sets up the submit button, estimation switch,
 * signature card, payment card and driver note card from the item's quantity, minStock, maxStock
 * and priority fields. The submit button runs validateInput and then opens
 * InfoPerceptionConfirmDialog, which receives this activity as both InfoPerception and
 * Submittable. submit() marks the item submitted and stores it. For priority 1 items that have a
 * stored signature, it sends the signature through OrderService before going back to the roadmap.
 */
package com.pelterix.hyprapro.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.core.AnimationHelper;
import app.core.AppSettings;
import app.core.OrderService;
import app.core.LoginPrefs;

import app.conditions.InfoPerceptionConfirmDialog;

import app.database.DatabaseHelper;
import app.database.ReservationDao;
import app.database.ReservationStore;
import app.database.SignatureStore;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.pelterix.common.types.ClientSettings;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.StatusRecord;
import com.pelterix.common.types.StockItem;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.views.ReservationInfoPerceptionDriverNoteCardView;
import com.pelterix.hyprapro.views.ReservationInfoPerceptionPaymentCardView;

import com.android.volley.VolleyError;

import perception.InfoPerception;
import perception.Submittable;

import ui.dialogs.DialogFactory;

public class InfoPerceptionReservationActivity extends BaseHyprActivity implements InfoPerception, Submittable {
    private Voyage reservationInfo;
    private StockItem perception;

    private ReservationInfoPerceptionPaymentCardView paymentCardView;
    private ReservationInfoPerceptionDriverNoteCardView driverNoteCardView;

    private androidx.appcompat.app.AlertDialog alertDialog2 = null;

    private CardView signatureCardView;
    private ImageView signatureImage;
    /**
     * Request code for SignatureActivity; onActivityResult matches it to refresh the signature
     * thumbnail.
     */
    private final int signatureRequestCode = 100;

    private CardView estimationCardView;
    private SwitchCompat useEstimationSwitch;

    /**
     * Set in onCreate from quantity == 2; validateInput checks the estimation text only when this
     * is true.
     */
    boolean estimationEnabled = false;

    /**
     * The same activity is passed twice, once as the InfoPerception and once as the Submittable,
     * together with the current item.
     */
    private void showConfirmDialog(boolean partialSubmit){
        InfoPerceptionConfirmDialog confirmDialog = new InfoPerceptionConfirmDialog(this, this, perception);
        confirmDialog.show();
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onSubmitClicked(View v) {
        if (validateInput())
            showConfirmDialog(false);
    }

    /**
     * When checked, clears category, description and weight, sets maxStock to 1, stores the item,
     * re-binds and hides the payment card, and opens the driver note editor. When unchecked, sets
     * maxStock to 0, writes 0 through setUseEstimation keyed by the reservation uid, and shows the
     * payment card again; the cleared fields stay cleared.
     */
    private void onEstimationToggled(CompoundButton v, boolean isChecked) {
        // perc is the same object as perception, so these changes are what getPerception returns
        // to the card views.
        StockItem perc = perception;
        if (isChecked) {
            perc.category = -1;
            perc.description = "";
            perc.weight = 0;
            perc.maxStock = 1;
            ReservationStore.updateReservation(perc, this);
            paymentCardView.setInfoPerception(this);
            paymentCardView.setVisibility(View.GONE);
            driverNoteCardView.editDriverNote();
        } else {
            perc.maxStock = 0;
            ReservationStore.setUseEstimation(reservationInfo.reservationUid, 0, this);
            paymentCardView.setVisibility(View.VISIBLE);
        }
    }

    private void openSignature(View v) {
        SignatureActivity.start(this, reservationInfo.reservationUid, signatureRequestCode);
    }

    /**
     * Only status 1 marks the signature synced. Both outcomes then open the roadmap with NEW_TASK
     * | CLEAR_TASK, which replaces this task's back stack.
     */
    private void onSubmitSuccess(ClientSettings cs) {
        if (cs.status == 1)
            SignatureStore.markSignatureSynced(reservationInfo.reservationUid, this);
        ActivityNavigator.openRoadmap(this, false, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    /**
     * Follows the same navigation as success but never calls markSignatureSynced.
     */
    private void onSubmitFailure(VolleyError error) {
        ActivityNavigator.openRoadmap(this, false, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    private void submitPerception(String server, String type, String reference, String signedAt) {
        // The configured service URL is sent as coName, alongside the session host passed in as
        // server.
        String coName = AppSettings.getInstance(this).getServiceUrl();
        OrderService.fetchRsigna(this, server, reservationInfo.reservationUid, type, signedAt, reference, coName,
                cs -> onSubmitSuccess(cs),
                error -> onSubmitFailure(error));
    }

    /**
     * Runs three checks in order and shows a dialog only for the first one that fails. For
     * example, a visible payment card with weight 0 and quantity 2 gives the counter error even if
     * a required signature is also missing.
     */
    private boolean validateInput() {
        ReservationInfoPerceptionPaymentCardView paymentView = (ReservationInfoPerceptionPaymentCardView) findViewById(R.id.paymentCardView);
        Dialog dlg = null;

        // paymentView is the same view that onCreate stores in paymentCardView. Its visibility
        // depends on the leg scan and on the estimation switch.
        if (paymentView.getVisibility() == View.VISIBLE && perception.weight == 0 && perception.quantity == 2)
            dlg = DialogFactory.createOneButtonDialogRes(this,
                    R.string.error, R.string.msg_validation_counter_value, android.R.string.ok, null,
                    R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert);
        else
        if (estimationEnabled && useEstimationSwitch.isChecked() && (perception.name == null || perception.name.length() == 0))
            dlg = DialogFactory.createOneButtonDialogRes(this,
                    R.string.error, R.string.msg_validation_use_estimation, android.R.string.ok, null,
                    R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert);
        else
        if (perception.priority == 1 && !SignatureStore.existsSignature(perception.sku, this))
            dlg = DialogFactory.createOneButtonDialogRes(this,
                    R.string.error, R.string.msg_validation_signature_required, android.R.string.ok, null,
                    R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert);

        if (dlg != null) {
            dlg.show();
            return false;
        } else
            return true;
    }

    @Override
    public void submit() {
        // minStock 1 is what onCreate reads to lock the screen. It is stored before any network
        // call, so the item counts as submitted locally even when sending fails.
        perception.minStock = 1; // submitted
        ReservationStore.updateReservation(perception, this);
        // Only a priority 1 item with a stored signature goes through the network path; every
        // other case navigates straight to the roadmap.
        if (perception.priority == 1) {
            StatusRecord sig = SignatureStore.getSignature(perception.sku, this);
            if (sig != null) {
                Session sessionResponse = LoginPrefs.getInstance(this).getLoginResponse();
                // Without a session the user is logged out and this method returns without opening
                // the roadmap. The submitted flag has already been saved.
                if (sessionResponse == null) {
                    MyApplication.logoutToLogin(this, "invalid_session");
                    return;
                }
                String server = sessionResponse.host;
                submitPerception(server, "SVG", sig.reference, sig.timestamp);
                return;
            }
        }
        ActivityNavigator.openRoadmap(this, false, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    @Override
    public StockItem getPerception() {
        return perception;
    }

    @Override
    public String getCurrency() {
        return reservationInfo.transportMode;
    }

    @Override
    public boolean isWithinTolerance(double expected, double actual) {
        // Treats reservationInfo.details.meal as a percentage above expected, with a strict
        // comparison. For expected 100 and meal 5, an actual of 104.9 passes and 105 fails.
        return actual < expected + reservationInfo.details.meal * expected / 100.0;
    }

    @Override
    public Voyage getReservationInfo() {
        return reservationInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The thumbnail is shown according to what SignatureStore holds, not according to the
        // returned data.
        if (requestCode == signatureRequestCode && resultCode == RESULT_OK)
            signatureImage.setVisibility(SignatureStore.existsSignature(perception.sku, this) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_perception_reservation);

        Toolbar toolbar = super.setupToolbar();
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String ruid = extras.getString("ruid", "0");
        // A missing or "0" uid closes the screen before anything is loaded.
        if (ruid.equals("0")) {
            finish();
            return;
        }

        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        // The database is opened only for these two lookups and closed in finally. Later store
        // calls get a Context instead.
        try {
            helper = new DatabaseHelper(this);
            db = helper.getReadableDatabase();

            reservationInfo = ReservationDao.findReservation(ruid, db);
            perception = ReservationStore.findReservation(ruid, db);
        } finally {
            if (db != null)
                db.close();
            if (helper != null)
                helper.close();
        }

        if (reservationInfo == null || perception == null) {
            finish();
            return;
        }

        estimationEnabled = perception.quantity == 2;
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Submission is offered only when the item is not yet submitted and hasNoPendingVoyages
        // agrees. Otherwise an indefinite snackbar tells whether the item is already submitted,
        // and its close action dismisses it and finishes.
        if (perception.minStock != 1 && ReservationStore.hasNoPendingVoyages(ruid, this)) {
            fab.setEnabled(true);
            AnimationHelper.scaleInDefault(fab);
            fab.setOnClickListener(this::onSubmitClicked);
        } else {
            fab.setEnabled(false);
            fab.setOnClickListener(null);
            int message;
            if (perception.minStock != 1)
                message = R.string.infoperception_not_submitted;
            else
                message = R.string.infoperception_submitted;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.close, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                    finish();
                }
            }).show();
        }

        TextView text = (TextView) findViewById(R.id.lbl_reservation_info);
        text.setText(String.format("%s (%s)", reservationInfo.voyageUid, reservationInfo.getTimeLabel(this)));

        estimationCardView = (CardView) findViewById(R.id.estimationCardView);
        useEstimationSwitch = (SwitchCompat) findViewById(R.id.chk_use_estimation);
        // The switch mirrors maxStock == 1. The listener is attached only after setChecked, so
        // setting the initial state does not run onEstimationToggled. Once the item is submitted
        // the switch is locked.
        if (estimationEnabled) {
            useEstimationSwitch.setChecked(perception.maxStock == 1);
            if (perception.minStock == 1)
                useEstimationSwitch.setEnabled(false);
            else
                useEstimationSwitch.setOnCheckedChangeListener((v, b) -> onEstimationToggled(v, b));
        } else {
            // For items without estimation, maxStock is forced to 0 both in the store (written
            // only when it differs) and in memory.
            if (perception.maxStock != 0)
                ReservationStore.setUseEstimation(reservationInfo.reservationUid, 0, this);
            perception.maxStock = 0;
            estimationCardView.setVisibility(View.GONE);
        }

        signatureCardView = (CardView) findViewById(R.id.signatureCardView);
        // The signature card appears only for priority 1. Tapping it opens SignatureActivity
        // unless the item is already submitted.
        if (perception.priority == 1) {
            signatureCardView.setVisibility(View.VISIBLE);
            if (perception.minStock == 1)
                signatureCardView.setEnabled(false);
            else
                signatureCardView.setOnClickListener(this::openSignature);
        }
        else
            signatureCardView.setVisibility(View.GONE);
        signatureImage = (ImageView) findViewById(R.id.img_signature);

        // The thumbnail depends only on whether a signature is stored, whatever the priority.
        boolean signatureExists = SignatureStore.existsSignature(perception.sku, this);
        signatureImage.setVisibility(signatureExists ? View.VISIBLE : View.GONE);

        paymentCardView = (ReservationInfoPerceptionPaymentCardView) findViewById(R.id.paymentCardView);
        // Here estimationEnabled is always true, so the payment card is shown only when maxStock
        // is 0. If no leg has contact.seq other than 1, neither card's visibility is changed and
        // both keep their layout defaults.
        if (perception.quantity == 2) {
            paymentCardView.setInfoPerception(this);
            // Estimation and payment visibility is only updated when some leg is not of type 1
            boolean hasOtherLeg = false;
            for (Leg leg : ReservationDao.loadVoyages(ruid, this))
                if (leg.contact.seq != 1) {
                    hasOtherLeg = true;
                    break;
                }
            if (hasOtherLeg) {
                estimationCardView.setVisibility(estimationEnabled ? View.VISIBLE : View.GONE);
                if (!estimationEnabled || perception.maxStock == 0)
                    paymentCardView.setVisibility(View.VISIBLE);
            }
        }
        else
            paymentCardView.setVisibility(View.GONE);

        driverNoteCardView = (ReservationInfoPerceptionDriverNoteCardView) findViewById(R.id.driverNoteCardView);
        // The driver note card is bound last, once perception and reservationInfo are set.
        driverNoteCardView.setInfoPerception(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
