/*
 * Shows four fixed quote-request categories and fills in their counts from the order service. The
 * category list is built locally, and each view creation calls loadCategories, which returns early
 * if no session exists or the last successful load is at most five minutes old. Otherwise it
 * checks the stored login and the location, turns progress on and fetches the counts; the success
 * callback records the load time and passes the four counts to the adapter.
 */
package com.pelterix.hyprapro.quoterequest.fragments;

import com.android.volley.VolleyError;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;

import app.config.LocationHelper;

import app.quotes.CountListAdapter;

import app.model.StatusResult;

import com.pelterix.common.types.CounterRecord;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.callbacks.CountClickListener;


public class QuoteRequestCategoryFragment extends Fragment {

    private final int gridColumns = 5;
    private CountClickListener presenter;
    private int columnCount = 1;

    CountListAdapter categoryAdapter;
    /**
     * Time of the last successful load in milliseconds; starting at 0 makes the first age far
     * above five minutes, so the first load always proceeds past the freshness check.
     */
    long lastLoadTime = 0;

    /**
     * Built once and reused across view rebuilds, since onCreateView only rebuilds it when null or
     * empty.
     */
    ArrayList<StatusResult> categories = null;

    public QuoteRequestCategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            columnCount = args.getInt("column-count");
        }
    }

    private void onCloseClicked(View v) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Only status 1 with an adapter present records the load time, so failed or unhandled statuses
     * leave the next call free to retry; statuses other than 1, 0 and -20 only clear progress.
     */
    private void onCategoriesLoaded(CounterRecord r) {
        presenter.onProgressChanged(false);

        switch (r.status) {
            case 1:
                if (categoryAdapter != null) {
                    lastLoadTime = System.currentTimeMillis();
                    categoryAdapter.setCounts(r.first, r.second, r.third, r.fourth);
                }
                break;
            case 0:
                MessageDisplay.showErrorResource(getActivity(), R.string.error_operation_failed);
                break;
            case -20:
                MyApplication.logoutToLogin(getActivity(), "invalid_session");
                break;
        }
    }

    private void onCategoriesError(VolleyError er) {
        presenter.onProgressChanged(false);

        if (er != null) {
            MessageDisplay.showErrorDetails(getActivity(), er);
        }
    }

    public static QuoteRequestCategoryFragment newInstance(int columnCount, CountClickListener presenter) {
        QuoteRequestCategoryFragment fragment = new QuoteRequestCategoryFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        fragment.setPresenter(presenter);
        return fragment;
    }

    /**
     * Category ids 1 to 4 are paired with their labels in this fixed order.
     */
    private void buildCategories() {
        categories = new ArrayList<>();
        categories.add(new StatusResult(1, getString(R.string.quote_request_category_my_offers)));
        categories.add(new StatusResult(2, getString(R.string.quote_request_category_my_accepted_offers)));
        categories.add(new StatusResult(3, getString(R.string.quote_request_category_in_progress)));
        categories.add(new StatusResult(4, getString(R.string.quote_request_category_closed)));
    }

    /**
     * Order matters: the session check runs before the freshness check, so a missing session still
     * asks for login even right after a load.
     */
    private void loadCategories(Context context) {

        MessageDisplay.dismissIfShowing();

        if (!presenter.hasActiveSession()) {
            presenter.onLoginRequired();
            return;
        }

        // Skip reloading while the last successful load is less than five minutes old
        final long diff = System.currentTimeMillis() - lastLoadTime;
        final long expire = TimeUnit.MINUTES.toMillis(5);
        if (diff <= expire) {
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

        String customer = AppSettings.getInstance(context).getServiceUrl();
        OrderService.fetchQuoteRequestsCategory(context, ses.host, Locale.getDefault().getLanguage(), customer,
                (CounterRecord r) -> onCategoriesLoaded(r), (VolleyError er) -> onCategoriesError(er));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quote_request_category_list, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(
                columnCount <= 1 ? new LinearLayoutManager(view.getContext()) :
                        new GridLayoutManager(view.getContext(), columnCount));

        if (categories == null || categories.size() == 0) {
            buildCategories();
        }

        // A new adapter is made for each view, and counts reach it only when a load actually runs
        // past the five-minute check.
        categoryAdapter = new CountListAdapter(categories, presenter);
        recyclerView.setAdapter(categoryAdapter);

        view.findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, but the five-minute window makes repeat calls return
        // without a request.
        loadCategories(getContext());
    }

    public void setPresenter(CountClickListener presenter) {
        this.presenter = presenter;
    }
}
