/*
 * Shows one tab of "Submitted" invoices for a muid/puid pair and a tmode. The public factories
 * store a mode code with those values in the fragment arguments, and onCreate reads them back.
 * onViewCreated then binds the buttons, sets up a vertical list and loads rows from InvoiceDao
 * according to the mode. The host activity must implement View.OnClickListener, because both
 * buttons are wired straight to it. The row click listener must be given through setListener
 * before the first load, because the adapter keeps the listener it was built with.
 */
package com.pelterix.hyprapro.sev.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultListener;
import app.db.InvoiceDao;

import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

public class TransactionListFragment extends Fragment {
    private String trxMode;
    private String muid;
    private String puid;
    private TransactionAdapter adapter;
    private ResultListener listener = null;
    private Button addButton;
    private RecyclerView recyclerView;
    private String tmode;


    /**
     * Builds a fragment whose mode code is "mad".
     */
    public static TransactionListFragment newMadInstance(String muid, String puid, String tmode) {
        return newInstance("mad", muid, puid, tmode);
    }

    /**
     * Builds a fragment whose mode code is "mre".
     */
    public static TransactionListFragment newRefundInstance(String muid, String puid, String tmode) {
        return newInstance("mre", muid, puid, tmode);
    }

    /**
     * Builds a fragment whose mode code is "mrf".
     */
    public static TransactionListFragment newReceiptInstance(String muid, String puid, String tmode) {
        return newInstance("mrf", muid, puid, tmode);
    }

    /**
     * The values go into arguments rather than fields, so they come back when the system recreates
     * the fragment.
     */
    private static TransactionListFragment newInstance(String mode, String muid, String puid, String tmode) {
        TransactionListFragment instance = new TransactionListFragment();
        Bundle args = new Bundle();
        args.putString("trxMode", mode);
        args.putString("muid", muid);
        args.putString("puid", puid);
        args.putString("tmode", tmode);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_transaction_lists, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        setupRecycler();
        loadTransactions();
    }

    private void bindViews(View rootView) {
        // Each button is optional; when present its clicks go to the host activity, and the cast
        // throws if the activity is not a View.OnClickListener.
        Button closeBtn = rootView.findViewById(R.id.btn_close);
        if (closeBtn != null) {
            closeBtn.setOnClickListener((View.OnClickListener) getActivity());
        }
        addButton = rootView.findViewById(R.id.btn_add);
        if (addButton != null) {
            addButton.setOnClickListener((View.OnClickListener) getActivity());
        }
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadTransactions() {
        ArrayList<InvoiceRecord> list;
        // Each mode code selects a different InvoiceDao query for "Submitted" records; an unknown
        // code shows an empty list.
        switch (trxMode) {
            case "mad":
                list = InvoiceDao.loadAddedInvoices(muid, puid, "Submitted", tmode,  getContext());
                break;
            case "mre":
                list = InvoiceDao.emptyInvoiceList(muid, puid,  "Submitted", tmode, getContext());
                break;
            case "mrf":
                list = InvoiceDao.loadRefundInvoices(muid, puid, "Submitted", tmode,  getContext());
                break;
            default:
                list = new ArrayList<>();
                break;
        }
        // The first load builds the adapter with the listener set at that time. Later loads only
        // swap the list and refresh; each new view gets the adapter.
        if (adapter == null) {
            adapter = new TransactionAdapter(list, listener, getResources());
        } else {
            adapter.setItems(list, true);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only takes effect if called before the first load; an adapter that already exists keeps its
     * earlier listener.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments all four values stay null.
        if (args != null) {
            trxMode = args.getString("trxMode");
            muid = args.getString("muid");
            puid = args.getString("puid");
            tmode = args.getString("tmode");
        }
    }
}
