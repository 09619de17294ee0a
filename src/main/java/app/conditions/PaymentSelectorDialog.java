/*
 * Full-screen dialog fragment that loads the payment types from the server, lets the user tick
 * them, and sends the ticked codes back. Three panels (progress, payment list, error) are switched
 * by showLoading, showPaymentPanel and showError, which also decide whether the submit button
 * shows. populateViews sets up the list and starts the first load. The OrderService callbacks
 * route to onPaymentsLoaded/onPaymentsError for loading and to onSubmitResult/onSubmitError for
 * saving. Each ProductRef's rank field holds its selection, with 1 meaning selected. The adapter
 * writes rank on click and reads it when building the submission, and a successful submit stores
 * the returned list through PaymentTypeDao.
 */
package app.conditions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.VolleyManager;

import app.db.PaymentTypeDao;

import com.android.volley.VolleyError;

import com.pelterix.common.types.Session;
import com.pelterix.common.types.JobList;
import com.pelterix.common.types.ProductRef;
import com.pelterix.common.types.WrappedList;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.List;

import ui.dialogs.BaseDialogFragment;

public class PaymentSelectorDialog extends BaseDialogFragment {
    RecyclerView paymentList;
    View paymentPanel;
    View progressPanel;
    View errorPanel;
    Button submitButton;
    TextView errorLabel;

    /**
     * Public, as the FragmentManager needs it to recreate the dialog.
     */
    public PaymentSelectorDialog() {
    }

    /**
     * Not cancelable, so back presses and outside touches do not close it; only the cancel button
     * or a successful submit dismisses it.
     */
    public static PaymentSelectorDialog newInstance(FragmentActivity manager) {
        PaymentSelectorDialog fragment = new PaymentSelectorDialog();
        fragment.setCancelable(false);
        return (PaymentSelectorDialog) BaseDialogFragment.showFragment(fragment, manager);
    }

    /**
     * Every server callback calls this first; showError may then replace it with the error panel.
     */
    private void showPaymentPanel() {
        progressPanel.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        paymentPanel.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onSubmitClicked(View view) {
        submitSelection();
    }

    private void onRefreshClicked(View view) {
        loadPayments();
    }

    /**
     * Status 1 fills the list, -2 shows the message or the internal error text, and -20 logs out.
     * Any other status leaves the payment panel and submit button showing with whatever adapter
     * was set before.
     */
    private void onPaymentsLoaded(JobList o) {
        // A dialog closed before the answer shows nothing.
        if (!isAdded()) return;
        showPaymentPanel();
        switch (o.status) {
            case 1:
                showPayments(o.jobs);
                break;
            case -2:
                String message = o.message == null || o.message.length() == 0 ? getString(R.string.msg_err_internal_error) : o.message;
                showError(message);
                break;
            case -20:
                Activity aty = getActivity();
                MyApplication.logoutToLogin(aty, "invalid_session");
                break;
        }
    }

    /**
     * Network failures show VolleyManager's message in the error panel, where refresh can retry.
     */
    private void onPaymentsError(VolleyError e) {
        if (!isAdded()) return;
        showPaymentPanel();
        String message = VolleyManager.errorMessage(e, getContext());
        showError(message);
    }

    /**
     * ctx is the context captured when the request was sent, so saving does not depend on
     * getContext, which has no context once the fragment is detached.
     */
    private void onSubmitResult(Context ctx, WrappedList results) {
        // A dialog closed before the answer shows nothing, but still stores a success's list with
        // the context of the request: the server already holds that selection.
        if (!isAdded() && results.status != 1) return;
        showPaymentPanel();
        switch (results.status) {
            case 1:
                PaymentTypeDao.saveAllPaymentTypes(results.items, ctx);
                // Dismiss only while attached; a detached fragment just stores the list.
                if (isAdded()) dismiss();
                break;
            case -2:
                String message = results.message == null || results.message.length() == 0 ? getString(R.string.msg_err_internal_error) : results.message;
                showError(message);
                break;
            case -20:
                Activity aty = getActivity();
                MyApplication.logoutToLogin(aty, "invalid_session");
                break;
        }
    }

    private void onSubmitError(VolleyError errorResult) {
        if (!isAdded()) return;
        showPaymentPanel();
        String message = VolleyManager.errorMessage(errorResult, getContext());
        showError(message);
    }

    /**
     * Shows the progress panel before checking the session. With no session, the user is logged
     * out and no request is sent.
     */
    private void loadPayments() {
        showLoading();
        Context ctx = getContext();
        Session config = LoginPrefs.getInstance(ctx).getLoginResponse();
        if (config == null) {
            Activity aty = getActivity();
            MyApplication.logoutToLogin(aty, "invalid_session");
            return;
        }
        String power = AppSettings.getInstance(ctx).getServiceUrl();
        OrderService.fetchPayments(ctx, config.host, power,
                this::onPaymentsLoaded,
                this::onPaymentsError);
    }

    private void showError(String message) {
        progressPanel.setVisibility(View.GONE);
        paymentPanel.setVisibility(View.GONE);
        errorPanel.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        errorLabel.setText(message);
    }

    private void showLoading() {
        paymentPanel.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
    }

    /**
     * The adapter is set only after a status 1 load, so a null adapter means no list was ever
     * shown.
     */
    private void submitSelection() {
        Context ctx = getContext();
        Session config = LoginPrefs.getInstance(ctx).getLoginResponse();
        if (config == null) {
            Activity aty = getActivity();
            MyApplication.logoutToLogin(aty, "invalid_session");
            return;
        }
        PaymentAdapter adapter = (PaymentAdapter) paymentList.getAdapter();
        if (adapter == null) {
            showError(getString(R.string.msg_err_internal_error));
            return;
        }
        showLoading();
        // Codes are collected in list order. For example, ranks 1, 0, 1 on codes A, B, C send
        // ["A", "C"]; with nothing ticked, an empty array is sent.
        List<ProductRef> options = adapter.getSelectedItems();
        String[] items = new String[options.size()];
        for (int i = 0; i < options.size(); i++)
            items[i] = options.get(i).code;

        String power = AppSettings.getInstance(getContext()).getServiceUrl();
        OrderService.setPayments(getContext(), config.host, items, power,
                results -> onSubmitResult(ctx, results),
                this::onSubmitError);
    }

    /**
     * A new adapter is built on every successful load, and the initial ticks come from the rank
     * values the server returned.
     */
    private void showPayments(ArrayList<ProductRef> o) {
        PaymentAdapter adpter = new PaymentAdapter(o);
        paymentList.setAdapter(adpter);
    }

    void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        paymentList.setLayoutManager(layoutManager);
        paymentList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        paymentList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }

    /**
     * The dialog window exists only after super.onStart, so its size is set afterwards, stretched
     * to MATCH_PARENT in both directions.
     */
    @Override
    public void onStart() {
        //Show dialog as full screen
        super.onStart();
        Dialog dlg = getDialog();
        if (dlg != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dlg.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL; only the theme is replaced.
        setStyle(0, R.style.AppDialogWithTitle);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_payment_selector;
    }

    @Override
    protected void configureWindow() {
    }

    @Override
    protected void bindViews(View view) {
        paymentPanel = view.findViewById(R.id.pnl_payment);
        progressPanel = view.findViewById(R.id.pnl_progress);
        errorPanel = view.findViewById(R.id.pnl_error);
        paymentList = view.findViewById(R.id.payment_list);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this::onSubmitClicked);
        view.findViewById(R.id.btn_refresh).setOnClickListener(this::onRefreshClicked);

        errorLabel = view.findViewById(R.id.lbl_error);
    }

    @Override
    protected void populateViews() {
        setupList();
        loadPayments();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.dialog_payment_selector);
    }

    /**
     * Wraps the given list without copying it. Rows change each ProductRef's rank in place, and
     * getSelectedItems reads that same list.
     */
    public class PaymentAdapter extends RecyclerView.Adapter<PaymentSelectorDialog.PaymentAdapter.PaymentViewHolder> {
        /**
         * Starts true and nothing here changes it, so every row uses the multiple-choice check
         * mark and view type 2.
         */
        boolean multiSelect = true;
        private final List<ProductRef> items;

        public PaymentAdapter(List<ProductRef> o) {
            items = o;
        }

        public List<ProductRef> getSelectedItems() {
            List<ProductRef> results = new ArrayList<>();
            for (ProductRef productRef : items) {
                if (productRef.rank == 1) {
                    results.add(productRef);
                }
            }
            return results;
        }

        @Override
        public void onBindViewHolder(PaymentViewHolder paymentViewHolder, int i) {
            ProductRef item = items.get(i);
            paymentViewHolder.bind(item);
        }

        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.row_payment_selector, viewGroup, false);
            return new PaymentViewHolder(view, multiSelect);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Type 2 stands for multi-select and 1 for single-select; onRowClicked reads this type to
         * decide whether a click can uncheck.
         */
        @Override
        public int getItemViewType(int position) {
            return multiSelect ? 2 : 1;
        }

        public class PaymentViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;
            public final CheckedTextView checkedText;
            private boolean multiSelect;
            ProductRef item;

            public PaymentViewHolder(View view, boolean multi) {
                super(view);
                itemView = view;
                multiSelect = multi;
                checkedText = view.findViewById(R.id.txt);

            }

            /**
             * In single-select rows a click only checks its own row; no other row is unchecked
             * here.
             */
            private void onRowClicked(View v) {
                // In multi-select rows a checked item is unchecked on click
                if (item.rank == 1 && getItemViewType() == 2) {
                    setChecked(false);
                } else {
                    setChecked(true);
                }
            }

            /**
             * Writes the model's rank and the view's check state together, so a recycled row
             * rebinds with the right state.
             */
            private void setChecked(boolean status) {
                this.item.rank = status ? (short) 1 : (short) 0;
                checkedText.setChecked(status);
            }

            /**
             * The check mark drawable is resolved from the current theme's platform list-choice
             * attribute for the row's mode. The click listener is set again on each bind, and
             * because item is reassigned, clicks always act on the row's current ProductRef.
             */
            void bind(ProductRef item) {
                this.item = item;
                checkedText.setText(item.name);
                TypedValue resValue;
                if (multiSelect) {
                    resValue = new TypedValue();
                    checkedText.getContext().getTheme()
                            .resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, resValue, true);
                } else {
                    resValue = new TypedValue();
                    checkedText.getContext().getTheme()
                            .resolveAttribute(android.R.attr.listChoiceIndicatorSingle, resValue, true);
                }
                checkedText.setCheckMarkDrawable(resValue.resourceId);

                setChecked(item.rank == 1);
                checkedText.setOnClickListener(this::onRowClicked);
            }
        }
    }
}
