/*
 * Lists the services of the logged-in session host as rows of switches and lets the user turn each
 * one on or off on the server. onCreate reads the stored session, keeps its host, builds the
 * RecyclerView and fetches the list through OrderService.fetchServices. showServices then puts the
 * result into a ServiceAdapter. In each row, price 1 means on, and the switches are enabled only
 * when the result's count is 1. Flipping a switch calls updateServiceState, which sends setService
 * with the row's seat and the new state. On success the matching item's price is rewritten, and on
 * every reply the adapter is refreshed so that each switch again shows its stored price.
 */
package com.pelterix.hyprapro.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.DividerItemDecoration;
import app.base.BaseDrawerActivity;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.VolleyManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.ListResult;
import com.pelterix.common.types.TicketRef;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.Locale;

public class ServicesActivity extends BaseDrawerActivity implements View.OnClickListener {
    /**
     * Null until the first successful load; replaced with a new instance on each load.
     */
    ServiceAdapter adapter;

    /**
     * Copied from the stored session in onCreate and used for both the list and the update
     * requests.
     */
    String host;
    RecyclerView recyclerView;

    class ServiceAdapter extends RecyclerView.Adapter<ServicesActivity.ServiceAdapter.ServiceViewHolder> {

        /**
         * Shared with updateServiceState, which changes price on these same objects after a
         * successful update.
         */
        private ArrayList<TicketRef> items;

        /**
         * True only when the count passed in is 1; when false, every switch is shown but cannot be
         * toggled.
         */
        private boolean enabled;

        public ServiceAdapter(ArrayList<TicketRef> arrayList, int i) {
            this.items = arrayList;
            this.enabled = (i == 1);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(final ServiceViewHolder serviceViewHolder, int i) {
            final TicketRef ticket = this.items.get(i);
            serviceViewHolder.label.setText(ticket.label);
            if (ticket.price == 1) {
                serviceViewHolder.label.setTextColor(ContextCompat.getColor(ServicesActivity.this, R.color.headingText));
            } else {
                serviceViewHolder.label.setTextColor(ContextCompat.getColor(ServicesActivity.this, R.color.headingTextDisabled));
            }
            // The old listener is removed before setChecked, because a recycled holder would
            // otherwise fire its previous row's listener and send a server update just from being
            // rebound.
            serviceViewHolder.toggle.setOnCheckedChangeListener(null);
            serviceViewHolder.toggle.setEnabled(this.enabled);
            serviceViewHolder.toggle.setChecked(ticket.price == 1);
            // Captures this row's ticket. Any user flip sends the request at once, and the switch
            // shows the new state before the server answers.
            serviceViewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    updateServiceState(ticket.seat, z);
                }
            });
            // On touch-down the parent is asked not to intercept, so a drag on the switch is not
            // taken over by the scrolling list. Returning false lets the switch handle the touch
            // itself.
            serviceViewHolder.toggle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        serviceViewHolder.toggle.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                    return false;
                }
            });
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public ServiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with a null parent, so the layout_ attributes on the row's root are not
            // applied.
            return new ServiceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_service, (ViewGroup) null));
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            ArrayList<TicketRef> arrayList = this.items;
            if (arrayList != null) {
                return arrayList.size();
            }
            return 0;
        }

        class ServiceViewHolder extends RecyclerView.ViewHolder {
            protected TextView label;
            protected SwitchCompat toggle;

            public ServiceViewHolder(View view) {
                super(view);
                this.label = (TextView) view.findViewById(R.id.lbl_text1);
                this.toggle = (SwitchCompat) view.findViewById(R.id.tgl);
            }
        }
    }

    /**
     * Statuses -450 and 0 show the internal error both as a message and in the error label, -20
     * logs out and 1 builds the list. Any other status only dismisses the progress.
     */
    private void loadServices() {
        showProgressTitled("", getResources().getString(R.string.processing));
        clearErrorLabel();

        String serviceUrl = AppSettings.getInstance(ServicesActivity.this).getServiceUrl();
        String language = Locale.getDefault().getLanguage();

        OrderService.fetchServices(getApplicationContext(), host, language, serviceUrl,
                new Response.Listener<ListResult>() {
                    @Override
                    public void onResponse(ListResult response) {
                        try {
                            int i = response.status;
                            if (i == -450) {
                                Log.d("HypraPro", "MobileJSONParseError, getDataFromServer");
                                MessageDisplay.showErrorResource(ServicesActivity.this, R.string.internal_error);
                                showErrorResource(R.string.internal_error);
                            } else if (i == -20) {
                                MyApplication.logoutToLogin(ServicesActivity.this, "invalid_session");
                            } else if (i == 0) {
                                Log.d("HypraPro", "ServerResponse_Error, getDataFromServer");
                                MessageDisplay.showErrorResource(ServicesActivity.this, R.string.internal_error);
                                showErrorResource(R.string.internal_error);

                            } else if (i == 1) {
                                showServices(response);
                            }
                        } finally {
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            // The same text goes to the message display and to the error label.
                            String errorMessage = VolleyManager.errorMessage(volleyError, ServicesActivity.this);
                            MessageDisplay.showErrorMessage(ServicesActivity.this, errorMessage);
                            ServicesActivity.this.showError(errorMessage);
                        } finally {
                            dismissProgress();
                        }
                    }
                }
        );
    }

    private void setupRecyclerView() {
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), 40));
    }

    /**
     * count from the result decides whether the switches can be toggled. The new adapter replaces
     * any earlier one.
     */
    private void showServices(ListResult listResult) {
        this.adapter = new ServiceAdapter(listResult.entries, listResult.count);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * i is the ticket's seat and z is the requested on or off state.
     */
    private void updateServiceState(final int i, final boolean z) {
        clearErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));
        String USERLANG = AppSettings.getInstance(ServicesActivity.this).getServiceUrl();
        String lang = Locale.getDefault().getLanguage();
        Response.Listener<Integer> responseListener = response -> {
            try {
                if (response == -450) {
                    Log.e("HypraPro", "ServicesActivity.sendUpdateService : ServerResponse_Error");
                    MessageDisplay.showErrorResource(ServicesActivity.this, R.string.error_operation_failed);
                    showErrorResource(R.string.error_operation_failed);
                } else if (response == -400) {
                    Log.e("HypraPro", "ServicesActivity.sendUpdateService : ServerResponse_Error");
                    MessageDisplay.showErrorResource(ServicesActivity.this, R.string.error_operation_failed);
                    showErrorResource(R.string.error_operation_failed);
                } else if (response == -20) {
                    MyApplication.logoutToLogin(ServicesActivity.this, "invalid_session");
                } else if (response == 0) {
                    Log.e("HypraPro", "ServicesActivity.sendUpdateService : ServerResponse_Error");
                    MessageDisplay.showErrorResource(ServicesActivity.this, R.string.error_operation_failed);
                    showErrorResource(R.string.error_operation_failed);
                } else if (response == 1) {
                    // Linear search for the first item with this seat, whose price is set to 1 or
                    // 0. For example, seat 7 switched on becomes price 1, and its label gets the
                    // heading colour on rebind.
                    if (adapter != null) {
                        int i2 = 0;
                        while (true) {
                            if (i2 >= adapter.getItemCount()) {
                                break;
                            } else if (adapter.items.get(i2).seat == i) {
                                adapter.items.get(i2).price = z ? 1 : 0;
                                adapter.notifyDataSetChanged();
                                break;
                            } else {
                                i2++;
                            }
                        }
                    }
                    Toast.makeText(ServicesActivity.this, ServicesActivity.this.getResources().getString(R.string.msg_operartion_success), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("HypraPro", "ServicesActivity.sendUpdateService : default");
                    MessageDisplay.showErrorResource(ServicesActivity.this, R.string.error_operation_failed);
                    showErrorResource(R.string.error_operation_failed);
                }
            } finally {
                // The adapter is refreshed on every outcome. A failed request leaves price
                // unchanged, so rebinding returns the switch to its stored state.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                dismissProgress();
            }
        };
        Response.ErrorListener errorListener = error -> {
            try {
                String errorMessage = VolleyManager.errorMessage(error, ServicesActivity.this);
                MessageDisplay.showErrorMessage(ServicesActivity.this, errorMessage);
                ServicesActivity.this.showError(errorMessage);
                // adapter is not null here, because this request only starts from a switch in a
                // row that the adapter built.
                ServicesActivity.this.adapter.notifyDataSetChanged();
            } finally {
                ServicesActivity.this.dismissProgress();
            }
        };
        OrderService.setService(getApplicationContext(),this.host, i, z, lang, USERLANG, responseListener, errorListener);
    }

    @Override // app.base.BaseDrawerActivity
    protected int getHiddenMenuItemId() {
        return R.id.nav_service;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            returnHome();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);

        super.setupNavigationDrawer();
        super.setupToolbar();

        // Without a stored session the user is logged out, and the method returns before host is
        // set or anything is loaded.
        final Session loginResponse = LoginPrefs.getInstance(ServicesActivity.this).getLoginResponse();
        if (loginResponse == null) {
            MyApplication.logoutToLogin(ServicesActivity.this, "invalid_session");
            return;
        }
        this.host = loginResponse.host;

        setupRecyclerView();
        loadServices();
    }
}
