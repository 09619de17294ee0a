package com.pelterix.hyprapro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.EmptyStateAdapter;

import app.base.BaseDrawerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelterix.common.types.ItemsList;
import com.pelterix.common.types.PassengerCounts;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.views.Progress;

import app.core.AnimationHelper;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;

import app.audio.DividerItemDecoration;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the vehicle counts of each zone.
 *
 */
public class ZoneVehiclesInfoActivity extends BaseDrawerActivity {
    /**
     * Holds the session's host value; it is passed as the first argument to fetchZonesVehicleInfo.
     */
    String sessionId;
    RecyclerView list;
    VehicleAdapter adapter;
    EmptyStateAdapter emptyAdapter;
    FloatingActionButton refreshButton;
    Progress progress;

    /**
     * Update list with the given vehicles.
     *
     * @param  vehicles  the places to show on list.
     */
    private void showVehicles(ArrayList<PassengerCounts> vehicles) {
        // A null or empty list swaps in the empty-state adapter. A non-empty list sets the row
        // adapter again, because an earlier empty result may have left the empty-state adapter
        // installed.
        if (vehicles == null || vehicles.size() == 0) {
            list.setAdapter(emptyAdapter);
            return;
        }

        list.setAdapter(adapter);
        adapter.setItems(vehicles);
    }

    /**
     * Query for vehicles information.
     */
    private void loadVehicles() {
        clearErrorLabel();

        // Both texts are empty because the override below ignores them and only swaps the list for
        // the progress panel.
        showProgressTitled("", "");

        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        String lang = Locale.getDefault().getLanguage();

        OrderService.fetchZonesVehicleInfo(this.getApplicationContext(), sessionId, lang, serviceUrl,
                new Response.Listener<ItemsList>() {
                    @Override
                    public void onResponse(ItemsList response) {
                        try {
                            // Status 1 shows the rows, 0 a generic error without the server text,
                            // and -20 logs out; any other status only dismisses the progress.
                            switch (response.status) {
                                case 1:
                                    showVehicles(response.items);
                                    break;

                                case 0:
                                    showError(getResources().getString(R.string.error_operation_failed));
                                    break;

                                case -20:
                                    MyApplication.logoutToLogin(ZoneVehiclesInfoActivity.this, "invalid_session");
                                    break;
                            }
                        } finally {
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // A null error shows no message, but the progress is still dismissed.
                            if (error != null)
                                showError(getResources().getString(R.string.error_operation_failed));
                        } finally {
                            dismissProgress();
                        }
                    }
                });
    }

    /**
     * Show action data.
     *
     */
    @Override
    public void dismissProgress() {
        // Undoes showProgressTitled: hides the panel, shows the list and brings the refresh button
        // back. It runs from every response path through the finally blocks.
        progress.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);

        AnimationHelper.scaleInDefault(refreshButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zone_vehicles_info);

        super.setupNavigationDrawer();
        super.setupStatusInfo(false);

        LoginPrefs loginPrefs = LoginPrefs.getInstance(this);
        Session loginResponse = loginPrefs.getLoginResponse();

        // Returns before any view is looked up, so no load starts and no field below is set.
        if (loginResponse == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        sessionId = loginResponse.host;

        list = (RecyclerView) findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, 10));

        // Starts with an empty list, so the row count is 0 until the first load replaces it.
        adapter = new VehicleAdapter(new ArrayList<PassengerCounts>());
        emptyAdapter = new EmptyStateAdapter(this, R.string.msg_empty_zone_vehicle_info);
        list.setAdapter(adapter);

        refreshButton = (FloatingActionButton) findViewById(R.id.fab);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadVehicles();
            }
        });

        // Must be assigned before loadVehicles, since showProgressTitled and dismissProgress both
        // use it.
        progress = (Progress) findViewById(R.id.pnl_progress);

        loadVehicles();
    }

    /**
     * Show progress and hide data.
     *
     * @param title the title to show
     * @param message the message to show
     */
    @Override
    public void showProgressTitled(String title, String message) {
        // Hide buttons
        AnimationHelper.scaleOutDefault(refreshButton);

        // Hide Data
        list.setVisibility(View.GONE);

        // Show progress
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Provide views to RecyclerView
     */
    public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleHolder> {
        private List<PassengerCounts> items;

        /**
         * Constructor
         *
         * @param items the rows to show
         */
        public VehicleAdapter(List<PassengerCounts> items) {
            this.items = items;
        }

        /*
         * Create new views (invoked by the layout manager)
         * The onCreateViewHolder method is called when the RecyclerView needs a new ViewHolder of the given type
         * to represent an item. The new ViewHolder will be used to display items of the adapter's data set.
         * This new ViewHolder should be constructed with a new View that can represent the items of the given type.
         */
        @Override
        public VehicleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_zone_vehicles_info, parent, false);
            return  new VehicleHolder(view);
        }

        /*
         * Replace the contents of a view (invoked by the layout manager)
         */
        @Override
        public void onBindViewHolder(final VehicleHolder holder, final int position) {
            // bind stores the row's item in holder.vehicle. The click listener reads that field at
            // click time, so a recycled holder opens the row it currently shows.
            holder.bind(this.items.get(position), position);

            // Click listener
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassengerCounts count = holder.vehicle;

                    if (count != null) {
                        // For example, name "A1" and code "North" give the title "A1 - North".
                        String title = count.name + " - " + count.code;

                        ActivityNavigator.openZoneVehiclesInfo(ZoneVehiclesInfoActivity.this, count.id, title);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }
                }
            });
        }

        /**
         * Keeps the given list itself rather than a copy and redraws every row.
         */
        public void setItems(List<PassengerCounts> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /*
         * Return the size of your dataset (invoked by the layout manager)
         */
        @Override
        public int getItemCount() {
            // A null list counts as zero rows rather than failing.
            if (this.items == null)
                return 0;

            return this.items.size();
        }

        /*
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder.
         */
        public class VehicleHolder extends RecyclerView.ViewHolder {
            public final View itemView;

            TextView zoneCodeLabel;
            TextView descriptionLabel;
            TextView totalLabel;
            TextView availableLabel;
            TextView busyLabel;
            TextView onBreakLabel;

            public PassengerCounts vehicle;

            /**
             * Constructor
             *
             * @param itemView the row view
             */
            public VehicleHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                this.zoneCodeLabel = (TextView) itemView.findViewById(R.id.lbl_zone_code);
                this.descriptionLabel = (TextView) itemView.findViewById(R.id.lbl_description);
                this.totalLabel = (TextView) itemView.findViewById(R.id.lbl_total);
                this.availableLabel = (TextView) itemView.findViewById(R.id.lbl_available);
                this.busyLabel = (TextView) itemView.findViewById(R.id.lbl_busy);
                this.onBreakLabel = (TextView) itemView.findViewById(R.id.lbl_on_break);
            }

            public void bind(PassengerCounts place, int position) {
                this.vehicle = place;

                // An id of -1 marks the out-of-zone entry, which shows the out_of_zone text
                // instead of a name.
                if (this.vehicle.id != -1) {
                    this.zoneCodeLabel.setText(this.vehicle.name);
                } else {
                    this.zoneCodeLabel.setText(R.string.out_of_zone);
                }

                this.descriptionLabel.setText(this.vehicle.code);

                // Pads to at least two digits: 7 becomes "07", 0 becomes "00", 123 stays "123".
                NumberFormat f = new DecimalFormat("00");
                this.totalLabel.setText(f.format(this.vehicle.getTotalPassengers()));
                this.availableLabel.setText(f.format(this.vehicle.adults));
                this.busyLabel.setText(f.format(this.vehicle.children));
                this.onBreakLabel.setText(f.format(this.vehicle.infants));
            }
        }
    }
}
