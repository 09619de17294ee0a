/*
 * Collects a price offer for one quote request in two steps and then submits it. Next checks the
 * amount and asks OrderService for the service fee. A status-1 reply stores that fee in
 * serviceFee, and showServiceFee then swaps Next for Send, disables the amount layout and shows
 * the accept switch that Send's enabled state follows. Send posts a refresh result under
 * "requestKey" to the parent fragment manager, then registers the offer, and the reply closes the
 * form and shows a message. Both requests turn the shared CountClickListener's progress on before
 * the call, and each callback turns it off again in a finally block.
 */
package app.quote;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.VolleyManager;
import app.callbacks.CountClickListener;
import com.android.volley.VolleyError;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.ChargeRecord;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.EmptyFullSync;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.views.CurrencyEditText;

import java.util.Locale;

public class QuoteOfferFragment extends Fragment {
    /**
     * Set through setProgressListener, not through the arguments Bundle. checkOffer and sendOffer
     * ask it for hasActiveSession before calling, and every callback calls
     * onProgressChanged(false) on it.
     */
    private CountClickListener progressListener;
    View infoSummaryPanel;
    TextView errorLabel;
    TextInputLayout amountLayout;
    CurrencyEditText amountInput;
    TextView serviceFeeLabel;
    Button nextButton;
    Button sendButton;
    SwitchMaterial acceptSwitch;
    View reminderPanel;
    String request;
    /**
     * Fee from the last successful fee check. goNext and checkOffer reset it to 0, so a failed or
     * non-1 reply never leaves an earlier fee behind. sendOffer sends this field with the offer.
     */
    double serviceFee=0;
    /**
     * newInstance may leave it out, but onCreate reads it with a default of 0. After onCreate, a
     * missing fee is therefore 0, and bindViews hides the driver fee labels for it.
     */
    Double driverCancelFee;
    Double customerCancelFee;
    String currency;
    /**
     * Passed unchanged to registerQuoteRequestOffer; the fee check does not use it.
     */
    String vuid;

    public QuoteOfferFragment() {
    }

    /**
     * First step. A zero or negative amount puts the error on the amount field and stops.
     * Otherwise the fee check runs, unless the fragment is no longer attached to an activity, in
     * which case it returns quietly.
     */
    private void goNext() {
        serviceFee=0;
        clearError();
        double amount=amountInput.getAmount();
        if(amount <=0) {
            amountLayout.setError(getString(R.string.invalid_amount));
            return;
        }
        Activity activity=getActivity();
        if(activity==null) return;
        checkOffer(amount,request,activity);
    }

    /**
     * Second step, reached from the Send button that showServiceFee reveals. The amount is read
     * and checked again here. The fee argument is the serviceFee field set by onCheckFeeResult.
     */
    private void onSend() {
        clearError();
        double amount=amountInput.getAmount();
        if(amount <=0) {
            amountLayout.setError(getString(R.string.invalid_amount));
            return;
        }
        if(getActivity()==null) return;
        sendOffer(amount,serviceFee,getActivity());
    }

    /**
     * Clears both places an error can appear: the general label and the amount field's own error.
     * INVISIBLE keeps the label's space in the layout, so the form does not shift when it appears.
     */
    private void clearError() {
        errorLabel.setText("");
        amountLayout.setError("");
        errorLabel.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from onViewCreated, after onCreate has filled the fee fields from the arguments.
     * Driver fee labels are shown only for a fee above 0 and are removed (GONE) otherwise.
     * Customer fee labels keep their visibility and switch between the fee text and a no-charge
     * message. Example: a missing fee1 argument gives 0, which hides both driver labels.
     */
    private void bindViews(View view) {
        errorLabel= view.findViewById(R.id.lbl_error);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClick(v));
        nextButton= view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(v -> onNextClick(v));
        sendButton= view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(v -> onSendClick(v));
        acceptSwitch= view.findViewById(R.id.chk_accept);
        acceptSwitch.setOnCheckedChangeListener((button, checked) -> onAcceptChanged(button,checked));
        reminderPanel= view.findViewById(R.id.pnl_info_reminder);
        infoSummaryPanel= view.findViewById(R.id.pnl_info_summary);
        amountLayout= view.findViewById(R.id.til_amount);
        amountInput= view.findViewById(R.id.txt_amount);
        serviceFeeLabel= view.findViewById(R.id.lbl_service_fees);
        TextView driverCancelFeeLabel= view.findViewById(R.id.lbl_driver_cancel_fees);
        TextView driverCancelFeeReminderLabel= view.findViewById(R.id.lbl_driver_cancel_fees_reminder);
        if(driverCancelFee!=null&&driverCancelFee>0) {
            driverCancelFeeLabel.setText(getString(R.string.msg_quote_request_warning_1_driver,driverCancelFee,currency));
            driverCancelFeeLabel.setVisibility(View.VISIBLE);
            driverCancelFeeReminderLabel.setText(getString(R.string.driver_cancel_fees,driverCancelFee,currency));
            driverCancelFeeReminderLabel.setVisibility(View.VISIBLE);
        }
        else {
            driverCancelFeeLabel.setText("");
            driverCancelFeeLabel.setVisibility(View.GONE);
            driverCancelFeeReminderLabel.setText("");
            driverCancelFeeReminderLabel.setVisibility(View.GONE);
        }
        TextView customerCancelFeeLabel= view.findViewById(R.id.lbl_customer_cancel_fees);
        TextView customerCancelFeeReminderLabel= view.findViewById(R.id.lbl_customer_cancel_fees_reminder);
        // A customer fee of 0 or null counts as no charge, just as the driver fee does.
        if(customerCancelFee!=null&&customerCancelFee>0) {
            customerCancelFeeLabel.setText(getString(R.string.msg_quote_request_warning_1_customer,customerCancelFee,currency));
            customerCancelFeeReminderLabel.setText(getString(R.string.customer_cancel_fees,customerCancelFee,currency));
        }
        else {
            customerCancelFeeLabel.setText(R.string.msg_price_request_warning_1_customer_no_charge);
            customerCancelFeeReminderLabel.setText(getString(R.string.msg_price_request_warning_1_customer_no_charge));
        }
    }
    private void onCancelClick(View view) {
        getParentFragmentManager().popBackStack();
    }
    private void onNextClick(View view) {
       goNext();
    }

    private void onSendClick(View view) {
       onSend();
    }

    /**
     * Send's enabled state follows the switch. showServiceFee resets the switch to off just before
     * Send appears.
     */
    private void onAcceptChanged(CompoundButton button,boolean checked) {
        sendButton.setEnabled(checked);
    }


    /**
     * Handles the fee-check reply. Status 1 stores the fee and moves the form to the send step.
     * Status 0 shows an internal error in the form, and -20 logs out to the login screen. Any
     * other status only clears the progress, which the finally block does even if a branch throws.
     */
    private void onCheckFeeResult(Activity context,@NonNull ChargeRecord result) {
        try {
            switch (result.status) {
                case 0:
                    showError(context.getString(R.string.msg_err_internal_error));
                    break;
                case 1:
                    serviceFee = result.amount;
                    showServiceFee();
                    break;
                case -20:
                    MyApplication.logoutToLogin(context, "invalid_session");
                    break;
            }
        }finally {
            progressListener.onProgressChanged(false);
        }
    }

    /**
     * A null error only clears the progress. Otherwise the message VolleyManager builds is shown
     * in the form's error label, and the user stays on the form.
     */
    private void onCheckError(Activity context,VolleyError result) {
        try {
            if (result != null)
                showError(VolleyManager.errorMessage(result, context));
        }finally {
            progressListener.onProgressChanged(false);
        }
    }

    /**
     * Handles the send reply. Statuses 0, 1, 3 and 6 close the form before showing their message.
     * isAdded guards each pop because the reply arrives asynchronously and the fragment may
     * already be gone. Messages go to the activity captured when the request started. Status 0
     * falls back to the internal-error text when the server message is empty.
     */
    private void onSendResult(Activity context,@NonNull EmptyFullSync result) {
        try {
            switch (result.status) {
                case -20:
                    MyApplication.logoutToLogin(context, "invalid_session");
                    break;
                case 0:
                    if(isAdded()) getParentFragmentManager().popBackStack();
                    String errorMessage =
                            (!TextUtils.isEmpty(result.message)) ? result.message : context.getResources().getString(R.string.msg_err_internal_error);
                    MessageDisplay.showErrorMessage(context, errorMessage);
                    break;
                case 3:
                case 6:
                    if(isAdded()) getParentFragmentManager().popBackStack();
                    MessageDisplay.showWarningMessage(context, result.message);
                    break;
                case 1:
                    if(isAdded()) getParentFragmentManager().popBackStack();
                    MessageDisplay.showSuccessMessage(context, result.message);
                    break;
            }
        }finally {
            progressListener.onProgressChanged(false);
        }
    }

    /**
     * Unlike a fee-check error, a send failure closes the form and shows the error details on the
     * activity. A null error only clears the progress.
     */
    private void onSendError(Activity context,VolleyError result) {
        try {
            if (result != null) {
                if(isAdded()) getParentFragmentManager().popBackStack();
                MessageDisplay.showErrorDetails(context, result);
            }
        }finally {
            progressListener.onProgressChanged(false);
        }
    }
    /**
     * Fees are stored only when non-null, under fee1 and fee2, the keys onCreate reads back. The
     * listener is set on the instance directly, not placed in the Bundle.
     */
    public static QuoteOfferFragment newInstance(String request,String vuid, Double driverCancelFee, Double customerCancelFee, String currency, CountClickListener listener) {
        QuoteOfferFragment fragment = new QuoteOfferFragment();
    Bundle args = new Bundle();
    args.putString("request",request);
    args.putString("currency",currency);
    if(driverCancelFee!=null) args.putDouble("fee1",driverCancelFee);
    if(customerCancelFee!=null) args.putDouble("fee2",customerCancelFee);
    args.putString("vuid",vuid);
    fragment. setArguments(args);
    fragment. setProgressListener(listener);
    return fragment;
}
    /**
     * Switches the form to the send step. It shows the fee text and the summary panel, hides the
     * reminder panel and Next, and shows Send. It also shows the accept switch unchecked and
     * disables the amount layout.
     */
    private void showServiceFee() {
        serviceFeeLabel.setText(serviceFeeLabel.getContext().getString(R.string.msg_quote_request_warning_1_service,serviceFee,currency));
        serviceFeeLabel.setVisibility(View.VISIBLE);
        reminderPanel.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        infoSummaryPanel.setVisibility(View.VISIBLE);
        acceptSwitch.setVisibility(View.VISIBLE);
        acceptSwitch.setChecked(false);
        amountLayout.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quote_request_offer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        amountInput. requestFocus();
    }
    public void setProgressListener(CountClickListener listener) {
        this.progressListener=listener;
    }

    /**
     * Runs before the view is created, so bindViews sees these values. Missing fee keys read as 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super. onCreate(savedInstanceState);
        Bundle args=getArguments();
        if(args!=null) {
            request=args.getString("request");
            driverCancelFee =args.getDouble("fee1",0);
            customerCancelFee =args.getDouble("fee2",0);
            currency=args.getString("currency");
            vuid=args.getString("vuid");
        }
    }


    /**
     * Fee check. Without an active session it returns with no message and no progress change. With
     * no stored login response it logs out. Otherwise it turns progress on and requests the fee
     * using the session host, the device language code and the service URL setting. The reply goes
     * to onCheckFeeResult or onCheckError.
     */
    private void checkOffer(double amount,String request,Activity activity) {
        if(!progressListener.hasActiveSession()) return;
        LoginPrefs prefs= LoginPrefs.getInstance(activity);
        Session response=prefs.getLoginResponse();
        if(response==null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            return;
        }
        progressListener.onProgressChanged(true);
        AppSettings settings= AppSettings.getInstance(getContext());
        String companyID= settings.getServiceUrl();
        String localeName= Locale.getDefault().getLanguage();
        // Cleared before the call, so only a status-1 reply leaves a nonzero fee.
        serviceFee=0;
        OrderService.fetchQuoteRequestFees(activity, response.host, request, localeName,amount,companyID,
                    (result) -> QuoteOfferFragment.this.onCheckFeeResult(activity,result),
                    (result) -> QuoteOfferFragment.this.onCheckError(activity,result));
    }

    /**
     * Submits the offer. The session checks match checkOffer's, and the fee sent comes from the
     * serviceFee field.
     */
    private void sendOffer(double amount,double fee,Activity activity) {
        if(!progressListener.hasActiveSession()) return;
        LoginPrefs prefs= LoginPrefs.getInstance(activity);
        Session response=prefs.getLoginResponse();
        if(response==null) {
            MyApplication.logoutToLogin(activity, "invalid_session");
            return;
        }
        progressListener.onProgressChanged(true);
        AppSettings settings= AppSettings.getInstance(activity);
        String companyID= settings.getServiceUrl();
        String localeName= Locale.getDefault().getLanguage();
        // Posted before the request is made, so a listener registered for requestKey on the parent
        // fragment manager, such as QuoteRequestListFragment, reloads whatever the send's outcome.
        Bundle bundle=new Bundle();
        bundle.putBoolean("refresh",true);
        getParentFragmentManager().setFragmentResult("requestKey",bundle);
        // The request uses the application context, while the callbacks use the activity captured
        // by this method.
        OrderService.registerQuoteRequestOffer(activity.getApplicationContext(), response.host, request, vuid,amount,serviceFee, localeName,companyID,
                result -> QuoteOfferFragment.this.onSendResult(activity, result),
                result -> QuoteOfferFragment.this.onSendError(activity, result));
    }

    /**
     * Shows a message in the form's general error label. clearError hides it again at the next
     * Next or Send.
     */
    private void showError(String message) {
        errorLabel.setText(message);
        errorLabel.setVisibility(View.VISIBLE);
    }
}
