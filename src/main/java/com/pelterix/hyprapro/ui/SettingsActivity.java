/*
 * Shows a settings screen as a vertical list of rows, each tied to a fixed integer id, and opens
 * the matching dialog or activity when a row is tapped. onCreate builds the list through
 * loadSettingsList, which reads the stored Session and adds three extra rows only when
 * session.enabled is false. SettingsAdapter binds SettingsItem rows and passes taps back through
 * OnSettingSelectedListener to onSettingSelected, which switches on the id. A missing session
 * sends the user to login instead. A separate switch saves an orientation preference and applies
 * it at once, and the language dialog is kept in a field so onDestroy can dismiss it.
 */
package com.pelterix.hyprapro.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDrawerActivity;
import app.conditions.CustomerRelationshipDialog;
import app.conditions.LanguageSelectorDialog;
import app.conditions.PaymentSelectorDialog;
import app.conditions.ProConditionsDialog;
import app.core.LoginPrefs;
import app.core.UiUtils;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

public class SettingsActivity extends BaseDrawerActivity {


    /**
     * Callback from SettingsAdapter to the activity; it receives the id of the tapped row, which
     * is one of the row id constants below.
     */
    interface OnSettingSelectedListener {
        public void onSettingSelected(int settingId);
    }

    RecyclerView recyclerView;
    SettingsAdapter adapter;

    /**
     * Row ids. They must stay distinct because onSettingSelected switches on them, and they are
     * final fields with literal values, so they count as constants and can be used as case labels.
     */
    private final int spokenLanguagesItem = 1;
    private final int ringtonesItem = 2;
    private final int conditionsItem = 3;
    private final int paymentsItem = 4;
    private final int printerItem = 5;
    private final int customerRelationshipItem = 6;

    /**
     * Supplies the base class with this screen's drawer menu item id, nav_setting.
     */
    @Override
    protected int getHiddenMenuItemId() {
        return R.id.nav_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        super.setupNavigationDrawer();
        super.refreshStatusInfo();
        // loadSettingsList does its own session check, so with no stored session it returns before
        // touching the RecyclerView.
        loadSettingsList();
        // Without a session the orientation switch is never wired up, because the screen is being
        // left for login.
        if(LoginPrefs.getInstance(this).getLoginResponse() == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        SwitchCompat orientationSwitch = findViewById(R.id.switch_orientation);
        // The initial state comes from the saved preference. setChecked runs before the listener
        // is attached, so it neither saves the value nor toggles orientation.
        orientationSwitch.setChecked(LoginPrefs.getInstance(this).isPorEnabled());

        orientationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the choice first, then calls toggleOrientation to apply it to this
                // activity.
                LoginPrefs.getInstance(SettingsActivity.this).savePor(isChecked);
                UiUtils.toggleOrientation(SettingsActivity.this);

            }
        });



    }

    private void loadSettingsList(){

        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if(session ==  null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Vertical list, not reversed.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // Insertion order is display order: payments, printer, then conditions, spoken languages
        // and ringtones only when session.enabled is false, and customer relationship last. With
        // enabled true the list has 3 rows; otherwise it has 6.
        ArrayList<SettingsItem> settings = new ArrayList<>();

        // Every description is an empty string, so onBindViewHolder hides the description view on
        // each row.
        settings.add(new SettingsItem(paymentsItem, getString(R.string.settings_payments), ""));
        settings.add(new SettingsItem(printerItem, getString(R.string.settings_printer), ""));

        if(!session.enabled){
            settings.add(new SettingsItem(conditionsItem, getString(R.string.settings_conditions), ""));
            settings.add(new SettingsItem(spokenLanguagesItem, getString(R.string.settings_spoken_languages), ""));
            settings.add(new SettingsItem(ringtonesItem, getString(R.string.settings_ringtones), ""));
        }

        settings.add(new SettingsItem(customerRelationshipItem, getString(R.string.settings_customer_relationship), ""));


        // Captured so the anonymous listener can reach the outer activity's private
        // onSettingSelected.
        SettingsActivity activity = this;
        adapter = new SettingsAdapter(settings, new OnSettingSelectedListener() {
            @Override
            public void onSettingSelected(int settingId) {
                activity.onSettingSelected(settingId);
            }
        });
        recyclerView.setAdapter(adapter);




    }


    /**
     * Dispatches on the row id; an id with no case is ignored. Only the language dialog is kept in
     * a field for onDestroy. The other cases call static newInstance, launch or start helpers and
     * keep no reference.
     */
    private void onSettingSelected(int settingId){

        switch (settingId) {
            case printerItem:
                PrinterSettingsActivity.launch(this);
                break;
            case conditionsItem:
                ProConditionsDialog.newInstance(this);
                break;
            case paymentsItem:
                PaymentSelectorDialog.newInstance(this);
                break;
            case spokenLanguagesItem:
                // Overwrites any earlier reference, so only the latest language dialog is tracked.
                languageDialog = new LanguageSelectorDialog(this);
                languageDialog.show();
                break;
            case ringtonesItem:
                RingtoneTypesActivity.start(this);
                break;
            case customerRelationshipItem:
                CustomerRelationshipDialog.newInstance(this);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses a language dialog that is still showing before teardown, then clears the
        // reference.
        if(languageDialog != null && languageDialog.isShowing()){
            languageDialog.dismiss();
            languageDialog = null;
        }
        super.onDestroy();
    }

    LanguageSelectorDialog languageDialog = null;



    /**
     * Binds SettingsItem rows to inflated row_settings views and forwards each tap to listener
     * with the item's id.
     */
    class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {


        private ArrayList<SettingsItem> items;
        OnSettingSelectedListener listener;


        public SettingsAdapter(ArrayList<SettingsItem> items, OnSettingSelectedListener listener) {
            this.items = items;
            this.listener = listener;
        }


        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items != null ? items.size() : 0;
        }


        @Override
        public void onBindViewHolder(SettingsViewHolder viewHolder, int position) {


            final SettingsItem item = items.get(position);
            viewHolder.titleView.setText(item.title);

            // A null or empty description gets GONE so the view takes no space. The else branch
            // also matters on a recycled holder that showed a description earlier.
            if (!TextUtils.isEmpty(item.description)){
                viewHolder.descriptionView.setText(item.description);
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
            }
            else
                viewHolder.descriptionView.setVisibility(View.GONE);

            // The click listener is set again on every bind because holders are reused across
            // positions; the lambda captures the item at this position.
            viewHolder.itemView.setOnClickListener(v -> onItemClick(item, v));
        }


        private void onItemClick(SettingsItem item, View view){
            // With a null listener, taps are ignored.
            if(listener != null){
                listener.onSettingSelected(item.id);
            }
        }

        @Override
        public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_settings, parent, false);
            SettingsViewHolder holder = new SettingsViewHolder(itemView);
            return holder;
        }


        class SettingsViewHolder extends RecyclerView.ViewHolder {
            protected TextView titleView;
            protected TextView descriptionView;


            public SettingsViewHolder(View v) {
                super(v);
                titleView = (TextView) v.findViewById(R.id.lbl_name);
                descriptionView = (TextView) v.findViewById(R.id.lbl_description);

            }
        }

    }

    /**
     * Plain holder for a row's id, title and description, filled once in loadSettingsList.
     */
    class SettingsItem {
        public int id;
        public String title;
        public String description;

        public SettingsItem(int id, String title, String description) {
            this.id = id;
            this.title = title;
            this.description = description;
        }
    }


}
