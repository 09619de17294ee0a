/*
 * Shows the signed-in driver's VAD records in a vertical list read from VadDao, with buttons to
 * close the screen, search, or create a record. onCreate wires the three buttons and calls
 * loadVads, which builds the RecyclerView and a VadAdapter. onResume later swaps in a fresh list
 * from the same query, so changes made in another screen show up on return. Tapping a row passes
 * that record's firstName value to VadActivity, while the new button passes null. The search
 * button opens a ReportDialogFragment whose DateRange result openSearchResult turns into a query
 * string for UrlWebViewActivity.
 */
package com.pelterix.hyprapro.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDrawerActivity;
import app.core.DateUtils;
import app.core.DeviceUtils;
import app.core.LoginPrefs;
import app.database.VadDao;
import app.dialog.ReportDialogFragment;

import com.pelterix.common.types.DateRange;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.VehicleInfo;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VadListActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Stays null when loadVads returns early on a missing session, and onResume relies on that to
     * skip reloading.
     */
    RecyclerView recyclerView;

    /**
     * Passes null where openVad passes a row's firstName value.
     */
    private void openNewVad() {
        VadActivity.start(null, this);
    }

    private void openSearch() {
        // The dialog hands its DateRange to the callback, and openSearchResult does nothing when
        // that value is null.
        ReportDialogFragment.newInstance(
                this,
                options -> openSearchResult(options)
        );
    }

    /**
     * Builds the list from scratch: layout manager, animator and a new adapter over the records
     * that VadDao returns for session.path. It must run after setContentView so that findViewById
     * can find the recycler view.
     */
    private void loadVads() {
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if(session == null){
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ArrayList<VehicleInfo> vads = VadDao.getVadsByDriver(session.path, this);
        VadAdapter adapter = new VadAdapter(vads, new VadItemClickListener() {
            @Override
            public void onItemClick(VehicleInfo vad) {
                openVad(vad);

            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void openSearchResult(DateRange options){
        if(options == null){
            return;
        }
        String suid = LoginPrefs.getInstance(this).getLoginResponse().host;
        // The base query carries the session host as suid, the device language and the app version
        // code. Each optional filter is appended only when it is set. For example, an end date
        // plus a note of "a b", with no start date or label, adds &end=<compact minute>&inc=a%20b.
        String sUrl = String.format("/Partners/Hypra/Web/Vad/SearchResult.aspx?suid=%s&lang=%s&v=%d",
                suid,
                Locale.getDefault().getLanguage(),
                DeviceUtils.getAppVersion(this).code
        );

        if(options.getStartDate() != null){
            sUrl += "&start=" + DateUtils.formatCompactMinute(options.getStartDate());
        }

        if(options.getEndDate() != null){
            sUrl += "&end=" + DateUtils.formatCompactMinute(options.getEndDate());
        }

        String status = options.getLabel();
        if(status != null && !status.isEmpty()){
            // The label and note are URI-encoded, so spaces or ampersands in them cannot break the
            // query string.
            sUrl += "&vuid=" + Uri.encode(status);
        }

        String note = options.getNote();
        if (!TextUtils.isEmpty(note)) {
            sUrl += "&inc=" + Uri.encode(note);
        }

        UrlWebViewActivity.launch(sUrl, true, this);
    }

    private void openVad(VehicleInfo vad){
        VadActivity.start(vad.firstName, this);
    }

    @Override
    public void onClick(View view) {
        // Only the three buttons registered in onCreate send clicks here, and any other id is
        // ignored.
        switch (view.getId()) {

            case R.id.btn_close :
                finish();
                break;

            case R.id.btn_search:
                openSearch();
                break;

            case R.id.btn_new:
                openNewVad();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vad_list);
        super.setupNavigationDrawer();

        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_new).setOnClickListener(this);

        loadVads();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reload the list when coming back, e.g. after editing a VAD
        if (recyclerView != null) {

            // The adapter is null only if loadVads never reached setAdapter. The list is replaced
            // rather than mutated, so notifyDataSetChanged must rebind every row. The private
            // items field is reachable here because VadAdapter is nested in this class.
            VadAdapter adapter = (VadAdapter) recyclerView.getAdapter();
            if (adapter != null) {

                Session session = LoginPrefs.getInstance(this).getLoginResponse();
                if(session == null){
                    MyApplication.logoutToLogin(this, "invalid_session");
                    return;
                }
                adapter.items = VadDao.getVadsByDriver(session.path, this);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Non-static inner class, so that bind can call the activity's getResources.
     */
    public class VadViewHolder extends RecyclerView.ViewHolder {
        protected TextView dateView, saaqView;
        protected ImageView imageView;
        VadItemClickListener listener;

        public VadViewHolder(View v, VadItemClickListener listener) {
            super(v);

            this.listener = listener;

            dateView = (TextView) v.findViewById(R.id.date);
            saaqView = (TextView) v.findViewById(R.id.saaq_number);
            imageView = (ImageView) v.findViewById(R.id.image);
        }

        public void bind(final VehicleInfo vad) {

            // firstName is read as a compact timestamp with seconds and shown again as yyyy-MM-dd
            // HH:mm:ss inside the date_s string.
            Date date = DateUtils.parseCompactSecond(vad.firstName);
            dateView.setText(getResources().getString(R.string.date_s, DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", date)));

            saaqView.setText(getResources().getString(R.string.saaq_number_s, vad.lastName));

            // Both branches set visibility because holders are recycled. A row with gender 0 or
            // less must hide an image that an earlier row made visible.
            if(vad.gender > 0){
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            // Each bind replaces the listener, so a recycled row reports the record it now shows.
            itemView.setOnClickListener(v -> notifyClick(vad, v));

        }

        private void notifyClick(VehicleInfo vad, View v) {
            if (listener != null) {
                listener.onItemClick(vad);
            }
        }
    }

    public class VadAdapter extends RecyclerView.Adapter<VadViewHolder> {

        private ArrayList<VehicleInfo> items;
        VadItemClickListener listener;


        public VadAdapter(ArrayList<VehicleInfo> vads, VadItemClickListener listener) {
            this.items = vads;
            this.listener = listener;
        }

        @Override
        public VadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_vad, parent, false);
            return new VadViewHolder(v, this.listener);
        }

        @Override
        public void onBindViewHolder(VadViewHolder holder, int position) {
            holder.bind(this.items.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of failing.
            if (items != null) {
                return this.items.size();
            }
            return 0;
        }
    }

    interface VadItemClickListener {
        void onItemClick(final VehicleInfo vad);
    }
}
