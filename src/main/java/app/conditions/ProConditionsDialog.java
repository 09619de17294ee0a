/*
 * Fetches a list of on/off conditions and up to three tiers of radius and amount limits from the
 * server, shows the conditions as switches in a RecyclerView and the limits in five dropdowns, and
 * sends each change back. populateViews installs an empty ConditionAdapter, then loadConditions
 * calls OrderService.fetchProConditions; handleConditionsResponse fills the list and, when
 * pageInfo allows, runs bindRadiusSpinner, bindCallRadius, bindAmount3 and updatePanels in that
 * order. Toggling a switch goes through onConditionToggled and sendCondition to
 * handleConditionUpdated, which updates that row's rank. Picking a dropdown entry goes through
 * sendRadiusUpdate and sendUpdate to handleUpdateResponse, whose applyServerValues rewrites all
 * five selections and the three labels. The selected fields and the three item lists are the state
 * these paths share.
 */
package app.conditions;

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.OrderService;
import app.core.VolleyManager;
import com.android.volley.VolleyError;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.ListResponse;
import com.pelterix.common.types.MeasureRecord;
import com.pelterix.common.types.OptionItem;
import com.pelterix.common.types.RadiusItem;
import com.pelterix.common.types.RangeRecord;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

import ui.dialogs.BaseDialogFragment;

public class ProConditionsDialog extends BaseDialogFragment implements View.OnClickListener {

    Button closeButton;
    TextView errorLabel;

    RecyclerView recyclerView;

    /**
     * callRadiusPanel is shown or hidden by handleConditionsResponse; the second and third panels
     * are shown or hidden by updatePanels, depending on which radii are set.
     */
    View callRadiusPanel;
    View callRadius2Panel;
    View callRadius3Panel;

    TextInputLayout callRadiusLayout;
    AutoCompleteTextView callRadiusInput;

    TextInputLayout callRadius2Layout;
    AutoCompleteTextView callRadius2Input;

    TextInputLayout callRadius3Layout;
    AutoCompleteTextView callRadius3Input;

    /**
     * Eleven entries built by bindRadiusSpinner: index 0 is the no-limit label with a null value,
     * then 1 to 10 Km with values "1" to "10". The same list backs all three radius dropdowns.
     */
    ArrayList<RadiusItem> radiusItems;
    /**
     * Null means the no-limit entry is chosen; updatePanels reads it to decide whether the second
     * panel appears.
     */
    Integer selectedRadius;

    TextInputLayout callRadiusAmount2Layout;
    AutoCompleteTextView callRadiusAmount2Input;
    /**
     * Index 0 is the not-defined entry with a null value; the rest come from the server's
     * startSeries.
     */
    ArrayList<RadiusItem> amount2Items;
    Double selectedAmount2;

    TextInputLayout callRadiusAmount3Layout;
    AutoCompleteTextView callRadiusAmount3Input;
    ArrayList<RadiusItem> amount3Items;
    Double selectedAmount3;

    TextView acceptCallLabel1;
    TextView acceptCallLabel2;
    TextView acceptCallLabel3;

    Integer selectedRadius2;
    Integer selectedRadius3;

    /**
     * Parameter names that sendRadiusUpdate picks by dropdown view id and sendUpdate sends along
     * with the selected value.
     */
    final String radiusKey = "R";
    final String radiusKey2 = "R2";
    final String radiusKey3 = "R3";
    final String amountKey2 = "RA2";
    final String amountKey3 = "RA3";

    ConditionAdapter conditionAdapter;

    /**
     * All five selections start unset; the bind methods and applyServerValues fill them from
     * server data.
     */
    public ProConditionsDialog() {
        selectedRadius = selectedRadius2 = null;
        selectedAmount2 = null;
        selectedRadius3 = null;
        selectedAmount3 = null;
    }

    /**
     * Creates a non-cancelable instance and shows it.
     */
    public static ProConditionsDialog newInstance(FragmentActivity fragMan) {
        // Not cancelable, so back presses and outside taps don't close it; it closes through the
        // close button, a missing session, or the dismiss calls in the update handlers.
        ProConditionsDialog dialog = new ProConditionsDialog();
        dialog.setCancelable(false);
        return (ProConditionsDialog) BaseDialogFragment.showFragment(dialog, fragMan);
    }

    /**
     * Empties and hides the error label; called before each request so an earlier error doesn't
     * stay on screen while the new one runs.
     */
    private void clearError() {
        errorLabel.setText("");
        if (errorLabel.getVisibility() == View.VISIBLE)
            errorLabel.setVisibility(View.GONE);
    }

    /**
     * Label 1 uses the radius title once either value is set and the no-limit title when both are
     * null; callers always pass a null amount for it. Labels 2 and 3 pick one of four strings:
     * both set gives the combined title (e.g. radius 5 with 20.0), both null gives not defined,
     * and exactly one null gives the no-amount-limit or no-radius-limit string for the value that
     * is present.
     */
    private String buildRadiusLabel(int radiusId, Integer radius, Double amount) {
        Resources resources = getResources();

        if (radiusId == R.id.lbl_accept_call1) {
            return (radius != null || amount != null) ?
                    resources.getString(R.string.settings_accept_call_radius_title, radius) :
                    resources.getString(R.string.settings_accept_call_radius_title_no_limit);
        }
        else {
            return (radius != null && amount != null) ?
                    resources.getString(R.string.settings_accept_call_radius2_title, radius, amount) :
                    ((radius == null && amount == null) ? resources.getString(R.string.settings_accept_call_radius_title_limit_not_defined) :
                             (radius != null) ? resources.getString(R.string.settings_accept_call_radius2_title_no_amount_limit, radius) :
                                     resources.getString(R.string.settings_accept_call_radius2_title_no_radius_limit, amount));
        }
    }

    /**
     * Without a stored session it logs out to the login screen and closes the dialog, and no
     * request is sent.
     */
    private void loadConditions() {
        Session loginResp = LoginPrefs.getInstance(getContext()).getLoginResponse();

        if (loginResp == null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            dismiss();
            return;
        }

        // Each response and error handler calls hideProgress in a finally block, so progress ends
        // even if handling throws. Each does nothing else once the dialog is closed.
        showProgress("", getResources().getString(com.pelterix.hyprapro.R.string.processing));
        clearError();

        final AppSettings appSettings = AppSettings.getInstance(getContext());
        String serviceUrl = appSettings.getServiceUrl();

        String lang = java.util.Locale.getDefault().getLanguage();
        ProConditionsDialog parent = ProConditionsDialog.this;

        // Results arrive later through handleConditionsResponse or handleConditionsError; until
        // then the list stays as the empty one from setupAdapter.
        OrderService.fetchProConditions(getContext().getApplicationContext(),
                loginResp.host,
                lang,
                serviceUrl,
                parent::handleConditionsResponse,
                parent::handleConditionsError);
    }

    /**
     * Starts with an empty list so the RecyclerView can bind before data arrives;
     * handleConditionsResponse swaps in the server list through setItems. The adapter must exist
     * before loadConditions runs.
     */
    private void setupAdapter() {
        ArrayList<OptionItem> items = new ArrayList<>();
        ProConditionsDialog parent = ProConditionsDialog.this;

        conditionAdapter = parent.new ConditionAdapter(items, parent::onConditionToggled);
        recyclerView.setAdapter(conditionAdapter);
    }

    private void handleConditionsResponse(final ListResponse response) {
        try {
            if (!isAdded()) return;

            // Status 0 and -450 both show the internal error, -20 logs out, and any other status
            // other than 1 is ignored.
            switch (response.status) {
                case 1:
                    conditionAdapter.setItems(response.items, true);

                    // No pageInfo or a negative count hides the whole radius panel, and the early
                    // return still runs the finally block. A count of 0 passes this check and
                    // shows the panel with no radius selected.
                    if (response.pageInfo == null || response.pageInfo.count < 0) {
                        callRadiusPanel.setVisibility(View.GONE);
                        return;
                    }

                    callRadiusPanel.setVisibility(View.VISIBLE);
                    // bindRadiusSpinner runs first because it builds radiusItems, which
                    // bindCallRadius and bindAmount3 reuse for their radius dropdowns;
                    // updatePanels runs last because it reads the selections those three methods
                    // set.
                    bindRadiusSpinner(response.pageInfo.count);
                    bindCallRadius(response.pageInfo);
                    bindAmount3(response.pageInfo);
                    updatePanels();

                    break;

                case 0:
                    Log.d("HypraPro", "ServerResponse_Error, getDataFromServer");
                    showErrorRes(R.string.internal_error);
                    break;

                case -20:
                    MyApplication.logoutToLogin(getActivity(), "invalid_session");
                    break;

                case -450:
                    Log.d("HypraPro", "MobileJSONParseError, getDataFromServer");
                    showErrorRes(R.string.internal_error);
                    break;

                default:
                    break;
            }
        }
        finally {
            hideProgress();
        }
    }

    /**
     * A network failure shows the Volley message in the error label and leaves the dialog open
     * with whatever list it already had.
     */
    private void handleConditionsError(VolleyError error) {
        try {
            if (!isAdded()) return;
            showErrorText(VolleyManager.errorMessage(error, getContext()));
        }
        finally {
            hideProgress();
        }
    }

    /**
     * Called by ConditionAdapter rows with the condition id and the switch's new state; a missing
     * session logs out and closes the dialog instead of sending.
     */
    private void onConditionToggled(int id, boolean isChecked) {

        Session loginResp = LoginPrefs.getInstance(getContext()).getLoginResponse();

        if (loginResp == null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            dismiss();
            return;
        }

        sendCondition(loginResp.host, id, isChecked);
    }

    /**
     * The five item-click handlers differ only in which input's id they pass; sendRadiusUpdate
     * maps that id to a parameter key, and the clicked RadiusItem carries the value, which is null
     * for each list's first entry.
     */
    private void onAmount2Selected(AdapterView<?> parent, View view, int position, long id) {
        RadiusItem item = (RadiusItem) parent.getItemAtPosition(position);
        sendRadiusUpdate(callRadiusAmount2Input.getId(), item);
    }

    private void onRadius2Selected(AdapterView<?> parent, View view, int position, long id) {
        RadiusItem item = (RadiusItem) parent.getItemAtPosition(position);
        sendRadiusUpdate(callRadius2Input.getId(), item);
    }

    private void onAmount3Selected(AdapterView<?> parent, View view, int position, long id) {
        RadiusItem item = (RadiusItem) parent.getItemAtPosition(position);
        sendRadiusUpdate(callRadiusAmount3Input.getId(), item);
    }

    private void onRadius3Selected(AdapterView<?> parent, View view, int position, long id) {
        RadiusItem item = (RadiusItem) parent.getItemAtPosition(position);
        sendRadiusUpdate(callRadius3Input.getId(), item);
    }

    private void onRadiusSelected(AdapterView<?> parent, View view, int position, long id) {
        RadiusItem item = (RadiusItem) parent.getItemAtPosition(position);
        sendRadiusUpdate(callRadiusInput.getId(), item);
    }

    /**
     * Status 0 shows an error but still applies the values in the response, so the dropdowns show
     * what the response carries rather than the pick that was sent; any status other than 1, 0 or
     * -20 closes the dialog.
     */
    private void handleUpdateResponse(final RangeRecord response) {
        try {
            if (!isAdded()) return;

            switch (response.status) {
                case 1:
                    applyServerValues(response);
                    break;

                case 0:
                    showErrorRes(R.string.error_operation_failed);
                    applyServerValues(response);
                    break;

                case -20:
                    MyApplication.logoutToLogin(getActivity(), "invalid_session");
                    break;

                default:
                    dismiss();
                    break;
            }
        }
        finally {
            hideProgress();
        }
    }

    /**
     * A failed parameter update closes the dialog, then writes the Volley message to the error
     * label.
     */
    private void handleUpdateError(VolleyError error) {
        try {
            if (!isAdded()) return;
            dismiss();
            showErrorText(VolleyManager.errorMessage(error, getContext()));
        }
        finally {
            hideProgress();
        }
    }

    /**
     * conditionId and isChecked come from the lambda in sendCondition, because the status callback
     * carries only the status.
     */
    private void handleConditionUpdated(int conditionId, boolean isChecked, Integer status) {
        try {
            if (!isAdded()) return;

            switch (status) {
                // On success the first item with this id gets rank 1 or 0, so later rebinds from
                // scrolling or recycling show the new switch state.
                case 1:
                    if (conditionAdapter != null) {
                        for (int idx = 0; idx < conditionAdapter.getItemCount(); ++idx) {
                            OptionItem item = conditionAdapter.items.get(idx);
                            if (item.id == conditionId) {
                                item.rank = (isChecked) ? 1 : 0;
                                conditionAdapter.notifyItemChanged(idx);
                                break;
                            }
                        }
                    }
                    break;

                // Failure statuses leave rank unchanged, so the row shows the stored state again
                // the next time it is bound.
                case 0:
                    Log.e("HypraPro", "SettingsActivity.sendUpdateCondition : ServerResponse_Error");
                    showErrorRes(R.string.error_operation_failed);
                    break;

                case -400:
                    Log.e("HypraPro", "SettingsActivity.sendUpdateCondition : MobileInternalError");
                    showErrorRes(R.string.error_operation_failed);
                    break;

                case -20:
                    MyApplication.logoutToLogin(getActivity(), "invalid_session");
                    break;

                case -450:
                    Log.e("HypraPro", "SettingsActivity.sendUpdateCondition : MobileJSONParseError");
                    showErrorRes(R.string.error_operation_failed);
                    break;

                default:
                    break;
            }
        }
        finally {
            hideProgress();
        }
    }

    /**
     * Unlike handleUpdateError, a failed condition toggle keeps the dialog open.
     */
    private void handleSendError(VolleyError error) {
        try {
            if (!isAdded()) return;
            showErrorText(VolleyManager.errorMessage(error, getContext()));
        }
        finally {
            hideProgress();
        }
    }

    /**
     * Maps the input view's id to a server key, e.g. txt_call_radius2 to radiusKey2; an id not in
     * the switch sends nothing. A missing session logs out through the context but, unlike
     * onConditionToggled, does not dismiss the dialog.
     */
    private void sendRadiusUpdate(int radiusId, RadiusItem item) {
        Session loginResp = LoginPrefs.getInstance(getContext()).getLoginResponse();

        if (loginResp == null) {
            MyApplication.logoutFromContext(getContext(), "invalid_session");
            return;
        }

        String key = null;
        switch (radiusId) {
            case R.id.txt_call_radius:
                key = radiusKey;
                break;
            case R.id.txt_call_radius2:
                key = radiusKey2;
                break;
            case R.id.txt_call_radius3:
                key = radiusKey3;
                break;
            case R.id.txt_call_radius_amount2:
                key = amountKey2;
                break;
            case R.id.txt_call_radius_amount3:
                key = amountKey3;
                break;
            default:
                break;
        }

        if (key != null) {
            // item.getValue() is null for each list's first entry and is passed through as it is.
            sendUpdate(loginResp.host, key, item.getValue());
        }
    }

    /**
     * Builds the second row: the amount dropdown from startSeries with startValue preselected, and
     * the second radius dropdown from radiusItems with rank preselected. radiusItems must already
     * be filled by bindRadiusSpinner.
     */
    private void bindCallRadius(final MeasureRecord measure) {
        amount2Items = new ArrayList();
        Resources resources = getResources();

        String value = resources.getString(R.string.settings_accept_call_radius_not_defined);
        amount2Items.add(new RadiusItem(value, null));
        double[] series = measure.startSeries;
        Double linkedSelected = (Double) measure.startValue;

        selectedAmount2 = null;
        for (int idx = 0; idx < series.length; ++idx) {
            // Each amount is shown as "%.2f $" in the default locale, e.g. 12.5 gives "12.50 $",
            // while the value sent is String.valueOf, e.g. "12.5".
            Double val = (Double) series[idx];
            String label = String.format("%.2f $", val);
            String amountValue = String.valueOf(series[idx]);

            amount2Items.add(new RadiusItem(label, amountValue));

            // Preselection needs an exact Double match; with no match selectedAmount2 stays null
            // and the text stays on the not-defined entry.
            if (linkedSelected != null && linkedSelected.equals(val)) {
                selectedAmount2 = linkedSelected;
                value = (String) label;
            }
        }

        ArrayAdapter<RadiusItem> amountSpinnerAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1,
                amount2Items
        );

        callRadiusAmount2Input.setAdapter(amountSpinnerAdapter);
        // Passing false sets the text without running the filter, so the dropdown doesn't pop up
        // or narrow its list.
        callRadiusAmount2Input.setText(value, false);

        callRadiusAmount2Input.setOnItemClickListener((AdapterView<?> parent1, View view, int position, long id) -> ProConditionsDialog.this.onAmount2Selected((AdapterView<?>) parent1, view, position, id));

        // A new adapter over the shared radiusItems list, so each radius dropdown shows the same
        // eleven entries.
        ArrayAdapter adapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_list_item_1,
                radiusItems);

        callRadius2Input.setAdapter(adapter);
        boolean found = false;

        // rank is matched against item values as text, e.g. rank 4 becomes "4" and matches the "4
        // Km" entry; null, negative, 0 or above 10 finds nothing.
        if (measure.rank != null && measure.rank >= 0) {
            String target = String.valueOf(measure.rank);
            for (int idx = 0; idx < radiusItems.size(); ++idx) {

                RadiusItem item = radiusItems.get(idx);
                if (target.equalsIgnoreCase(item.getValue())) {

                    callRadius2Input.setText(item.getLabel(), false);
                    selectedRadius2 = (item.getValue() != null) ? Integer.valueOf(item.getValue()) : null;
                    found = true;

                    break;
                }
            }
        }

        // Without a match the row shows index 0's no-limit label and selectedRadius2 stays null,
        // which hides the third panel in updatePanels.
        if (!found) {
            callRadius2Input.setText(radiusItems.get(0).getLabel(), false);
            selectedRadius2 = null;
        }

        callRadius2Input.setOnItemClickListener((AdapterView<?> parent1, View view, int position, long id) -> ProConditionsDialog.this.onRadius2Selected((AdapterView<?>) parent1, view, position, id));

        callRadius2Layout.setVisibility(View.VISIBLE);
        // Label 2 pairs the second radius with the start-series amount, the same pairing
        // applyServerValues makes with secondRange and firstAmount.
        acceptCallLabel2.setText(buildRadiusLabel(acceptCallLabel2.getId(), selectedRadius2, selectedAmount2));
    }

    /**
     * Same steps as bindCallRadius for the third row, using endSeries, endValue and endRank
     * instead, and label 3.
     */
    private void bindAmount3(final MeasureRecord measure) {
        amount3Items = new ArrayList<>();
        Resources resources = getResources();

        String value = resources.getString(R.string.settings_accept_call_radius_not_defined);
        amount3Items.add(new RadiusItem(value, null));
        double[] series = measure.endSeries;
        Double linkedSelected = (Double) measure.endValue;
        selectedAmount3 = null;
        for (int idx = 0; idx < series.length; ++idx) {
            Double val = series[idx];
            String label = String.format("%.2f $", val);
            String rank = String.valueOf(series[idx]);

            amount3Items.add(new RadiusItem(label, rank));

            if (linkedSelected != null && linkedSelected.equals(val)) {
                selectedAmount3 = linkedSelected;
                value = label;
            }
        }

        ArrayAdapter<RadiusItem> amount3SpinnerAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1,
                amount3Items
        );


        callRadiusAmount3Input.setAdapter(amount3SpinnerAdapter);
        callRadiusAmount3Input.setText(value, false);

        callRadiusAmount3Input.setOnItemClickListener((AdapterView<?> parent1, View view, int position, long id) -> ProConditionsDialog.this.onAmount3Selected((AdapterView<?>) parent1, view, position, id));

        ArrayAdapter adapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_list_item_1,
                radiusItems);

        callRadius3Input.setAdapter(adapter);
        boolean found = false;

        if (measure.endRank != null && measure.endRank >= 0) {
            String target = String.valueOf(measure.endRank);
            for (int idx = 0; idx < radiusItems.size(); ++idx) {

                RadiusItem item = radiusItems.get(idx);
                if (target.equalsIgnoreCase(item.getValue())) {

                    callRadius3Input.setText(item.getLabel(), false);
                    selectedRadius3 = (item.getValue() != null) ? Integer.valueOf(item.getValue()) : null;
                    found = true;

                    break;
                }
            }
        }

        if (!found) {
            callRadius3Input.setText(radiusItems.get(0).getLabel(), false);
            selectedRadius3 = null;
        }

        callRadius3Input.setOnItemClickListener((AdapterView<?> parent1, View view, int position, long id) -> ProConditionsDialog.this.onRadius3Selected((AdapterView<?>) parent1, view, position, id));

        callRadius3Layout.setVisibility(View.VISIBLE);
        acceptCallLabel3.setText(buildRadiusLabel(acceptCallLabel3.getId(), selectedRadius3, selectedAmount3));
    }

    /**
     * currentRadius comes from pageInfo.count; only 1 to 10 selects an entry, e.g. 3 shows "3 Km"
     * and sets selectedRadius to 3, while 0 or 11 leaves the no-limit label and null.
     */
    private void bindRadiusSpinner(int currentRadius) {
        radiusItems = new ArrayList<>();
        Resources resources = getResources();

        int idx;
        String value = resources.getString(com.pelterix.hyprapro.R.string.settings_accept_call_radius_no_limit);
        radiusItems.add(new RadiusItem(value, null));
        selectedRadius = null;

        for (idx = 1; idx <= 10; ++idx) {

            String label = idx + " Km";
            String radiusValue = String.valueOf(idx);
            radiusItems.add(new RadiusItem(label, radiusValue));

            if (idx == currentRadius) {
                selectedRadius = idx;
                value = label;
            }
        }

        ArrayAdapter<RadiusItem> spinnerAdapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_list_item_1,
                radiusItems);

        callRadiusInput.setAdapter(spinnerAdapter);
        callRadiusInput.setText(value, false);

        callRadiusLayout.setVisibility(View.VISIBLE);

        // Registered after setText, so setting the initial text doesn't count as a pick and sends
        // nothing.
        callRadiusInput.setOnItemClickListener(this::onRadiusSelected);
        // Label 1 never receives an amount, so buildRadiusLabel decides by radius alone.
        acceptCallLabel1.setText(buildRadiusLabel(acceptCallLabel1.getId(), selectedRadius, null));
    }

    /**
     * Sends one parameter change; the reply goes to handleUpdateResponse or handleUpdateError. val
     * may be null when the first entry of a list was picked.
     */
    private void sendUpdate(String host, String cmd, String val) {

        clearError();

        showProgress("", getResources().getString(com.pelterix.hyprapro.R.string.processing));

        final AppSettings appSettings = AppSettings.getInstance(getContext());
        String serviceUrl = appSettings.getServiceUrl();

        String lang = java.util.Locale.getDefault().getLanguage();

        ProConditionsDialog parent = ProConditionsDialog.this;

        OrderService.setProParameter(getContext().getApplicationContext(),
                host,
                cmd,
                val,
                lang,
                serviceUrl,
                parent::handleUpdateResponse,
                parent::handleUpdateError);
    }

    private void showErrorRes(int resId) {
        errorLabel.setText(resId);
        errorLabel.setVisibility(View.VISIBLE);
    }

    private void showErrorText(String text) {
        errorLabel.setText(text);
        errorLabel.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
    }

    private void showProgress(String title, String msg) {
    }

    /**
     * The second panel shows only once a first radius is set, the third only once the first and
     * second are both set; e.g. radius 3 with no second radius shows panel 2 and hides panel 3.
     * Amounts play no part here.
     */
    private void updatePanels() {
        if (selectedRadius == null) {
            callRadius2Panel.setVisibility(View.GONE);
            callRadius3Panel.setVisibility(View.GONE);
            return;
        }

        if (selectedRadius2 == null) {
            callRadius2Panel.setVisibility(View.VISIBLE);
            callRadius3Panel.setVisibility(View.GONE);
            return;
        }

        callRadius2Panel.setVisibility(View.VISIBLE);
        callRadius3Panel.setVisibility(View.VISIBLE);
    }

    /**
     * The lambda keeps id and isAvailable for handleConditionUpdated, which needs them to find and
     * update the row.
     */
    private void sendCondition(String host, int id, boolean isAvailable) {
        clearError();

        showProgress("", getResources().getString(R.string.processing));

        final AppSettings appSettings = AppSettings.getInstance(getContext());
        String serviceUrl = appSettings.getServiceUrl();

        String lang = java.util.Locale.getDefault().getLanguage();

        ProConditionsDialog parent = ProConditionsDialog.this;

        OrderService.setDriverCondition(getContext().getApplicationContext(),
                host,
                id,
                isAvailable,
                lang,
                serviceUrl,
                status -> handleConditionUpdated(id, isAvailable, status),
                parent::handleSendError);
    }

    /**
     * Rewrites all labels and dropdown texts from the response's RangeRecord, using the same
     * formats as the lists, e.g. secondRange 4 gives "4 Km" and firstAmount 12.5 gives "12.50 $";
     * null falls back to each list's first entry. radiusItems, amount2Items and amount3Items must
     * already be built.
     */
    private void applyServerValues(final RangeRecord range) {
        acceptCallLabel2.setText(buildRadiusLabel(acceptCallLabel2.getId(), range.secondRange, range.firstAmount));
        acceptCallLabel3.setText(buildRadiusLabel(acceptCallLabel3.getId(), range.thirdRange, range.thirdAmount));

        // The no-limit label serves as the null text for all three radius dropdowns, matching the
        // fallback the bind methods use.
        String value = radiusItems.get(0).getLabel();
        acceptCallLabel1.setText(buildRadiusLabel(acceptCallLabel1.getId(), range.firstRange, null));
        selectedRadius = range.firstRange;
        callRadiusInput.setText((selectedRadius != null) ? String.format("%d Km", selectedRadius) : value, false);

        selectedRadius2 = range.secondRange;
        callRadius2Input.setText((selectedRadius2 != null) ? String.format("%d Km", selectedRadius2) : value, false);

        selectedRadius3 = range.thirdRange;
        callRadius3Input.setText((selectedRadius3 != null) ? String.format("%d Km", selectedRadius3) : value, false);

        selectedAmount2 = range.firstAmount;
        callRadiusAmount2Input.setText((selectedAmount2 != null) ? String.format("%.2f $", selectedAmount2) : amount2Items.get(0).getLabel(), false);

        selectedAmount3 = range.thirdAmount;
        callRadiusAmount3Input.setText((selectedAmount3 != null) ? String.format("%.2f $", selectedAmount3) : amount3Items.get(0).getLabel(), false);

        // Panels are recomputed last, after all three radius selections have been replaced.
        updatePanels();
    }

    /**
     * Each view is looked up by id in dialog_pro_conditions; the other methods use these fields
     * without null checks, so each id must exist in that layout.
     */
    @Override
    protected void bindViews(View root) {
        closeButton = (Button) root.findViewById(com.pelterix.hyprapro.R.id.btn_close);
        errorLabel = (TextView) root.findViewById(com.pelterix.hyprapro.R.id.lbl_error);

        recyclerView = (RecyclerView) root.findViewById(com.pelterix.hyprapro.R.id.recycler_view);

        callRadiusPanel = root.findViewById(com.pelterix.hyprapro.R.id.pnl_call_radius);
        callRadius2Panel = root.findViewById(com.pelterix.hyprapro.R.id.pnl_call_radius2);
        callRadius3Panel = root.findViewById(com.pelterix.hyprapro.R.id.pnl_call_radius3);

        callRadiusLayout = (TextInputLayout) root.findViewById(com.pelterix.hyprapro.R.id.til_call_radius);
        callRadiusInput = (AutoCompleteTextView) root.findViewById(com.pelterix.hyprapro.R.id.txt_call_radius);

        callRadius2Layout = (TextInputLayout) root.findViewById(com.pelterix.hyprapro.R.id.til_call_radius2);
        callRadius2Input = (AutoCompleteTextView) root.findViewById(com.pelterix.hyprapro.R.id.txt_call_radius2);

        callRadius3Layout = (TextInputLayout) root.findViewById(com.pelterix.hyprapro.R.id.til_call_radius3);
        callRadius3Input = (AutoCompleteTextView) root.findViewById(com.pelterix.hyprapro.R.id.txt_call_radius3);

        callRadiusAmount2Layout = (TextInputLayout) root.findViewById(com.pelterix.hyprapro.R.id.til_call_radius_amount2);
        callRadiusAmount2Input = (AutoCompleteTextView) root.findViewById(com.pelterix.hyprapro.R.id.txt_call_radius_amount2);

        callRadiusAmount3Layout = (TextInputLayout) root.findViewById(com.pelterix.hyprapro.R.id.til_call_radius_amount3);
        callRadiusAmount3Input = (AutoCompleteTextView) root.findViewById(com.pelterix.hyprapro.R.id.txt_call_radius_amount3);

        acceptCallLabel1 = (TextView) root.findViewById(com.pelterix.hyprapro.R.id.lbl_accept_call1);
        acceptCallLabel2 = (TextView) root.findViewById(com.pelterix.hyprapro.R.id.lbl_accept_call2);
        acceptCallLabel3 = (TextView) root.findViewById(com.pelterix.hyprapro.R.id.lbl_accept_call3);
    }

    @Override
    protected void configureWindow() {
    }

    /**
     * Only the close button registers this listener, in populateViews.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return com.pelterix.hyprapro.R.layout.dialog_pro_conditions;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.settings_conditions);
    }

    @Override
    protected void populateViews() {
        // setupAdapter must come before loadConditions, because handleConditionsResponse calls
        // setItems on conditionAdapter.
        setupAdapter();

        closeButton.setOnClickListener(this);
        loadConditions();
    }

    /**
     * Implemented by onConditionToggled through the method reference passed in setupAdapter.
     */
    interface OnConditionChangeListener {
        void onConditionChanged(int conditionId, boolean isAvailable);
    }

    protected class ConditionViewHolder extends RecyclerView.ViewHolder {
        SwitchMaterial conditionSwitch;

        public ConditionViewHolder(View itemView) {
            super(itemView);
            conditionSwitch = (SwitchMaterial) itemView.findViewById(R.id.switch1);
        }

        /**
         * performClick toggles the switch and fires its click listener, so a tap anywhere on the
         * row follows the same path as a tap on the switch.
         */
        private void toggleSwitch(View view) {
            conditionSwitch.performClick();
        }

        /**
         * Runs after the switch has toggled, so isChecked gives the new state to the listener.
         */
        private void onRowClicked(OnConditionChangeListener listener, OptionItem currentItem, View view) {
            if (listener != null) {
                listener.onConditionChanged(currentItem.id, conditionSwitch.isChecked());
            }
        }

        // clic sur le switch et sur la vue

        public void bind(OptionItem item, OnConditionChangeListener listener) {
            conditionSwitch.setText(item.name);
            // Only rank 1 counts as checked; any other rank shows the switch off.
            conditionSwitch.setChecked(item.rank == 1);

            // Listeners are set again on every bind because holders are recycled; each closure
            // holds the item for the current position.
            conditionSwitch.setOnClickListener(view -> onRowClicked(listener, item, view));

            itemView.setOnClickListener(view -> toggleSwitch(view));
        }
    }

    /**
     * Keeps the list it is given rather than copying it; handleConditionUpdated reads items
     * directly and changes rank in place.
     */
    protected class ConditionAdapter extends RecyclerView.Adapter<ConditionViewHolder> {
        private ArrayList<OptionItem> items;
        OnConditionChangeListener listener;

        public ConditionAdapter(ArrayList<OptionItem> items, OnConditionChangeListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(ConditionViewHolder holder, int position) {
            OptionItem item = items.get(position);
            holder.bind(item, listener);
        }

        @Override
        public ConditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View me = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.row_condition, parent, false);
            return new ConditionViewHolder(me);
        }

        public void setItems(ArrayList<OptionItem> pros, boolean notify) {
            // Replaces the list reference; with notify true every row is rebound.
            this.items = pros;

            if (notify)
                notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list, e.g. a response without items, counts as empty.
            return ((items != null) ? items.size() : 0);
        }
    }
}
