/*
 * Collects a date range, an organization and a category in a non-cancelable dialog and hands them
 * to a SubmitListener as one DateRange. bindViews wires the buttons, the date fields' end icons
 * and the two dropdowns. populateViews then fills the dropdowns, so it needs bindViews to have run
 * first, because it uses the fields bindViews assigns. Date text comes from a picker, picked
 * dropdown items are kept in fields, and submit gathers it all, dismisses the dialog, then
 * notifies the listener.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.config.ArrayIds;
import app.config.IdRes;
import app.config.LayoutIds;
import app.config.ResourceIds;
import app.database.AllowedCarQueries;

import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.DateRange;
import com.pelterix.common.types.NamedOption;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ui.dialogs.BaseDialogFragment;

public class ReportDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public interface SubmitListener {
        void onSubmit(DateRange ctx);
    }

    /**
     * Null after recreation through the no-argument constructor, in which case submit falls back
     * to the host activity.
     */
    SubmitListener listener;
    TextView startDateText;
    TextInputLayout startDateLayout;
    TextView endDateText;
    TextInputLayout endDateLayout;

    AutoCompleteTextView organizationField;
    TextInputLayout organizationLayout;

    AutoCompleteTextView categoryField;
    TextInputLayout categoryLayout;
    /**
     * Both stay null until an item is picked from its dropdown. Typing text without picking leaves
     * them null, and submit then sends a null label or note.
     */
    NamedOption selectedOrganization = null;
    CategoryItem selectedCategory = null;
    /**
     * Holds the most recently shown picker; each showDatePicker call replaces it.
     */
    DatePickerDialog datePicker = null;

    Date startDate = null, endDate = null;

    @Override
    protected int getLayoutId() {
        return LayoutIds.reportDialog;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(ResourceIds.reportTitle);
    }

    @Override
    protected void configureWindow() {}

    /**
     * Used by the framework to recreate the dialog after a configuration change.
     */
    public ReportDialogFragment() {
    }

    /**
     * Private, so callers create instances through newInstance, which always supplies the listener.
     */
    private ReportDialogFragment(SubmitListener listener) {
        this.listener = listener;
    }

    /**
     * setCancelable(false) stops back presses and outside touches from dismissing the dialog, so
     * only the close or submit button ends it. The cast relies on showFragment returning the
     * dialog it was given.
     */
    public static ReportDialogFragment newInstance(FragmentActivity fm, SubmitListener listener) {
        DialogFragment dialog = new ReportDialogFragment(listener);
        dialog.setCancelable(false);
        return (ReportDialogFragment)showFragment(dialog, fm);
    }

    /**
     * The date texts are sent exactly as shown, without parsing or validation, so an empty field
     * gives an empty string. The organization's id becomes the label and the category code becomes
     * the note.
     */
    private void submit() {
        DateRange ctx = new DateRange();
        ctx.setStartDate(startDateText.getText().toString());
        ctx.setEndDate(endDateText.getText().toString());
        ctx.setLabel(selectedOrganization != null ? selectedOrganization.id : null);

        ctx.setNote(selectedCategory != null ? selectedCategory.code : null);

        dismiss();

        // A listener passed to newInstance wins; otherwise the host activity is used when it
        // implements SubmitListener, and with neither the result is dropped.
        SubmitListener target = listener;
        if(target == null && getActivity() instanceof SubmitListener)
            target = (SubmitListener)getActivity();
        if(target != null)
            target.onSubmit(ctx);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == IdRes.submitButton)
            submit();
        else if(id == IdRes.closeButton)
            dismiss();
    }

    /**
     * ArrayAdapter shows toString in each row, so the user sees the name while submit sends the
     * code.
     */
    public class CategoryItem {
        public String name;
        public String code;
        public CategoryItem(String name, String code) {
            this.name = name;
            this.code = code;
        }
        @Override
        public String toString() {
            return name.toString();
        }
    }

    @Override
    protected void populateViews() {
        loadOrganizations();
        loadCategories();
    }

    /**
     * Dashes, whitespace and colons are removed, so a yyyy-MM-dd HH:mm text becomes yyyyMMddHHmm
     * before parsing. An empty text returns null without parsing.
     */
    private Date parseDate(String date) {
        Date datetime = null;
        if(!date.isEmpty()) {
            String strFormat = date.replaceAll("[-\\s:]", "");
            datetime = app.core.DateUtils.parseCompactMinute(strFormat);
        }

        return datetime;
    }

    private void onStartDateIconClicked(View v) {
        showDatePicker(parseDate(startDateText.getText().toString()), startDateText);
    }
    private void onEndDateIconClicked(View v) {
        showDatePicker(parseDate(endDateText.getText().toString()), endDateText);
    }
    private void onOrganizationSelected(AdapterView parent, View v, int pos, long id) {
        selectedOrganization = (NamedOption)parent.getItemAtPosition(pos);
    }
    private void onCategorySelected(AdapterView parent, View v, int pos, long id) {
        selectedCategory = (CategoryItem)parent.getItemAtPosition(pos);
    }

    private static void setDateText(TextView tv, DatePicker dp, int year, int month, int day) {
        // DatePicker months are zero-based, hence month + 1; month 0 and day 5 format as 01 and
        // 05.
        String dateStr = String.format("%d-%02d-%02d", year, month + 1, day);
        tv.setText(dateStr);
    }
    /**
     * Names and codes are paired by index, so the arrays must be the same length. A longer names
     * array throws ArrayIndexOutOfBoundsException, and a longer codes array has its extra codes
     * ignored.
     */
    private void loadCategories() {
        String[] names = getResources().getStringArray(ArrayIds.categoryNames);
        String[] codes = getResources().getStringArray(ArrayIds.categoryCodes);

        ArrayList<CategoryItem> categoryList = new ArrayList<CategoryItem>();
        for(int pos = 0; pos < names.length; pos++)
            categoryList.add(new CategoryItem(names[pos], codes[pos]));

        Context ctx = getContext();
        int layoutId = android.R.layout.simple_list_item_1;
        ArrayAdapter<CategoryItem> adapter = new ArrayAdapter<CategoryItem>(ctx, layoutId, categoryList);
        categoryField.setAdapter(adapter);
    }

    private void loadOrganizations() {
        Context ctx = getContext();
        ArrayList<NamedOption> items = AllowedCarQueries.loadAllCars(ctx);
        int layoutId = android.R.layout.simple_list_item_1;
        ArrayAdapter<NamedOption> adapter = new ArrayAdapter<NamedOption>(ctx, layoutId, items);
        organizationField.setAdapter(adapter);
    }

    /**
     * Opens on the date already in the field, or on the current date when parseDate gives null.
     * The picked date is written back into that same field through setDateText.
     */
    private void showDatePicker(Date date, TextView textField) {
        Calendar c = Calendar.getInstance();
        if(date != null)
            c.setTime(date);

        Context ctx = getContext();
        DatePickerDialog dp = new DatePickerDialog(ctx, (
                (DatePicker picker, int year, int month, int dayOfMonth) -> {
                    setDateText(textField, picker, year, month, dayOfMonth);}),
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dp.show();
        datePicker = dp;
    }

    /**
     * Both buttons share this fragment as click listener, and onClick tells them apart by view id.
     */
    @Override
    protected void bindViews(View view) {
        view.findViewById(IdRes.closeButton).setOnClickListener(this);
        view.findViewById(IdRes.submitButton).setOnClickListener(this);

        startDateText = (TextView)view.findViewById(IdRes.startDateText);
        startDateLayout = (TextInputLayout)view.findViewById(IdRes.startDateLayout);
        startDateLayout.setEndIconOnClickListener(v -> onStartDateIconClicked(v));
        endDateText = (TextView)view.findViewById(IdRes.endDateText);
        endDateLayout = (TextInputLayout)view.findViewById(IdRes.endDateLayout);
        endDateLayout.setEndIconOnClickListener(v -> onEndDateIconClicked(v));

        organizationLayout = (TextInputLayout) view.findViewById(IdRes.organizationLayout);
        organizationField = (AutoCompleteTextView) view.findViewById(IdRes.organizationField);
        organizationField.setOnItemClickListener((parent, v, pos, id) -> onOrganizationSelected(parent, v, pos, id));

        categoryLayout = (TextInputLayout)view.findViewById(IdRes.categoryLayout);
        categoryField = (AutoCompleteTextView) view.findViewById(IdRes.categoryField);
        categoryField.setOnItemClickListener((parent, v, pos, id) -> onCategorySelected(parent, v, pos, id));
    }
}
