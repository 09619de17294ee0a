/*
 * Shows the reservations that can be taken for the logged-in user's session, optionally filtered
 * by a vignette chosen from a spinner. Startup reads the stored session, then setupContent()
 * either ends the session, shows a connect panel, or builds the spinner and list adapters, and
 * only after it returns true is loadReservations() run. A load is refused until terms are
 * accepted, shows the progress panel, and hands the API reply to handleReservationResult() or
 * handleRequestError(). The ReservationCallback and SessionCallback methods are driven by the
 * terms and reservation actions, and most of them reload the list afterwards.
 */
package com.pelterix.hyprapro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterix.common.types.ApiResult;
import com.pelterix.common.types.Reservation;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.Vignette;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.views.Progress;

import core.AppPreferences;
import core.ErrorMessages;
import core.Messages;
import core.ReservationApi;
import app.core.LoginPrefs;
import core.ViewUtils;

import adapters.EmptyStateAdapter;
import adapters.ReservationsAdapter;

import listeners.ReservationCallback;
import listeners.SessionCallback;

import java.util.ArrayList;
import java.util.Locale;

import net.RequestError;

import theme.Theme;

import base.BaseActivity;

import actions.ReservationActions;
import actions.TermsActions;

import data.VignetteRepository;

import dialogs.Dialogs;

/**
 * The show* methods each set the visibility of the progress panel, warning label, error label,
 * list and, when hasVignettes is true, the spinner, so exactly one state is on screen at a time.
 */
public class AvailableReservationsActivity extends BaseActivity implements ReservationCallback, SessionCallback {
    /**
     * Starts empty so the reservations adapter still gets a non-null key when no stored session
     * exists at creation time.
     */
    private String userKey = "";

    RecyclerView reservationsList;
    ReservationsAdapter reservationsAdapter;
    EmptyStateAdapter emptyAdapter;
    Spinner vignetteSpinner;
    Progress progress;
    TextView warningLabel;
    TextView errorLabel;
    /**
     * Filled by setupContent() from the stored session and sent with every availability request,
     * so it stays null until setupContent() gets past its session and connectivity checks.
     */
    String sessionKey;
    VignetteSpinnerAdapter vignetteAdapter;
    /**
     * Set in setupContent() from VignetteRepository; it decides whether the spinner is shown and
     * whether loadReservations() takes the number from the spinner or from savedVignetteCode.
     */
    boolean hasVignettes;

    @Override
    protected void onStartContent() {
        // Only rebuilds the screen; unlike onCreate() it does not start a load afterwards.
        setupContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_reservations);

        super.setupNavigation();

        vignetteSpinner = (Spinner) findViewById(R.id.spinner);
        reservationsList = (RecyclerView) findViewById(R.id.recycler_view);
        progress = findViewById(R.id.pnl_progress);
        warningLabel = findViewById(R.id.lbl_warning);
        errorLabel = findViewById(R.id.lbl_error);
        // A missing session is handled by setupContent()
        Session currentSession = LoginPrefs.getInstance(this).getLoginResponse();
        // When the session is null, userKey keeps its empty value and setupContent() below ends
        // the session.
        if (currentSession != null) {
            userKey = currentSession.user.key;
        }

        // A false result means the session was ended or the connect panel is showing, so no
        // request is made.
        if (setupContent()) {
            loadReservations();
        }
    }

    private void showTerms(String reservationKey) {
        // The activity is passed as context and as both callback interfaces, so the outcome comes
        // back through the on* methods below.
        ReservationActions.show(reservationKey, this, this, this);
    }

    @Override
    protected int getNavigationItemId() {
        return R.id.nav_available_reservations;
    }

    /**
     * Code 1 fills the list and shows it; -20 ends the session; 0 shows a generic failure toast
     * but still shows the content; -2 replaces the screen with the server's message.
     */
    private void handleReservationResult(ApiResult result) {
        // Other result codes are ignored
        switch (result.code) {
            case 1:
                ArrayList<Reservation> reservations = result.reservations;
                this.showReservations(reservations);
                this.showContent();
                break;

            case -20:
                MyApplication.endSession(this, "invalid_session");
                break;

            case 0:
                Messages.showError(this, R.string.error_operation_failed);
                this.showContent();
                break;

            case -2:
                showErrorMessage(result.message);
                break;
        }
    }

    private void handleRequestError(RequestError error) {
        // A null error leaves the progress panel showing, since nothing else changes the state
        // here.
        if (error != null) {
            showErrorMessage(
                ErrorMessages.fromError(error, this)
            );
        }
    }

    private void onAcceptTermsClick(View view) {
        openTermsDialog();
    }

    private void showReservations(ArrayList<Reservation> reservations) {
        // A null or empty list swaps in the empty-state adapter; otherwise the real adapter is put
        // back first, because an earlier empty result may have replaced it.
        if (reservations == null || reservations.size() == 0) {
            reservationsList.setAdapter(emptyAdapter);
        } else {
            reservationsList.setAdapter(reservationsAdapter);
            reservationsAdapter.setItems(reservations);
        }
    }

    /**
     * Displays the vignettes in the spinner, and a null entry stands for the no-selection item in
     * both views.
     */
    public class VignetteSpinnerAdapter extends ArrayAdapter<Vignette> {
        LayoutInflater inflater;
        private ArrayList<Vignette> vignettes;

        public VignetteSpinnerAdapter(AvailableReservationsActivity activity, ArrayList vignettes) {
            super(activity, R.layout.row_spinner_vehicle, vignettes);
            this.vignettes = vignettes;
            // The inflater is taken from the activity once and reused by both view methods.
            inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and does not reuse convertView.
            View row = inflater.inflate(R.layout.row_spinner_vehicle_drop, parent, false);
            TextView line1 = (TextView) row.findViewById(R.id.lbl);
            TextView line2 = (TextView) row.findViewById(R.id.lbl2);
            Vignette vignette = vignettes.get(position);
            if (vignette != null) {
                line1.setText(vignette.number);
                // For make "A", model "B" and description "C" the second line reads "A > B (C)";
                // an empty description leaves "A > B".
                String vehicle = String.format("%1$s > %2$s", vignette.vehicleMake, vignette.vehicleModel);
                if (vignette.description.length() > 0) {
                    vehicle += String.format(" (%1$s)", vignette.description);
                }

                line2.setText(vehicle);

                line2.setVisibility(View.VISIBLE);
            } else {
                // The null entry shows a blank row with its second line removed.
                line1.setText("");
                line2.setVisibility(View.GONE);
            }
            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = inflater.inflate(R.layout.row_spinner_vehicle, parent, false);
            TextView name = (TextView) row.findViewById(R.id.lbl);
            Vignette vignette = vignettes.get(position);
            if (vignette != null) {
                // For number "N1", make "A" and model "B" the closed spinner shows "N1 : A > B".
                String description = String.format("%s : %s > %s", vignette.number, vignette.vehicleMake, vignette.vehicleModel);

                name.setText(description);
            } else {
                name.setText(R.string.select_your_vignette);
            }

            return row;
        }
    }

    private void setupVignetteSpinner() {
        if (hasVignettes) {
            ArrayList<Vignette> vignettes = VignetteRepository.getVignettes(this);

            vignetteAdapter = new VignetteSpinnerAdapter(this, vignettes);
            vignetteSpinner.setAdapter(vignetteAdapter);
            vignetteSpinner.setVisibility(View.VISIBLE);


            int itemsCount = vignettes.size();
            // Selects the vignette whose number matches savedVignetteCode ignoring case; if
            // several match, the last one wins, and with no match the spinner keeps its default
            // position.
            for (int i = 0; i < itemsCount; i++) {
                Vignette vignette = vignettes.get(i);
                if (vignette != null && vignette.number.equalsIgnoreCase(savedVignetteCode)) {
                    vignetteSpinner.setSelection(i);
                }
            }

            // Runs before the listener is attached, so the selection made above does not trigger
            // loadReservations() through it.
            vignetteSpinner.setSelection(vignetteSpinner.getSelectedItemPosition(), false);
            vignetteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every change of the selected vignette starts a fresh request.
                    loadReservations();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            vignetteSpinner.setVisibility(View.GONE);
        }
    }

    private void loadReservations() {
        // Clears any message left from an earlier attempt before deciding whether to load.
        Messages.dismiss();

        // Without accepted terms no request is sent; the screen switches to the warning state and
        // the terms dialog opens instead.
        if (!AppPreferences.getInstance(this).isTermsAccepted()) {
            showWarningState();
            openTermsDialog();
            return;
        }

        String vignetteNumber = null;

        // Without the spinner, the stored savedVignetteCode is sent as it stands, which may be
        // null.
        if (!hasVignettes) {
            vignetteNumber = savedVignetteCode;
        } else {
            Vignette vignette = (Vignette) vignetteSpinner.getSelectedItem();
            // A null selection is the placeholder row, so the load stops with a warning and the
            // current screen state is kept.
            if (vignette == null) {
                Messages.showWarning(this, R.string.msg_validation_vignette_required);
                return;
            } else {
                vignetteNumber = vignette.number;
            }
        }

        // The title and message are ignored by this activity's showLoading().
        showLoading("", "");
        String appVersion = AppPreferences.getInstance(this).getAppVersion();
        String lang = Locale.getDefault().getLanguage();
        ReservationApi.getAvailableReservations(getApplicationContext(),
                sessionKey, vignetteNumber, lang, appVersion,
            result -> handleReservationResult(result),
            error -> handleRequestError(error)
        );
    }

    private boolean setupContent() {
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        // A missing session ends it and stops setup, so later code can rely on session being
        // non-null.
        if (session == null) {
            MyApplication.endSession(this, "invalid_session");
            return false;
        }

        View panelContent = findViewById(R.id.pnl_content);
        View connectFeatureView = findViewById(R.id.pnl_feature_connect);

        // When offline the connect panel replaces the content, and sessionKey, the spinner and the
        // adapters are left as they were.
        if (!isConnected()) {
            ViewUtils.switchViews(panelContent, connectFeatureView, Theme.getAnimationDuration(this));
            return false;
        }

        ViewUtils.switchViews(connectFeatureView, panelContent, Theme.getAnimationDuration(this));

        sessionKey = session.sessionKey;
        hasVignettes = VignetteRepository.usesVignettes(this);

        setupVignetteSpinner();
        reservationsList.setLayoutManager(new LinearLayoutManager(this));

        // The list starts with an empty real adapter; tapping an item opens the terms flow for
        // that reservation's key.
        reservationsAdapter = new ReservationsAdapter(new ArrayList<Reservation>(), userKey, reservationKey -> showTerms(reservationKey));
        emptyAdapter = new EmptyStateAdapter(this, R.string.msg_empty_available_reservations);
        reservationsList.setAdapter(reservationsAdapter);
        // Tapping the warning label reopens the terms dialog, which is the only way out of the
        // warning state from this screen.
        warningLabel.setText(R.string.msg_need_accept_terms);
        warningLabel.setOnClickListener(
                view -> onAcceptTermsClick(view)
        );

        return true;
    }

    private void showWarningState(){
        warningLabel.setVisibility(View.VISIBLE);
        // The spinner is hidden only when it is in use, because setupVignetteSpinner() already hid
        // it otherwise.
        if (hasVignettes) {
            vignetteSpinner.setVisibility(View.GONE);
        }
        reservationsList.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        errorLabel.setVisibility(View.GONE);
    }

    private void openTermsDialog() {
        TermsActions.show(this, this, this);
    }

    @Override
    public void showEmptyWarning() {
        showWarningState();
    }

    @Override
    public void showErrorMessage(String message) {
        // The error message replaces the list; the spinner's visibility is left unchanged.
        errorLabel.setVisibility(View.VISIBLE);
        errorLabel.setText(message);
        warningLabel.setVisibility(View.GONE);
        reservationsList.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showLoading(String title, String msg) {
        // Hiding the spinner during a load stops another selection from starting a second request
        // before the first one answers.
        if (hasVignettes) {
            vignetteSpinner.setVisibility(View.GONE);
        }
        reservationsList.setVisibility(View.GONE);
        warningLabel.setVisibility(View.GONE);
        errorLabel.setVisibility(View.GONE);

        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        progress.setVisibility(View.GONE);
        errorLabel.setVisibility(View.GONE);
        warningLabel.setVisibility(View.GONE);
        // The spinner comes back only when vignettes are used, matching the visibility set up in
        // setupVignetteSpinner().
        if (hasVignettes) {
            vignetteSpinner.setVisibility(View.VISIBLE);
        }
        reservationsList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReservationConfirmed(String message) {
        // The list is reloaded before the dialog opens, so the confirmed reservation drops out
        // behind it; a null or empty server message falls back to a default text.
        loadReservations();
        Dialogs.create(this,
                R.string.dialog_title_reservation_confirmation,
                (message == null || message.isEmpty() ?
                        getResources().getString(R.string.msg_reservation_take_ok) :
                        message),
                R.string.close,
                null,
                R.style.DialogAnimationLeftInOut,
                R.style.AppDialog_Alert).show();
    }

    @Override
    public void onReservationRefused(String message) {
        // Reloads the list as after a confirmation, then shows the refusal, using a default text
        // when the server sent none.
        loadReservations();
        Dialogs.createWithIcon(this, R.string.dialog_title_reservation_warning,
                (message == null || message.isEmpty() ?
                        getResources().getString(R.string.msg_reservation_take_no) :
                        message),
                R.drawable.ic_warning_msg,
                R.string.close,
                null,
                R.style.DialogAnimationLeftInOut,
                R.style.AppDialog_Alert).show();
    }

    @Override
    public void onError(String message) {
        // A reload is also started on error, so the list reflects the server state once the dialog
        // closes.
        loadReservations();
        Dialogs.createWithIcon(this, R.string.error,
                (message == null || message.isEmpty() ?
                        getResources().getString(R.string.internal_error) :
                        message),
                R.drawable.ic_error_msg,
                R.string.close,
                null,
                R.style.DialogAnimationLeftInOut,
                R.style.AppDialog_Alert).show();
    }

    @Override
    public void onFailure(String message) {
        // Unlike onError(), no reload follows; the error panel stays until another load is
        // started.
        showErrorMessage(
                message == null || message.isEmpty() ?
                        getResources().getString(R.string.internal_error) :
                        message);
    }

    @Override
    public void onInvalidSession() {
        MyApplication.endSession(this, "invalid_session");
    }

    @Override
    public void onRetry() {
        // A retry repeats the whole load, including the terms and vignette checks.
        loadReservations();
    }
}
