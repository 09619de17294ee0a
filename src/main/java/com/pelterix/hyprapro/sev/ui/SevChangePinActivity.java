/*
 * Lets the user replace the four-character PIN that the SEV PIN screen checks. The three PIN
 * fields are bound in initViews, where a watcher checks the confirmation field as the user types.
 * Save, or the keyboard's Go action, runs validateAndSubmit, which checks lengths and equality and
 * then sends the session's host value, the old PIN and the new PIN through SevRequests.changePin
 * behind a progress indicator. The reply is routed by status, and on success the new PIN is
 * written into the saved login response.
 */
package com.pelterix.hyprapro.sev.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import app.core.LoginPrefs;
import app.core.MessageDisplay;

import com.android.volley.VolleyError;

import app.billing.sales.SevRequests;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.sev.types.PingRequest;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

public class SevChangePinActivity extends SevSessionActivity {
    /**
     * Each pair is a Material layout, which shows the error text, and the edit text inside it; all
     * are null until initViews runs from onCreate.
     */
    TextInputLayout currentPinLayout;
    TextInputEditText currentPinInput;
    TextInputLayout newPinLayout;
    TextInputEditText newPinInput;
    TextInputLayout confirmPinLayout;
    TextInputEditText confirmPinInput;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP drops any activities stacked above an existing instance of this
     * screen in the task; the slide transition is applied right after the start call.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SevChangePinActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
    }

    private void initViews() {
        currentPinLayout = findViewById(R.id.til_current_pin);
        currentPinInput = findViewById(R.id.txt_current_pin);
        newPinLayout = findViewById(R.id.til_new_pin);
        newPinInput = findViewById(R.id.txt_new_pin);
        confirmPinLayout = findViewById(R.id.til_confirm_new_pin);
        confirmPinInput = findViewById(R.id.txt_confirm_new_pin);

        confirmPinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty confirmation clears the error, so the field is not flagged before the
                // user types; otherwise it is compared exactly with whatever the new-PIN field
                // holds at that moment.
                if (s.length() == 0) {
                    confirmPinLayout.setError(null);
                    return;
                }
                String newPin = newPinInput.getText().toString();
                if (!newPin.equals(s.toString())) {
                    confirmPinLayout.setError(getString(R.string.sev_change_pin_validation_not_same));
                } else {
                    confirmPinLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmPinInput.setOnEditorActionListener(this::handleEditorAction);
        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.btn_save).setOnClickListener(this::onSaveClicked);
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // Go on the confirmation field submits like Save; returning true consumes the action,
        // while any other action returns false so the default IME handling still runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            validateAndSubmit();
            return true;
        }
        return false;
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void onSaveClicked(View v) {
        validateAndSubmit();
    }

    private void handleChangePinResult(String newPin, PingRequest response) {
        // Status 0 shows the server's messages, or a generic internal error when there are none; 1
        // is success; -20 sends the user back to login as an invalid session. Any other status
        // only dismisses the progress indicator.
        dismissProgress();
        switch (response.status) {
            case 0 -> handleActionResult(response);
            case 1 -> handleChangePinSuccess(newPin);
            case -20 -> MyApplication.logoutToLogin(this, "invalid_session");
        }
    }

    private void handleActionResult(PingRequest response) {
        if (response.hasMessages()) {
            MessageDisplay.showActionResult(this, response.result);
        } else {
            MessageDisplay.showErrorResource(this, R.string.msg_err_internal_error);
        }
    }

    private void handleChangePinSuccess(String newPin) {
        // The new PIN goes into options.serial of the saved login response, which SevPinActivity
        // reads as the expected PIN; the toast uses the application context because finish follows
        // at once.
        var session = LoginPrefs.getInstance(this).getLoginResponse();
        session.options.serial = newPin;
        LoginPrefs.getInstance(this).saveLoginResponse(session);
        Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void handleChangePinError(VolleyError error) {
        dismissProgress();
        if (error != null) {
            MessageDisplay.showErrorDetails(this, error);
        } else {
            MessageDisplay.showErrorResource(this, R.string.msg_err_internal_error);
        }
    }

    private void submitChangePin(String suid, String oldPin, String newPin) {
        // Both callbacks call dismissProgress, so the indicator shown here is cleared whether the
        // request succeeds or fails; newPin is captured so the success path can store it.
        showProgress();
        SevRequests.changePin(this, suid, oldPin, newPin,
                response -> handleChangePinResult(newPin, response),
                this::handleChangePinError);
    }

    private void validateAndSubmit() {
        var session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        String currentPin = currentPinInput.getText().toString();
        String newPin = newPinInput.getText().toString();
        String confirmNewPin = confirmPinInput.getText().toString();

        // All three checks run even after one fails, so every bad field is flagged at once; for
        // example current "12", new "1234" and confirm "1235" mark the current and confirm fields
        // and send nothing.
        boolean valid = true;
        if (currentPin.length() != 4) {
            currentPinLayout.setError(getString(R.string.invalid_entry));
            valid = false;
        }
        if (newPin.length() != 4) {
            newPinLayout.setError(getString(R.string.invalid_entry));
            valid = false;
        }
        if (!newPin.equals(confirmNewPin)) {
            confirmPinLayout.setError(getString(R.string.invalid_entry));
            valid = false;
        }
        if (!valid) {
            return;
        }

        String suid = session.host;
        submitChangePin(suid, currentPin, newPin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls search this
        // content view.
        setContentView(R.layout.activity_sev_change_pin);
        setupToolbarWithIcon(android.R.drawable.ic_lock_idle_lock);
        initViews();
    }
}
