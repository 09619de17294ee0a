/*
 * Collects a charge amount and tip, shows the running total, and hands a card charge to the Square
 * Point of Sale app through PosClient. onCreate reads the display currency from the session, binds
 * views and listeners, computes the first total, then creates the client. Text edits and dropdown
 * picks update tipType or tipRate and rerun updateTotal, which keeps tipValue current. Proceed
 * builds a charge from the amount plus tipValue and starts Square with request code 100.
 * onActivityResult either locks the form on success or shows the error label.
 */
package com.pelterix.hyprapro.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import app.base.BaseDrawerActivity;
import app.config.AppConfig;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.SquarePayment;

import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.views.CurrencyEditText;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ui.dialogs.ServiceDialogs;

public class PaymentActivity extends BaseDrawerActivity implements TextWatcher {

    private com.squareup.sdk.pos.PosClient paymentClient;
    /**
     * value is the key that updateTotal switches on ("%" or "$"); label is the text shown in the
     * dropdown.
     */
    public class TipType {
        String value;
        String label;

        public TipType(String value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString() {
            // For label "A" and value "%" the text is "A (%)".
            return String.format("%s (%s)", label, value);
        }
    }

    /**
     * Holds a whole percent for the dropdown; selecting it divides the number by 100 into tipRate.
     */
    public class TipPercent {
        private int percent;

        public TipPercent(int value) {
            percent = value;
        }

        @Override
        public String toString() {
            // 15 is shown as "15 %"; the doubled percent sign prints a literal one.
            return String.format(Locale.getDefault(), "%d %%", percent);
        }
    }

    // custom callback
    SquarePayment paymentCallback;

    View progressPanel;
    View contentPanel;

    TextInputLayout amountLayout;
    CurrencyEditText amountInput;

    TextInputLayout tipTypeLayout;
    AutoCompleteTextView tipTypeInput;

    TextInputLayout tipPercentLayout;
    AutoCompleteTextView tipPercentInput;

    TextInputLayout tipAmountLayout;
    CurrencyEditText tipAmountInput;

    TextView totalLabel;

    TextView amountAndTipLabel;

    TextView infoLabel;
    TextView errorLabel;

    /**
     * Either "%" or "$" once setupTipTypes has run; it must be set before updateTotal, because a
     * switch on a null string throws.
     */
    String tipType;
    double tipRate;
    /**
     * Null until updateTotal first computes it; startPayment reads null as a zero tip.
     */
    Double tipValue = null;

    double amount = 0;

    /**
     * Empty unless the session carries a vendor option; used only in the labels.
     */
    String currencyCode = "";

    final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session != null && session.options != null && session.options.vendor != null) {
            currencyCode = session.options.vendor;
        }
        setContentView(R.layout.activity_payment);
        super.setupNavigationDrawer();


        bindViews();

        // Runs after bindViews, where setupTipTypes set tipType to "%" and setupTipPercents set
        // tipRate to 0, so the first total equals the amount.
        updateTotal();

        paymentClient = com.squareup.sdk.pos.PosSdk.createClient(this, AppConfig.getSquareAppId());

    }

    private void setupTipTypes() {
        // The tips_type array needs at least two entries: the first labels the percent tip, the
        // second the fixed amount.
        String[] types = getResources().getStringArray(R.array.tips_type);
        TipType[] items = new TipType[] {
                new TipType("%", types[0] ),
                new TipType("$", types[1])
        };
        ArrayAdapter adapter = new ArrayAdapter<TipType>(this, android.R.layout.simple_list_item_1, items);
        tipTypeInput.setAdapter(adapter);

        // default selection

        tipTypeInput.setText(types[0], false);
        // Matches the default text set above, so the percent field is the one visible at start.
        tipType = "%";
    }

    private void setupTipPercents() {

        final TipPercent[] items = new TipPercent[] {
                new TipPercent(0),
                new TipPercent(10),
                new TipPercent(15),
                new TipPercent(20)
        };


        ArrayAdapter adapter = new ArrayAdapter<TipPercent>(this, android.R.layout.simple_list_item_1, items);
        tipPercentInput.setAdapter(adapter);
        // default selection
        tipPercentInput.setText(items[0].toString(), false);
        // The default of 0 % gives tipRate 0.0.
        tipRate = (double) items[0].percent / 100.0;
    }

    private void showMessage(String msg, boolean info) {
        if (info) {

            infoLabel.setText(msg);
            errorLabel.setVisibility(View.GONE);
            infoLabel.setVisibility(View.VISIBLE);
        }
        else {
            errorLabel.setText(msg);
            infoLabel.setVisibility(View.GONE);
            errorLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In "%" mode the tip is amount times tipRate and the fixed-amount field is hidden; in "$"
     * mode the tip is read from tipAmountInput. For amount 40 at 15 %, tipValue is 6.0, the
     * breakdown reads "40.00 X + 6.00 X" and the total reads "46.00 X", with X being currencyCode.
     * Any other tipType returns early and leaves the labels unchanged.
     */
    private void updateTotal() {
        double total = 0;
        amount = amountInput.getAmount();
        switch (tipType) {
            case "%":
                tipAmountLayout.setVisibility(View.GONE);
                tipPercentLayout.setVisibility(View.VISIBLE);
                tipValue = amount * tipRate;
                break;

            case "$":
                tipPercentLayout.setVisibility(View.GONE);
                tipAmountLayout.setVisibility(View.VISIBLE);

                tipValue = tipAmountInput.getAmount();
                break;

            default:
                return;
        }

        // A zero tip hides the breakdown with INVISIBLE, which keeps its space in the layout.
        if (tipValue > 0) {
            amountAndTipLabel.setVisibility(View.VISIBLE);
            amountAndTipLabel.setText(String.format(Locale.getDefault(), "%.2f %s + %.2f %s", amount, currencyCode, tipValue, currencyCode));
        }
        else {
            amountAndTipLabel.setText("");
            amountAndTipLabel.setVisibility(View.INVISIBLE);
        }

        total = amount + tipValue;
        totalLabel.setText(String.format(Locale.getDefault(), "%.2f %s", total, currencyCode));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * The amount field and the tip-amount field share this watcher, so a keystroke in either
     * recomputes the total.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        updateTotal();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void showProgress() {
        contentPanel.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgress() {
        progressPanel.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Used after a successful charge: Cancel becomes Close, Proceed is hidden and every input
     * layout is disabled, so this screen cannot send the charge again.
     */
    private void lockPayment() {
        Button btn = findViewById(R.id.btn_cancel);
        btn.setText(R.string.close);

        findViewById(R.id.btn_proceed).setVisibility(View.GONE);

        amountLayout.setEnabled(false);
        tipTypeLayout.setEnabled(false);
        tipAmountLayout.setEnabled(false);
        tipPercentLayout.setEnabled(false);

    }


    private void bindViews() {
        contentPanel = findViewById(R.id.pnl_content);
        progressPanel = findViewById(R.id.pnl_progress);

        amountLayout = findViewById(R.id.til_amount);
        amountInput = findViewById(R.id.txt_amount);

        tipTypeLayout = findViewById(R.id.til_tips_type);
        tipTypeInput = findViewById(R.id.txt_tips_type);

        tipPercentLayout = findViewById(R.id.til_tips_percentage);
        tipPercentInput = findViewById(R.id.txt_tips_percentage);

        tipAmountLayout = findViewById(R.id.til_tips_amount);
        tipAmountInput = findViewById(R.id.txt_tips_amount);

        totalLabel = findViewById(R.id.lbl_total_amount);

        // set custom font
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Regular.ttf");
        totalLabel.setTypeface(typeface);
        // Shows 0.00 with the currency before any input, since amount is still 0 here.
        totalLabel.setText(String.format(Locale.getDefault(), "%.2f %s", amount, currencyCode));

        amountAndTipLabel = findViewById(R.id.lbl_amount_and_tip);
        // set custom font
        amountAndTipLabel.setTypeface(typeface);

        // The two currency fields report through this TextWatcher, while the dropdowns report
        // through item-click listeners.
        amountInput.addTextChangedListener(this);

        tipTypeInput.setOnItemClickListener(this::onTipTypeSelected);
        setupTipTypes();

        tipPercentInput.setOnItemClickListener(this::onTipPercentSelected);
        setupTipPercents();

        tipAmountInput.addTextChangedListener(this);

        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);

        findViewById(R.id.btn_proceed).setOnClickListener(this::onProceedClicked);

        // Bound last, so showMessage and hideMessages must not run before bindViews has finished.
        errorLabel = findViewById(R.id.lbl_error);
        infoLabel = findViewById(R.id.lbl_info);

    }

    private void hideMessages() {
        infoLabel.setVisibility(View.GONE);
        errorLabel.setVisibility(View.GONE);
    }

    private void onTipTypeSelected(AdapterView<?> parent, View view, int i, long l) {
        // get selected type
        TipType type = (TipType) parent.getItemAtPosition(i);
        tipType = type.value;
        updateTotal();
    }

    private void onTipPercentSelected(AdapterView<?> parent, View view, int i, long l) {
        TipPercent percent = (TipPercent) parent.getItemAtPosition(i);
        tipRate = (double) percent.percent / 100.0;
        updateTotal();
    }

    private void onCancelClicked(View view) {
        finish();
    }

    private void onProceedClicked(View view) {
        startPayment();
    }

    public static void start(Activity activity) {
        // start activity
        Intent intent = new Intent(activity, PaymentActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Checks run in this order: session, Square app presence, then a non-zero amount; each failure
     * logs out or shows a message and stops.
     */
    private void startPayment() {

        hideMessages();
        Session  user = LoginPrefs.getInstance(this).getLoginResponse();
        if (user == null) {
            // logout
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        if (paymentClient != null && !paymentClient.isPointOfSaleInstalled()) {
            // message
            MessageDisplay.showErrorMessage(this, getString(R.string.payment_square_not_installed_or_not_working));

            return;
        }


        // The amount is read fresh from the field, not from the amount field of the class; only an
        // exact zero is rejected below.
        double amount = amountInput.getAmount();
        double tipAmount = tipValue != null ? tipValue : 0;

        if (amount == 0) {
            // no amount to charge
            MessageDisplay.showErrorMessage(this, getString(R.string.err_payment_amount_invalid));
            return;
        }

        // The charge is in the smallest currency unit: (amount + tip) × 100, rounded, so 10.00
        // plus a 1.50 tip becomes 1150.
        com.squareup.sdk.pos.CurrencyCode locale = com.squareup.sdk.pos.CurrencyCode.valueOf("CAD");

        // construct payment request
           com.squareup.sdk.pos.ChargeRequest.Builder builder = new com.squareup.sdk.pos.ChargeRequest.Builder((int) Math.round((amount + tipAmount) * 100), locale);


            // Attaches the session path as uid metadata on the charge request.
            String uid = "uid=" + user.path;
            if (!TextUtils.isEmpty(uid)) {
            builder.requestMetadata(uid);
            }

            // Only card tenders are allowed, Square returns on its own after 3200 ms, and the
            // charge must use the configured business location.
            Set<com.squareup.sdk.pos.ChargeRequest.TenderType> options = EnumSet.noneOf(com.squareup.sdk.pos.ChargeRequest.TenderType.class);
            options.add(com.squareup.sdk.pos.ChargeRequest.TenderType.CARD);
            builder.restrictTendersTo(options);
            builder.autoReturn(3200, TimeUnit.MILLISECONDS);
            builder.enforceBusinessLocation(AppConfig.getLocationId());

        com.squareup.sdk.pos.ChargeRequest request = builder.build();
        try {
            // Request code 100 is the only one onActivityResult accepts; if no activity handles
            // the intent, an error dialog shows and the store listing opens.
            startActivityForResult(paymentClient.createChargeIntent(request), 100);
        }
              catch (ActivityNotFoundException  activityNotFoundException) {

            ServiceDialogs.showDismissDialog(this, "Error", "Square Point of Sale is not installed", null);
            paymentClient.openPointOfSalePlayStoreListing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check for square results
        String errorMessage ;

        // Any other request code, or a result with no data, shows the not-installed dialog and
        // skips the switch below.
        if (data == null || requestCode != 100) {
            // in case something is wrong with the app
            ServiceDialogs.showDismissDialogRes(this, R.string.error, R.string.payment_square_not_installed_or_not_working, null);
            return;
        }

        switch (resultCode)  {
            case Activity.RESULT_OK:
                com.squareup.sdk.pos.ChargeRequest.Success result = paymentClient.parseChargeSuccess(data);
                // A success without a client transaction id is treated as not completed; with one,
                // the form is locked and the callback, when present, gets both transaction ids.
                if (!TextUtils.isEmpty(result.clientTransactionId)) {
                    lockPayment();

                    // invoke callbacks
                    if (paymentCallback != null) {
                        paymentCallback.sendPending(this, result.clientTransactionId, result.serverTransactionId);
                    }


                    return;
                }
                else {
                    // error
                    errorMessage = getString(R.string.msg_payment_status_not_completed);
                }
                break;
            // Cancellation and any unknown result code end in the error label below.
            case Activity.RESULT_CANCELED:
                errorMessage = getString(R.string.msg_payment_canceled_by_user);
                // request was canceled
                break;
            default:
                errorMessage = getString(R.string.msg_payment_status_not_completed);
                break;
        }

        // display message

        showMessage(errorMessage, false);


    }
}
