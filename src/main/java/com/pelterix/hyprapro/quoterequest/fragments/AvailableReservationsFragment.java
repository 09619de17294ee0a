/*
 * Shows a list of reservations fetched from the order service for one vehicle plate (vignette),
 * with a spinner to switch plates when several cars are stored. Arguments set by newInstance are
 * read in onCreate, and onViewCreated wires the views through setupViews, which starts the first
 * load only once. loadReservations checks the session, the stored login and the location status
 * before the request, and its callbacks clear the progress state and then either fill the list or
 * show a message. The presenter must be set before the view is created, because the adapter, the
 * load checks and the result callbacks all call it.
 */
package com.pelterix.hyprapro.quoterequest.fragments;

import com.android.volley.VolleyError;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;

import app.config.LocationHelper;

import app.database.AllowedCarQueries;

import app.quotes.JobListAdapter;

import com.pelterix.common.types.NamedOption;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.TripListResponse;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import views.AvailableReservationsView;

import java.util.ArrayList;
import java.util.Locale;

import app.callbacks.AvailableReservationsCallbacks;

import ui.adapter.ItemSpinnerAdapter;

import ui.dialogs.DialogFactory;


public class AvailableReservationsFragment extends Fragment implements AvailableReservationsView {

    /**
     * Set after the first onViewCreated, so a rebuilt view reuses the kept adapter instead of
     * loading again; later loads come from the spinner, reloadReservations or the result
     * callbacks.
     */
    private boolean loaded = false;
    /**
     * Default plate, used as is when only one car exists and otherwise only to preselect the
     * spinner entry.
     */
    String vignette;
    private int columnCount = 1;
    private String currencySymbol = "";
    /**
     * Not stored in the arguments, so it is present only when newInstance or setPresenter has
     * supplied it.
     */
    private AvailableReservationsCallbacks presenter;
    private JobListAdapter reservationsAdapter;

    View emptyPanel;
    Spinner vignetteSpinner;
    ItemSpinnerAdapter vignetteAdapter;
    RecyclerView recyclerView;

    /**
     * Returns the spinner's current plate when several cars exist, otherwise the default; the
     * spinner must already have its adapter from setupVignetteSpinner, or there is no selected
     * item to read.
     */
    private String getSelectedVignette() {
        String plate = vignette;
        if (AllowedCarQueries.hasMultipleCars(getContext())) {
            NamedOption nopt = (NamedOption) vignetteSpinner.getSelectedItem();
            plate = nopt.name;
        }
        return plate;
    }

    private void setupViews(View view) {

        final Context context = getContext();

        view.findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);

        vignetteSpinner = view.findViewById(R.id.spinner);
        recyclerView = view.findViewById(R.id.list);
        emptyPanel = view.findViewById(R.id.pnl_empty);

        // Set the adapter
        recyclerView.setLayoutManager(
                columnCount <= 1 ? new LinearLayoutManager(context) :
                        new GridLayoutManager(context, columnCount));

        // Created once and kept across view rebuilds, so items already loaded stay visible when no
        // new load runs.
        if (reservationsAdapter == null) {
            reservationsAdapter = new JobListAdapter(new ArrayList<>(), currencySymbol, presenter);
        }

        recyclerView.setAdapter(reservationsAdapter);

        String selectedVignette = vignette;
        if (AllowedCarQueries.hasMultipleCars(context)) {
            vignetteSpinner.setVisibility(View.VISIBLE);
            setupVignetteSpinner(context);
            // After setupVignetteSpinner this is the entry matching the default plate, or the
            // spinner's initial position when none matched.
            NamedOption no = (NamedOption) vignetteSpinner.getSelectedItem();
            selectedVignette = no.name;
        } else {
            vignetteSpinner.setVisibility(View.GONE);
        }

        if (!loaded) {
            loadReservations(selectedVignette, context);
        }
    }

    private void onCloseClicked(View v) {
        getActivity().finish();
    }

    /**
     * Status 1 fills the list, 0 shows a generic failure, -2 shows the server's message and -20
     * logs out; any other status only clears the progress state.
     */
    private void onReservationsLoaded(TripListResponse rsp) {

        presenter.onProgressChanged(false);

        switch (rsp.status) {
            case 1:
                if (reservationsAdapter != null) {
                    reservationsAdapter.setItems(rsp.trips);
                    // An empty result hides the list and shows the empty panel; the reverse swap
                    // is needed so a later non-empty load shows the list again.
                    if (rsp.trips.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyPanel.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyPanel.setVisibility(View.GONE);
                    }
                }
                break;
            case 0:
                MessageDisplay.showErrorResource(getActivity(), R.string.error_operation_failed);
                break;
            case -2:
                MessageDisplay.showErrorMessage(getActivity(), rsp.message);
                break;
            case -20:
                MyApplication.logoutToLogin(getActivity(), "invalid_session");
                break;
        }
    }

    private void onLoadError(VolleyError error) {

        presenter.onProgressChanged(false);

        if (error != null) {
            MessageDisplay.showErrorDetails(getActivity(), error);
        }
    }

    /**
     * Values go into the arguments bundle read by onCreate, while the presenter is set directly on
     * the instance.
     */
    public static AvailableReservationsFragment newInstance(String vignette, String currencySymbol, int columnCount, AvailableReservationsCallbacks presenter) {
        AvailableReservationsFragment fragment = new AvailableReservationsFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putString("currency-sym", currencySymbol);
        args.putString("vignette", vignette);
        fragment.setArguments(args);
        fragment.setPresenter(presenter);
        return fragment;
    }

    /**
     * Checks run in order: presenter session, stored login, then location; each early return
     * happens before progress is turned on, so no matching progress-off call is needed.
     */
    private void loadReservations(String selectedVignette, Context context) {

        MessageDisplay.dismissIfShowing();

        if (!presenter.hasActiveSession()) {
            presenter.onLoginRequired();
            return;
        }

        Session ses = LoginPrefs.getInstance(context).getLoginResponse();
        if (ses == null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            return;
        }

        LocationHelper.LocationStatus status = LocationHelper.checkLocationStatus(getContext());
        if (status != LocationHelper.LocationStatus.Ok) {
            presenter.onLocationStatus(status);
            return;
        }

        presenter.onProgressChanged(true);

        // The configured service URL is sent along as the customer parameter, with the device's
        // language code.
        String customer = AppSettings.getInstance(context).getServiceUrl();
        OrderService.fetchAvailableReservations(context, ses.host, selectedVignette, Locale.getDefault().getLanguage(), customer,
                (TripListResponse rsp) -> onReservationsLoaded(rsp), (VolleyError er) -> onLoadError(er));
    }

    /**
     * Fills the spinner from the stored cars and preselects the first one whose name equals the
     * default plate ignoring case, e.g. "ab123" matches "AB123"; the listener then reloads
     * reservations for each selected plate, skipping calls that come with no item view.
     */
    private void setupVignetteSpinner(Context context) {

        final ArrayList<NamedOption> items = AllowedCarQueries.loadAllCars(context);

        vignetteAdapter = new ItemSpinnerAdapter(context, items);
        vignetteSpinner.setAdapter(vignetteAdapter);

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).name.equalsIgnoreCase(vignette)) {
                vignetteSpinner.setSelection(i, true);
                break;
            }
        }

        // Registered after the preselection, and every selection reloads, so picking the same
        // plate again still triggers a request.
        vignetteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    NamedOption no = items.get(position);
                    loadReservations(no.name, view.getContext());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public AvailableReservationsFragment() {
    }

    /**
     * Without arguments the fragment falls back to one column, the stored session's vendor option
     * as currency symbol, and the current vignette from the app settings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            columnCount = args.getInt("column-count");
            currencySymbol = args.getString("currency-sym");
            vignette = args.getString("vignette");
        } else {
            columnCount = 1;
            Session ses = LoginPrefs.getInstance(getContext()).getLoginResponse();
            currencySymbol = ses.options.vendor;
            vignette = AppSettings.getInstance(getContext()).getCurrentVignette(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_available_reservations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        loaded = true;
    }

    /**
     * Reloads for whichever plate is currently chosen, using the same checks as every other load.
     */
    public void reloadReservations() {
        final String selectedVignette = getSelectedVignette();
        loadReservations(selectedVignette, getContext());
    }

    /**
     * Each of the three result callbacks refreshes the list first and then shows a dialog; a null
     * or empty message falls back to a string resource.
     */
    @Override
    public void onError(String msg) {
        final String selectedVignette = getSelectedVignette();
        loadReservations(selectedVignette, getContext());

        String message = (msg == null || msg.isEmpty()) ? getResources().getString(R.string.internal_error) : msg;
        Dialog error = DialogFactory.createIconDialog(getContext(), R.string.error, message,
                R.drawable.ic_error_msg, R.string.close, null,
                R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert);
        error.show();
    }

    @Override
    public void onSuccess(String msg) {
        final String selectedVignette = getSelectedVignette();
        loadReservations(selectedVignette, getContext());

        String message = (msg == null || msg.isEmpty()) ? getResources().getString(R.string.msg_reservation_take_ok) : msg;
        Dialog info = DialogFactory.createOneButtonDialog(getContext(), R.string.dialog_title_reservation_confirmation, message,
                R.string.close, null,
                R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert);
        info.show();
    }

    @Override
    public void onWarning(String msg) {
        final String selectedVignette = getSelectedVignette();
        loadReservations(selectedVignette, getContext());

        String message = (msg == null || msg.isEmpty()) ? getResources().getString(R.string.msg_reservation_take_no) : msg;
        Dialog warning = DialogFactory.createIconDialog(getContext(), R.string.dialog_title_reservation_warning, message,
                R.drawable.ic_warning_msg, R.string.close, null,
                R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert);
        warning.show();
    }

    /**
     * Must be called before the view is created when the fragment was not built through
     * newInstance.
     */
    public void setPresenter(AvailableReservationsCallbacks presenter) {
        this.presenter = presenter;
    }

}
