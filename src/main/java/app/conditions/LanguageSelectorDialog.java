/*
 * Dialog, opened from SettingsActivity, that lists languages for the session host as checkboxes
 * and saves the ticked ones. onCreate checks the session, binds the buttons and installs an empty
 * adapter, then loadLanguages fetches the list, and a status 1 reply replaces the adapter. Each
 * checkbox writes its state into NamedItem.position, 1 when ticked and 0 when not. saveSelection
 * reads that field back to build a comma-separated code list for setSpokenLanguages. Errors appear
 * in an in-dialog label, and a status of -20 logs out.
 */
package app.conditions;

import com.android.volley.VolleyError;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.OrderService;

import com.pelterix.common.types.Session;
import com.pelterix.common.types.ItemListResponse;
import com.pelterix.common.types.NamedItem;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.SettingsActivity;

import java.util.ArrayList;

import com.android.volley.Response;

public class LanguageSelectorDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    LanguageAdapter adapter = null;
    SettingsActivity settingsActivity = null;
    RecyclerView languageList;
    /**
     * Session host, set in onCreate just before loadLanguages. The load and save requests both
     * send it.
     */
    String personId;

    public LanguageSelectorDialog(@NonNull Context context) {
        super(context, R.style.AppDialog_Alert);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationShowFromBottom;
        // The context must be a SettingsActivity; any other type throws ClassCastException here.
        settingsActivity = (SettingsActivity) context;
    }

    /**
     * Clears any previous error first. The error listener shows the generic failure text only for
     * a non-null error.
     */
    private void loadLanguages() {
        clearError();
        final Context context = getContext();
        final AppSettings settings = AppSettings.getInstance(context);
        final String serviceUrl = settings.getServiceUrl();
        Response.Listener<ItemListResponse> success = new Response.Listener<ItemListResponse>() {
            @Override
            public void onResponse(ItemListResponse response) {
                handleLoadResponse(response);
            }
        };
        app.core.OrderService.fetchLanguages(context.getApplicationContext(), personId, serviceUrl, success, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null){
                    showError(getContext().getResources().getString(R.string.error_operation_failed));
                }
            }
        });
    }

    private void setupList() {
        languageList = findViewById(R.id.recycler_view);
        final Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        languageList.setLayoutManager(layoutManager);
        // Starts with an empty adapter, so the list and saveSelection work before the reply
        // arrives; a save made then sends an empty string.
        adapter = new LanguageAdapter(new ArrayList<>());
        languageList.setAdapter(adapter);
    }

    /**
     * Statuses -450, -400 and 0 share one path that logs and shows the internal-error text. Any
     * status not listed here is ignored.
     */
    private void handleLoadResponse(ItemListResponse response) {
        switch (response.status) {
            case -450:
            case -400:
            case 0:
                String message = getContext().getResources().getString(R.string.internal_error);
                Log.e("FieldApp", message);
                showError(message);
                break;
            case -20:
                MyApplication.logoutToLogin(settingsActivity, "invalid_session");
                break;
            case 1:
                showLanguages(response.items);
                break;
        }
    }

    private void showLanguages(ArrayList<NamedItem> items) {
        // Builds a new adapter rather than updating the old one. saveSelection reads whichever
        // adapter is current.
        adapter = new LanguageAdapter(items);
        languageList.setAdapter(adapter);
    }

    /**
     * Codes are collected in list order. For en ticked, fr unticked and de ticked, the string is
     * "en,de". With nothing ticked it is "".
     */
    private void saveSelection() {
        int size = adapter.getItemCount();
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            NamedItem item = adapter.items.get(i);
            if (item.position == 1) {
                codes.add(item.code);
            }
        }
        saveLanguages(TextUtils.join(",", codes));
    }

    private void saveLanguages(String languages) {
        clearError();
        final Context context = getContext();
        final AppSettings settings = AppSettings.getInstance(context);
        final String serviceUrl = settings.getServiceUrl();
        Response.Listener<ItemListResponse> success = new Response.Listener<ItemListResponse>() {
            @Override
            public void onResponse(ItemListResponse reply) {
                // Only status 1 closes the dialog. Each failure status logs its own message but
                // shows the same generic error, so the dialog stays open for a retry.
                switch (reply.status) {
                    case -450:
                        Log.e("FieldApp", "LanguageSelector.setSpockenLanguages : MobileJSONParseError");
                        showError(getContext().getString(R.string.error_operation_failed));
                        break;
                    case -400:
                        Log.e("FieldApp", "LanguageSelector.setSpockenLanguages : MobileInternalError");
                        showError(getContext().getString(R.string.error_operation_failed));
                        break;
                    case -20:
                        MyApplication.logoutToLogin(settingsActivity, "invalid_session");
                        break;
                    case 0:
                        Log.e("FieldApp", "LanguageSelector.setSpockenLanguages : ServerResponseError");
                        showError(getContext().getString(R.string.error_operation_failed));
                        break;
                    case 1:
                        String languageCsv = "";
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            NamedItem item = adapter.items.get(i);
                            if (item.position == 1) {
                                languageCsv += item.label + ", ";
                            }
                        }
                        dismiss();
                        break;
                    default:
                        Log.e("FieldApp", "LanguageSelector.setSpockenLanguages : default");
                        showError(getContext().getString(R.string.error_operation_failed));
                        break;
                }
            }
        };
        Response.ErrorListener failure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    showError(getContext().getResources().getString(R.string.error_operation_failed));
                }
            }
        };
        app.core.OrderService.setSpokenLanguages(context.getApplicationContext(),
                personId, languages, serviceUrl, success, failure);
    }

    @Override
    public void onClick(View view) {
        // Close uses cancel(), so an OnCancelListener, if one is set, runs; a successful save only
        // dismisses.
        switch (view.getId()) {
            case R.id.btn_close:
                this.cancel();
                break;
            case R.id.btn_save:
                saveSelection();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_select_languages);
        setTitle(R.string.dialog_select_language);

        // Without a session it returns before binding buttons or building the list, so nothing is
        // loaded.
        Session config = LoginPrefs.getInstance(getContext()).getLoginResponse();
        if (config == null) {
            MyApplication.logoutToLogin(settingsActivity, "invalid_session");
            return;
        }

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        setupList();
        // Must come before loadLanguages, which sends personId.
        personId = config.host;
        loadLanguages();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the label keeps its space and the list does not shift
     * when errors come and go.
     */
    public void clearError() {
        final TextView errorLabel = findViewById(R.id.lbl_error);
        if (errorLabel != null) {
            errorLabel.setText("");
            errorLabel.setVisibility(View.INVISIBLE);
        }
    }

    public void showError(String message) {
        final TextView errorLabel = findViewById(R.id.lbl_error);
        if (errorLabel != null) {
            errorLabel.setText(message);
            errorLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selection is stored in each NamedItem's position field, not in the adapter, so it survives
     * view recycling and is what saveSelection reads.
     */
    class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        private ArrayList<NamedItem> items;

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            public CheckBox checkBox;
            public NamedItem item;

            public LanguageViewHolder(View view) {
                super(view);
                checkBox = view.findViewById(R.id.chk);
            }
        }

        public LanguageAdapter(ArrayList<NamedItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            NamedItem item = this.items.get(position);
            holder.checkBox.setText(item.label);
            // The old listener is removed before setChecked. Otherwise, binding a recycled holder
            // would fire the previous item's listener and overwrite that item's position.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.position == 1);
            // The new listener writes through holder.item, so the holder must point at the item
            // now shown.
            holder.item = item;
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    holder.item.position = checked ? 1 : 0;
                }
            });
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_checkbox, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, for example when a reply carries no items.
            return this.items != null ? this.items.size() : 0;
        }
    }
}
