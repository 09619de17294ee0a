/*
 * Shows the vehicles of one zone, picked by the "zoneId" intent extra, as rows in a RecyclerView.
 * onCreate checks the stored session, reads the extras, binds the views and then calls
 * loadVehicles, which also runs on each FAB tap. loadVehicles shows the progress state and asks
 * OrderService for the list; the success listener branches on the result status, and
 * showVehicleList swaps between the vehicle adapter and an empty-state adapter. Both listeners end
 * by calling dismissProgress, so the list and FAB come back after a reply or an error.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.DividerItemDecoration;
import app.base.BaseDrawerActivity;
import app.core.OrderService;
import app.core.AnimationHelper;
import app.core.AppSettings;
import app.core.LoginPrefs;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelterix.common.types.Credentials;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.ServiceList;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.views.Progress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ui.adapter.EmptyStateAdapter;

import com.android.volley.Response;

public class ZoneVehiclesInfoDetailsActivity extends BaseDrawerActivity {
    RecyclerView recyclerView;
    VehicleAdapter vehicleAdapter;
    EmptyStateAdapter emptyAdapter;
    String accountId;
    int zoneId;
    FloatingActionButton fab;
    Progress progressPanel;
    TextView label;
    String description;
    View contentPanel;

    @Override
    public void showProgressTitled(String title, String message) {
        // Title and message are ignored; the progress state only swaps the list for the progress
        // panel and scales the FAB out while a request runs.
        AnimationHelper.scaleOutDefault(fab);
        recyclerView.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgress() {
        // Undoes showProgressTitled; the response and error listeners reach this on every path,
        // including inside finally blocks.
        progressPanel.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        AnimationHelper.scaleInDefault(fab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_vehicles_info_details);
        super.setupNavigationDrawer();
        super.setupStatusInfo(false);

        Session config = LoginPrefs.getInstance(this).getLoginResponse();
        // Without a stored login response there is no host to send with the request, so the user
        // is sent to login and the rest of setup is skipped, leaving the views unbound.
        if (config == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        zoneId = getIntent().getIntExtra("zoneId", -1);
        description = getIntent().getStringExtra("description");
        // A missing extra yields the default of -1, so any negative id closes the screen before
        // any request is made.
        if (zoneId < 0) {
            finish();
            return;
        }

        // The session's host field is what the service call receives as the account id.
        accountId = config.host;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 10));
        // Starts with an empty list, so no rows show until the first successful load; the
        // empty-state adapter is built now so it can be swapped in later.
        vehicleAdapter = new VehicleAdapter(new ArrayList<Credentials>());
        emptyAdapter = new EmptyStateAdapter(this, R.string.msg_empty_zone_vehicle_info);
        recyclerView.setAdapter(vehicleAdapter);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Tapping the FAB reloads the same zone.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadVehicles();
            }
        });
        progressPanel = findViewById(R.id.pnl_progress);
        contentPanel = findViewById(R.id.pnl_content);
        label = (TextView) findViewById(R.id.lbl);
        // Must come after every findViewById above, because showProgressTitled and the listeners
        // use fab, recyclerView, progressPanel and label.
        loadVehicles();
    }

    public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> {

        /**
         * Holds the list reference passed in; setVehicles replaces it as a whole.
         */
        private List<Credentials> vehicles;

        public VehicleAdapter(List<Credentials> vehicles) {
            this.vehicles = vehicles;
        }

        public class VehicleViewHolder extends RecyclerView.ViewHolder {
            public Credentials vehicle;
            TextView voucherLabel;
            TextView statusLabel;

            public VehicleViewHolder(View view) {
                super(view);
                voucherLabel = (TextView) view.findViewById(R.id.lbl_vignette);
                statusLabel = (TextView) view.findViewById(R.id.lbl);
            }

            public void bind(Credentials vehicle) {
                this.vehicle = vehicle;
                voucherLabel.setText(vehicle.username);
                statusLabel.setText(this.vehicle.token);
                // An attempts value other than 0, 1 or 2 leaves drawable null, so the background
                // is not set and a recycled row keeps the background of the vehicle it showed
                // before.
                Drawable drawable = null;
                // Background of the vignette reflects the vehicle state: 0 available, 1 busy, 2 on break
                switch (this.vehicle.attempts) {
                    case 0:
                        drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.zone_vehicle_available);
                        break;
                    case 1:
                        drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.zone_vehicle_busy);
                        break;
                    case 2:
                        drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.zone_vehicle_on_break);
                        break;
                }
                if (drawable != null) {
                    voucherLabel.setBackground(drawable);
                }
            }
        }

        @Override
        public void onBindViewHolder(VehicleViewHolder holder, final int position) {
            holder.bind(this.vehicles.get(position));
        }

        @Override
        public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_zone_vehicles_info_details, parent, false);
            return new VehicleViewHolder(view);
        }

        public void setVehicles(List<Credentials> vehicles) {
            this.vehicles = vehicles;
            // The whole list is replaced, so every row is rebound rather than updating single
            // items.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            if (this.vehicles == null)
                return 0;
            return this.vehicles.size();
        }
    }

    private void showVehicleList(ServiceList result) {
        // With no result at all, the empty state shows without the description header.
        if (result == null) {
            recyclerView.setAdapter(emptyAdapter);
            label.setVisibility(View.GONE);
            return;
        }
        label.setVisibility(View.VISIBLE);
        label.setText(description);
        // A successful reply with a null or empty items list still shows the description, but with
        // the empty-state message instead of rows.
        if (result.items == null || result.items.size() == 0) {
            recyclerView.setAdapter(emptyAdapter);
            return;
        }
        // Sets the vehicle adapter again because an earlier empty load may have swapped in
        // emptyAdapter.
        recyclerView.setAdapter(vehicleAdapter);
        vehicleAdapter.setVehicles(result.items);
    }

    private void loadVehicles() {
        // Clears the message from a previous failed attempt before the new request starts.
        clearErrorLabel();
        showProgressTitled("", "");
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        // The device's language code, for example "en", is sent with the request.
        String language = Locale.getDefault().getLanguage();
        OrderService.fetchZoneVehiclesDetails(getApplicationContext(), accountId, language, this.zoneId, serviceUrl, new Response.Listener<ServiceList>() {
            @Override
            public void onResponse(ServiceList result) {
                try {
                    // -20: session no longer valid, 1: success, 0: failure
                    switch (result.status) {
                        case -20:
                            MyApplication.logoutToLogin(ZoneVehiclesInfoDetailsActivity.this, "invalid_session");
                            break;
                        case 1:
                            showVehicleList(result);
                            break;
                        case 0:
                            showError(getResources().getString(R.string.error_operation_failed));
                            break;
                        default:
                            break;
                    }
                } finally {
                    // In finally, so the list and FAB come back even if showVehicleList or
                    // showError throws.
                    dismissProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError result) {
                // A null error only dismisses the progress state and shows no message.
                if (result != null) {
                    try {
                        showError(getResources().getString(R.string.error_operation_failed));
                    } finally {
                        dismissProgress();
                    }
                } else {
                    dismissProgress();
                }
            }
        });
    }
}
