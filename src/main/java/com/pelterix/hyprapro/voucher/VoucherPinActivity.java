/*
 * Collects a PIN for a scanned voucher, checks it with the order service and reports the outcome
 * to the caller through setResult. The voucher arrives as the "voucher" extra, and each completed
 * PIN entry triggers one verification call. On success the PIN view is cleared, and after
 * resultDelayMillis RESULT_OK is returned with the server message as the "msg" extra. Statuses -7
 * and -6 return RESULT_CANCELED at once, while -5, 0 and transport errors leave the screen open
 * for another attempt.
 */
package com.pelterix.hyprapro.voucher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.core.VolleyManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelterix.common.types.ReceiptSummary;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.BaseHyprActivity;
import com.pelterix.views.PasscodeView;

public class VoucherPinActivity extends BaseHyprActivity {

    /**
     * Delay before the success result is returned, in milliseconds; 1000 is about one second.
     */
    private int resultDelayMillis = 1000;
    private String voucher;
    private PasscodeView passcodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_pin);

        // Read once and passed unchanged to every verification request.
        voucher = getIntent().getStringExtra("voucher");

        passcodeView = findViewById(R.id.pin);
        passcodeView.setOnPinEnteredListener(new PasscodeView.OnPinEnteredListener() {
            @Override
            public void onPinEntered(String pin) {
                verifyPin(voucher, pin);
            }
        });
    }

    private void verifyPin(final String voucher, String pin) {
        showProgressResource(R.string.processing);
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(VoucherPinActivity.this, "invalid_session");
            return;
        }

        String host = session.host;
        String deviceId = AppSettings.getInstance(this).getServiceUrl();

        OrderService.checkCustomerPaymentPin(getApplicationContext(), host, voucher, pin, deviceId, new Response.Listener<ReceiptSummary>() {
            @Override
            public void onResponse(final ReceiptSummary response) {
                try {
                    int status = response.status;

                    // Unlike validateVoucher in the calling screen, there is no default branch
                    // here; an unknown status only dismisses progress.
                    switch (status) {
                        case -7:
                            String title = getResources().getString(R.string.dlg_title_voucher_invalid);
                            MessageDisplay.showErrorTitled(VoucherPinActivity.this, title, response.message);
                            Intent in = new Intent();
                            // The empty intent carries no message. The caller acts only on
                            // RESULT_OK, so this sends the user back to scanning.
                            setResult(Activity.RESULT_CANCELED, in);
                            finish();
                            break;
                        case -6:
                            // Marks the entered PIN as wrong before the warning, then closes the
                            // screen like the branch above.
                            passcodeView.showError();
                            title = getResources().getString(R.string.dlg_title_voucher_invalid);
                            MessageDisplay.showWarningTitled(VoucherPinActivity.this, title, response.message);
                            in = new Intent();
                            setResult(Activity.RESULT_CANCELED, in);
                            finish();
                            break;
                        case -5:
                            // In this branch the screen stays open, so the user can enter another
                            // PIN.
                            passcodeView.showError();
                            title = getResources().getString(R.string.dlg_title_voucher_invalid);
                            MessageDisplay.showErrorTitled(VoucherPinActivity.this, title, response.message);
                            break;
                        case 0:
                            // An empty or null server message is replaced by the generic failure
                            // text.
                            String message = response.message != null && !response.message.isEmpty() ? response.message :
                                    getResources().getString(R.string.error_operation_failed);
                            title = getResources().getString(R.string.error);
                            MessageDisplay.showErrorTitled(VoucherPinActivity.this, title, message);
                            break;
                        case 1:
                            passcodeView.clear();
                            // give the user a moment to see the accepted PIN before returning
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent in = new Intent();
                                    // response is declared final, so the delayed runnable can
                                    // still read its message after this callback has returned.
                                    in.putExtra("msg", response.message);

                                    setResult(Activity.RESULT_OK, in);
                                    finish();
                                }
                            }, resultDelayMillis);
                            break;
                        case -20:
                            MyApplication.logoutToLogin(VoucherPinActivity.this, "invalid_session");
                            break;
                    }
                } finally {
                    dismissProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResult) {
                try {
                    // On a transport error the screen stays open, and this code does not clear the
                    // PIN view.
                    String message = VolleyManager.errorMessage(errorResult, VoucherPinActivity.this);
                    MessageDisplay.showErrorTitled(VoucherPinActivity.this, getResources().getString(R.string.error), message);
                } finally {
                    dismissProgress();
                }
            }
        });
    }
}
