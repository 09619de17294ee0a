/*
 * Shows a dialog where the user picks a service, a detail line for that service and a count, then
 * hands the service id, detail id and count to a listener. populateViews fills the service list
 * from payment templates and offers counts 2 to 6. Picking a service clears any earlier detail and
 * reloads the detail options through updateDetails. A list with a single entry is selected
 * automatically. submit checks all three fields, marks each empty one as required, and only when
 * every field is filled calls the listener and dismisses the dialog.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import app.db.InvoiceDetailTemplateDao;
import app.db.InvoiceTemplateDao;

import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.sev.types.Category;
import com.pelterix.common.sev.types.ReceiptLine;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

import ui.dialogs.BaseDialogFragment;

public class MultipleTransactionDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Called once, from submit, after validation passes and just before the dialog is dismissed.
     */
    public interface ConfirmListener {
        void onConfirm(int serviceId, int detailId, int count);
    }

    AutoCompleteTextView servicesInput;
    AutoCompleteTextView detailsInput;
    AutoCompleteTextView countsInput;

    TextInputLayout servicesLayout;
    TextInputLayout detailsLayout;
    TextInputLayout countsLayout;

    ArrayAdapter<Category> serviceAdapter;
    ArrayAdapter<ReceiptLine> detailAdapter;

    Button nextButton;
    Button cancelButton;

    /**
     * These are set only by picking from a dropdown or by single-entry auto-selection. Text typed
     * into the service or detail field never sets them, so submit rejects typed-only values.
     */
    Category selectedService = null;
    ReceiptLine selectedDetail = null;

    ConfirmListener confirmListener;

    /**
     * A detail belongs to one service, so changing the service drops the old detail and blanks its
     * text. Passing false to setText keeps the dropdown from filtering or popping up.
     */
    private void onServiceSelected(AdapterView parent, View view, int position, long id) {
        selectedService = this.serviceAdapter.getItem(position);
        selectedDetail = null;
        detailsInput.setText("", false);
        updateDetails();
    }

    private void onDetailSelected(AdapterView parent, View view, int position, long id) {
        detailsLayout.setError(null);
        selectedDetail = this.detailAdapter.getItem(position);
    }

    /**
     * The count itself is not stored, because submit reads the field text directly. This only
     * clears a stale required error.
     */
    private void onCountSelected(AdapterView parent, View view, int position, long id) {
        countsLayout.setError(null);
    }

    /**
     * selectedService must be non-null here. The adapter is created on the first call; later calls
     * replace its contents in place, so detailsInput keeps the same adapter. A service with
     * exactly one addable line gets that line preselected.
     */
    private void updateDetails() {
        servicesLayout.setError(null);
        ArrayList<ReceiptLine> lines = InvoiceDetailTemplateDao.getAddableRootItems(selectedService.id,
                getContext());
        if(detailAdapter == null) {
            detailAdapter = new ArrayAdapter<ReceiptLine>(getContext(),
                    android.R.layout.simple_list_item_1,
                    lines);
            detailsInput.setAdapter(detailAdapter);
        } else {
            detailAdapter.clear();
            detailAdapter.addAll(lines);
            detailAdapter.notifyDataSetChanged();
        }
        if (lines.size() == 1) {
            selectedDetail = lines.get(0);
            detailsInput.setText(selectedDetail.displayText, false);
        }
    }

    /**
     * The only way to build this dialog, because the constructor is private. The result is
     * whatever showFragment returns, cast back to this type.
     */
    public static MultipleTransactionDialog show(FragmentActivity fm, ConfirmListener confirmListener) {
        MultipleTransactionDialog d = new MultipleTransactionDialog(confirmListener);
        return (MultipleTransactionDialog) showFragment(d, fm);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_multiple_transaction_info;
    }

    private MultipleTransactionDialog(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.dialog_title_multiple_transaction_info);
    }

    /**
     * Left empty, so this dialog applies no window settings of its own.
     */
    @Override
    protected void configureWindow() {
    }

    /**
     * Every check runs before the early return, so all missing fields show their error together,
     * not just the first one. The count is parsed only after its text is known to be non-empty.
     */
    private void submit() {
        boolean isValid = true;
        if (selectedService == null) {
            isValid = false;
            servicesLayout.setError(getResources().getString(R.string.error_field_required));
        }
        if (selectedDetail == null) {
            isValid = false;
            detailsLayout.setError(getResources().getString(R.string.error_field_required));
        }
        if (countsInput.getText().toString().isEmpty()) {
            isValid = false;
            countsLayout.setError(getResources().getString(R.string.error_field_required));
        }
        if (!isValid) {
            return;
        }
        int count = Integer.parseInt(countsInput.getText().toString());
        confirmListener.onConfirm(selectedService.id, selectedDetail.id, count);
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id. Any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.btn_next:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * populateViews uses these fields, so they must be bound before it runs.
     */
    @Override
    protected void bindViews(View parentView) {
        nextButton = parentView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this::onClick);


        cancelButton = parentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this::onClick);

        servicesInput = parentView.findViewById(R.id.txt_services);
        detailsInput = parentView.findViewById(R.id.txt_details);
        countsInput = parentView.findViewById(R.id.txt_counts);

        servicesLayout = parentView.findViewById(R.id.til_services);
        detailsLayout = parentView.findViewById(R.id.til_details);
        countsLayout = parentView.findViewById(R.id.til_counts);
    }

    @Override
    protected void populateViews() {
        Context context = getContext();
        // Each payment template becomes a service option. The raw list is cast to Category when a
        // single entry is auto-selected.
        ArrayList paymentList = InvoiceTemplateDao.getPaymentTemplates(context);
        serviceAdapter = new ArrayAdapter<Category>(context,
                android.R.layout.simple_list_item_1,
                paymentList);
        servicesInput.setAdapter(serviceAdapter);
        servicesInput.setOnItemClickListener((parent, view, position, id) -> {
            onServiceSelected(parent, view, position, id);
        });

        detailsInput.setOnItemClickListener((parent, view, position, id) -> {
            onDetailSelected(parent, view, position, id);
        });

        // With exactly one service there is nothing to choose, so it is selected and its details
        // load at once. The same single-entry rule in updateDetails may then fill the detail too.
        if (paymentList.size() == 1) {
            selectedService = (Category) paymentList.get(0);
            servicesInput.setText(selectedService.name, false);
            updateDetails();
        }

        // The count options are the integers 2 through 6, five entries in all.
        ArrayList counts = new ArrayList();
        for (int i = 2; i <=6; i++) {
            counts.add(i);
        }
        ArrayAdapter<Integer> ca = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1,
                counts);
        countsInput.setAdapter(ca);
        countsInput.setOnItemClickListener((parent, view, position, id) -> {
            onCountSelected(parent, view, position, id);
        });
    }
}
