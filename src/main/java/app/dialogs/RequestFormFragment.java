/*
 * Collects a code, a start date, an end date and a reason in a modal dialog and hands them to a
 * listener as one DateFilter. bindViews looks up the fields and wires the date-picker icons, the
 * reason dropdown and the Submit and Cancel buttons, and populateViews fills the dropdown. Each
 * date icon opens a DatePickerDialog seeded from its field's current text and writes the chosen
 * date back as text. Submit reads the three fields as plain text, adds the selected reason's code,
 * dismisses the dialog and then calls the listener.
 */
package app.dialogs;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.config.IdRes;
import app.config.LayoutIds;
import app.config.ResourceIds;
import app.core.DateUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.sev.types.DateFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ui.dialogs.BaseDialogFragment;

/**
 * Modal dialog with date fields and a dropdown selector
 */
public class RequestFormFragment extends BaseDialogFragment
implements View.OnClickListener
{
    /**
     * Receives the filled DateFilter after dismiss has been called.
     */
    public interface FormSubmitListener
    {
        void onSubmit(DateFilter form);
    }

    /*******************************************************************************************
     * C O N T E N T
     *******************************************************************************************/

    TextView startDateText;
    TextInputLayout startDateLayout;

    TextView endDateText;
    TextInputLayout endDateLayout;

    TextView timeText;
    TextInputLayout timeLayout;

    TextInputLayout reasonLayout;
    AutoCompleteTextView reasonInput;

    /**
     * Null when the dialog was built through the no-argument constructor; submitForm then skips
     * the callback.
     */
    FormSubmitListener listener;
    /**
     * Set only by a click on a dropdown item, so text typed into reasonInput without picking an
     * item leaves it unchanged, and null means no reason.
     */
    ReasonOption selectedReason = null;
    /**
     * Holds the last picker shown; each icon click replaces it with a new one.
     */
    DatePickerDialog datePicker = null;
    TimePickerDialog timePicker = null;

    Date startDate = null;
    Date endDate = null;

    /**
     * Construct request form dialog
     */

    private RequestFormFragment(FormSubmitListener listener)
    {
        super();
        this.listener = listener;
    }

    /**
     * Construct request form dialog when the system recreates it
     */

    public RequestFormFragment()
    {
        // Passes a null listener, so a dialog built this way dismisses on Submit without notifying
        // anyone.
        this(null);
    }

    /**
     * Parse a date produced by the input fields
     */

    private Date parseDateText(String text)
    {
        Date date = null;

        if ( !text.isEmpty() ) { // Remove separators -, :, and space
            // Dashes, colons and whitespace are stripped, e.g. text of the form yyyy-MM-dd loses
            // both dashes before parsing; empty text skips parsing and yields null.
            date = DateUtils.parseCompactMinute(text.replaceAll("[-\\s:]", ""));
        }

        return date;
    }

    /**
     * Start date picker handler
     */

    private void onStartDateClicked(View view)
    {
        // The start-date icon seeds its picker from endDateText, which bindViews binds to the
        // start-date input, and the picker writes its choice back into that same view.
        showDatePicker(parseDateText(endDateText.getText().toString()), endDateText);
    }

    /**
     * End date picker handler
     */

    private void onEndDateClicked(View view)
    {
        // Likewise timeText is bound to the end-date input; its current text seeds the picker and
        // receives the choice.
        showDatePicker(parseDateText(timeText.getText().toString()), timeText);
    }

    /**
     * Event: Handle reason selected from the dropdown
     */

    private void onReasonSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter holds ReasonOption items from loadReasons, so the item at the clicked
        // position casts to that type.
        selectedReason = (ReasonOption) parent.getItemAtPosition(position);
    }

    /**
     * Populate reason choices into the reason dropdown
     */

    private void loadReasons()
    {
        // Each option pairs a label shown in the list with the code that submitForm sends.
        List<ReasonOption> reduicReasons = new ArrayList<ReasonOption>();
        reduicReasons.add(new ReasonOption("Reçu de fermeture", "RFER"));
        reduicReasons.add(new ReasonOption("Addition", "ADDI"));
        reduicReasons.add(new ReasonOption("Estimation", "ESTM"));
        reduicReasons.add(new ReasonOption("Soumission", "SOUM"));
        reduicReasons.add(new ReasonOption("Duplicata", "DUP"));
        reduicReasons.add(new ReasonOption("Reproduction", "RPR"));
        reduicReasons.add(new ReasonOption("Annulation", "ANN"));
        reduicReasons.add(new ReasonOption("Parti Sans Payer", "PSP"));

        // ArrayAdapter displays each item through toString, which ReasonOption maps to its label.
        ArrayAdapter<ReasonOption> adapter =  new ArrayAdapter<ReasonOption>(getContext(),
                android.R.layout.simple_list_item_1, reduicReasons);

        reasonInput.setAdapter(adapter);
    }

    /**
     * Show a date picker that writes the chosen date into the target view
     */

    private void showDatePicker(Date date, final TextView target)
    {
        Calendar calendar;

        // Without a parsable date in the field the picker opens at the current day; otherwise at
        // the field's date.
        if ( date == null ) {
            calendar = Calendar.getInstance();
        }
        else {
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }

        datePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // The picker's month is 0-based like Calendar.MONTH, hence the +1; month and day
                // are zero-padded, so month index 2 and day 5 become "03" and "05".
                target.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.show();
    }

    /**
     * Show the fragment
     */

    public static RequestFormFragment newInstance(FragmentActivity fm, FormSubmitListener listener)
    {
        DialogFragment fragment = new RequestFormFragment(listener);
        // Not cancelable: only Cancel or Submit closes the dialog.
        fragment.setCancelable(false);
        return (RequestFormFragment) showFragment(fragment, fm);
    }

    /**
     * Submit the form
     */

    private void submitForm()
    {
        DateFilter form = new DateFilter();

        // Values go in as raw text with no checks; following bindViews, startDateText holds the
        // code, endDateText the start date and timeText the end date.
        form.setCode(startDateText.getText().toString());
        form.setStartDateText(endDateText.getText().toString());
        form.setEndDateText(timeText.getText().toString());

        //  Reason
        String reasonCode = (selectedReason != null)? selectedReason.code : null;
        // The reason code travels in the notes field and is null when no dropdown item was picked.
        form.setNotes(reasonCode);

        // Close, then call submit listener
        dismiss();

        // dismiss comes first, so the listener runs after the dialog has been asked to close.
        if ( listener != null )
            listener.onSubmit(form);
    }

    /*******************************************************************************************
     * E V E N T S
     *******************************************************************************************/

    /**
     * Submit / cancel button click handler
     */

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();

        // Clicks from any other view id are ignored.
        if ( viewId == IdRes.submitButton )
            submitForm();

        else if ( viewId == IdRes.cancelButton )
            dismiss();
    }

    /***********************************************************************************************
     * U T I L S
     ***********************************************************************************************/

    @Override
    protected void populateViews()
    {
        // Only the dropdown needs data here; the date fields start with the layout's text.
        loadReasons();
    }

    /**
     * Bind display elements to change values & events
     */

    @Override
    protected void bindViews(View view)
    {
        view.findViewById(IdRes.cancelButton).setOnClickListener(this);
        view.findViewById(IdRes.submitButton).setOnClickListener(this);

        // Code
        startDateText = (TextView) view.findViewById(IdRes.codeInput);
        startDateLayout = (TextInputLayout) view.findViewById(IdRes.codeInputLayout);

        // Start date
        endDateText = (TextView) view.findViewById(IdRes.startDateInput);
        endDateLayout = (TextInputLayout) view.findViewById(IdRes.startDateInputLayout);
        // Only the end icon of each date layout opens a picker; text typed into the field is read
        // back by parseDateText when the picker opens.
        endDateLayout.setEndIconOnClickListener((v) -> this.onStartDateClicked(v));

        // End date
        timeText = (TextView) view.findViewById(IdRes.endDateInput);
        timeLayout = (TextInputLayout) view.findViewById(IdRes.endDateInputLayout);
        timeLayout.setEndIconOnClickListener((v) -> this.onEndDateClicked(v));

        // Reason
        reasonLayout = (TextInputLayout) view.findViewById(IdRes.reasonInputLayout);
        reasonInput = (AutoCompleteTextView) view.findViewById(IdRes.reasonInput);
        reasonInput.setOnItemClickListener((p, v, o, i) -> this.onReasonSelected(p, v, o, i));
    }

    @Override
    protected void configureWindow() { }

    @Override
    protected int getLayoutId()
    {
        return LayoutIds.dialog_request_form;
    }

    @Override
    protected String getTitleText()
    {
        return getResources().getString(ResourceIds.request_form_title);
    }

    /**
     * Dropdown option class
     */

    class ReasonOption
    {
        public String label;
        public String code;

        public ReasonOption(String label, String code)
        {
            this.label = label;
            this.code = code;
        }

        @Override
        public String toString()
        {
            // The dropdown shows this label, and picking an item puts the same label into the
            // input field.
            return label;
        }
    }

}
