/*
 * Presents the report menu as a two-column grid and routes each tapped entry to a dialog, a toast,
 * another screen or a web view. setupMenu builds four ReportMenuItem entries (device info, user
 * report, history, operations) and hands them to ReportMenuAdapter with the activity as the
 * listener. onComplete receives the tapped item and switches on its id. Device info goes through a
 * multi-select choice dialog whose result is shown by SevInfoFragment. The operations entry builds
 * a relative report URL and opens it in SevUrlWebViewActivity.
 */
package com.pelterix.hyprapro.sev.ui;

import app.dialogs.InvoiceDetailDialog;
import app.dialogs.SevInfoFragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultListener;
import app.core.LoginPrefs;
import app.billing.sales.ChoiceDialogs;
import menu.ReportMenuAdapter;
import menu.ReportMenuItem;

import com.pelterix.common.sev.types.NamedValue;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.BaseHyprActivity;

import java.util.ArrayList;
import java.util.Locale;

public class SevReportOptionsActivity extends BaseHyprActivity implements ResultListener {
    RecyclerView recyclerView;

    private final int deviceInfoId = 49;
    private final int detailsId = 50;
    private final int userReportId = 51;
    private final int additionsId = 52;
    private final int controlReportsId = 53;
    private final int historyId = 60;
    private final int operationsId = 70;

    /**
     * With the clear-top flag, an existing instance of this screen in the task has the activities
     * above it closed instead of a second copy being stacked.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SevReportOptionsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP
        intent.setFlags(67108864);
        context.startActivity(intent);
    }
    /**
     * The order of the adds fills the two-column grid row by row: device info and user report on
     * the first row, history and operations on the second.
     */
    private void setupMenu() {
        recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ArrayList<ReportMenuItem> items = new ArrayList<>();

        Resources res = getResources();
        String label = res.getString(R.string.sev_rpt_device_info);
        items.add(new ReportMenuItem(deviceInfoId, label, R.drawable.ic_sev_dash_report_device_info));
        label = res.getString(R.string.sev_rpt_user_report);
        items.add(new ReportMenuItem(userReportId, label, R.drawable.ic_sev_dash_report_user_report));
        label = res.getString(R.string.sev_rpt_history);
        items.add(new ReportMenuItem(historyId, label, R.drawable.ic_sev_dash_report_history));
        label = res.getString(R.string.sev_rpt_operations);
        items.add(new ReportMenuItem(operationsId, label, R.drawable.ic_sev_dash_report_operations));

        ReportMenuAdapter adapter = new ReportMenuAdapter(items, this);
        recyclerView.setAdapter(adapter);
    }

    private void closeScreen(View v) {
        finish();
    }

    /**
     * The cast assumes the choice dialog delivers a NamedValue; any other object would throw
     * ClassCastException.
     */
    private void showDeviceInfo(Object info) {
        NamedValue nv = (NamedValue)info;
        SevInfoFragment.newInstance(nv, this);
    }

    @Override
    public void onProgress(int id, Object data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sev_report_options);
        super.setupToolbarWithIcon(null);
        final SevReportOptionsActivity This = this;
        findViewById(R.id.btn_close).setOnClickListener(
        (v)-> This.closeScreen(v));

        setupMenu();
    }

    @Override
    public void onComplete(Object sender) {

        // The cast assumes the adapter delivers the tapped ReportMenuItem; the switch uses only
        // its id.
        ReportMenuItem type = (ReportMenuItem)sender;
        String msg;
        switch (type.id) {
            case detailsId:
                msg = "Details Clicked...";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                break;

            case userReportId:
                InvoiceDetailDialog.newInstance(this);

                break;

            case additionsId:
                msg = "Additions Clicked...";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                break;

            case controlReportsId:
                msg = "Control Reports Clicked...";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                break;

            case deviceInfoId:
                // The dialog's selection is forwarded to showDeviceInfo, which expects a
                // NamedValue.
                ChoiceDialogs.showMultiSelect(this, (selected)-> showDeviceInfo(selected));
                break;

            case historyId:
                SevReportHistoryActivity.start(this);
                break;
            case operationsId:

                // The language code of the default locale, for example "en", fills the lang
                // parameter.
                String ent = Locale.getDefault().getLanguage();

                String token = "ARQ";
                String url = "/partners/sev/exampleapp/operationsReport.aspx?suid=%s&lang=%s&rid=%s";
                // Placeholders are filled in order: suid gets the login response host, lang the
                // language, and rid the token; a host "abc" with language "en" gives
                // ...operationsReport.aspx?suid=abc&lang=en&rid=ARQ.
                url = String.format(url, LoginPrefs.getInstance(this).getLoginResponse().host, ent, token);

                // The URL is a path and query only, with no scheme or host, and start4 receives it
                // in that form.
                SevUrlWebViewActivity.start4(url, this);
                break;
        }
    }
}
