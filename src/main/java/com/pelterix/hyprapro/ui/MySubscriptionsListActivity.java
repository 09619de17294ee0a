/*
 * Shows the user's subscriptions and lets them switch to a list of available subscriptions and
 * back again. onCreate binds the buttons, builds both adapters in setupViews and requests the "My"
 * scope. loadSubscriptions records the requested scope in filter, shows progress and fetches
 * through OrderService. The OrderService callbacks either put the list adapter or the empty-state
 * adapter into the RecyclerView, or show an error. Every completion path ends in updateButtons,
 * which sets the buttons from filter, so the buttons follow the last requested scope. A missing
 * session at any entry point sends the user back to login.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDrawerActivity;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.VolleyManager;

import com.pelterix.common.types.AddressRecord;
import com.pelterix.common.types.ListScope;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.StopListResponse;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.sev.ui.SevWebViewActivity;

import java.util.ArrayList;
import java.util.Locale;

import ui.adapter.EmptyStateAdapter;
import ui.adapter.SubscriptionAdapter;


public class MySubscriptionsListActivity extends BaseDrawerActivity implements SubscriptionAdapter.SubscriptionClickListener  {
    RecyclerView recyclerView;
    SubscriptionAdapter adapter;
    EmptyStateAdapter emptyAdapter;
    /**
     * Scope of the last request, read by updateButtons and onResume.
     */
    ListScope filter = ListScope.My;

    Button btnClose;
    Button btnAdd;
    Button btnBack;

    private void showAvailable() {
        loadSubscriptions(ListScope.Available);
    }

    /**
     * Without a stored session this only logs out; otherwise the result arrives later through
     * onSubscriptionsLoaded or onLoadError.
     */
    private void loadSubscriptions(ListScope filter) {

        Session user = LoginPrefs.getInstance(this).getLoginResponse();
        if (user == null) {
            MyApplication.logoutToLogin(this,"invalid_session");
            return;
        }

        // Set before the request goes out, so a failed load still leaves the buttons matching the
        // requested scope.
        this.filter = filter;

        showProgressMessage(getResources().getString(R.string.processing));

        String cnm = AppSettings.getInstance(this).getServiceUrl();
        OrderService.fetchGs(getApplicationContext(), user.host, filter, cnm,
                (StopListResponse response) -> {
                    // Passes the scope captured for this request, so the empty message matches
                    // what was asked for even if filter changes before the reply.
                    onSubscriptionsLoaded(filter, response);
                },

                (VolleyError err)-> {
                    onLoadError(err);
                });
    }

    /**
     * The finally block hides progress and refreshes the buttons even if building or showing the
     * error message throws.
     */
    private void onLoadError(VolleyError err) {
        try {
            String msg = VolleyManager.errorMessage(err, getApplicationContext() );
            MessageDisplay.showErrorMessage(MySubscriptionsListActivity.this, msg);
        }
        finally {
            dismissProgress();
            updateButtons();
        }
    }

    /**
     * Status -20 logs out, 0 shows the server message or a generic failure, and 1 fills the list;
     * any other status only hides progress and refreshes the buttons in finally.
     */
    private void onSubscriptionsLoaded(ListScope filter, StopListResponse resp) {
        try {
            dismissProgress();

            switch (resp.status) {
                case -20:
                    // invalid session
                    MyApplication.logoutToLogin(this,"invalid_session");
                    // The finally block still runs updateButtons as this return completes.
                    return;
                case 0:
                    // operation failed
                    String msg = resp.hasMessage() ? resp.message : getResources().getString(R.string.error_operation_failed);
                    MessageDisplay.showErrorMessage(MySubscriptionsListActivity.this, msg);

                    break;
                // Null or empty stops go to the empty-state branch; the adapter made in setupViews
                // is normally reused through updateStops.
                case 1:
                    // success
                    if (resp.stops != null && resp.stops.size() > 0) {
                        // has data
                        if (adapter == null)
                            adapter = new SubscriptionAdapter(resp.stops, this);
                        else
                            adapter.updateStops(resp.stops);
                        // Set again on every load because an earlier empty result may have left
                        // emptyAdapter attached.
                        recyclerView.setAdapter(adapter);
                    }
                    else {
                        // A message from the server takes precedence over each scope's default
                        // empty text.
                        String empty;
                        // setup empty adapter
                        switch (filter) {
                            case My:
                                empty = resp.hasMessage() ? resp.message : getResources().getString(R.string.msg_empty_my_subscriptions);
                                emptyAdapter.setMessage(empty);
                                break;

                            case  Available:
                                empty = resp.hasMessage() ? resp.message : getResources().getString(R.string.msg_empty_subscriptions);
                                emptyAdapter.setMessage(empty);
                                break;
                        }

                        recyclerView.setAdapter(emptyAdapter);
                    }
                    break;
            }

        }
        finally {
            updateButtons();
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onAddClicked(View view) {
        showAvailable();
    }

    private void onBackClicked(View view) {
        loadSubscriptions(ListScope.My);
    }

    /**
     * Returns false and logs out without a session; otherwise attaches a vertical layout, a list
     * adapter over an empty list, and an empty-state adapter that starts with the "My" message.
     */
    private boolean setupViews() {

        // setup the adapter to load the data
        Session user = LoginPrefs.getInstance(this).getLoginResponse();
        if (user == null) {
            MyApplication.logoutToLogin(this,"invalid_session");
            return false;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SubscriptionAdapter(new ArrayList<>(), this);

        emptyAdapter = new EmptyStateAdapter(this, R.string.msg_empty_my_subscriptions);
        recyclerView.setAdapter(adapter);

        return true;
    }


    /**
     * My shows Close and Add and hides Back; Available shows only Back.
     */
    void updateButtons() {
        switch (filter)
        {
            case My:
                // visibility
                btnClose.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.GONE);
                break;

            case Available:
                btnClose.setVisibility(View.GONE);
                btnAdd.setVisibility(View.GONE);
                btnBack.setVisibility(View.VISIBLE);
                break;

            default:
        }
    }

    /**
     * zip decides the target: with zip and country the SEV web screen opens for country, with zip
     * but no country a URL page opens, and with no zip a toast appears only when street is set,
     * otherwise nothing happens.
     */
    @Override
    public void onSubscriptionClick(AddressRecord record) {
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(this,"invalid_session");
            return;
        }

        // checking for zip
        if (!TextUtils.isEmpty(record.zip)) {
            // country
            if (!TextUtils.isEmpty(record.country)) {
                // send rid
                SevWebViewActivity.startForLogin(record.country, this);
            }
            else {
                // zip is the base of the URL; for zip "/p", host "h" and language "en" this yields
                // "/p?suid=h&lang=en".
                String url = String.format("%s?suid=%s%s&lang=%s", record.zip, session.host, TextUtils.isEmpty(record.country) ? "" : "&rid=" + record.country, Locale.getDefault().getLanguage());
                UrlWebViewActivity.launch(url, true, this);
            }
        }
        else {
            if (!TextUtils.isEmpty(record.street)) {
                Toast.makeText(this, "Click", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected int getHiddenMenuItemId() {
        return R.id.nav_my_subscriptions;
    }

    /**
     * Buttons and adapters are bound before loadSubscriptions because its callbacks call
     * updateButtons and set adapters on recyclerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscriptions_list);
        super.setupNavigationDrawer();

        recyclerView = findViewById(R.id.recycler_view);

        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this::onCloseClicked);

        btnAdd = findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this::onAddClicked);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this::onBackClicked);
        setupViews();
        loadSubscriptions(ListScope.My);
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Right after onCreate, filter is already My, so the first resume does not load twice;
        // only the Available scope is reloaded when the user returns to this screen.
        if (filter==ListScope.Available)
            loadSubscriptions(filter);
    }
}
