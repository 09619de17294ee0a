/*
 * Lets a logged-in user change their password from a drawer screen. The apply button reads the
 * three fields and runs them through PasswordValidator, then marks each failed field with a red
 * error. When the form is valid and a session exists, it sends the old and new password with the
 * session host to the order service. Success returns to the home screen with a toast. Failure or a
 * network error shows a message and keeps the user here.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.base.BaseDrawerActivity;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.VolleyManager;

import com.google.android.material.textfield.TextInputEditText;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;


public class ChangePasswordActivity extends BaseDrawerActivity {

    private TextInputEditText oldPasswordField;
    private TextInputEditText newPasswordField;
    private TextInputEditText confirmPasswordField;

    /**
     * Filled by validateForm and read later by the apply handler, so they hold the most recently
     * validated input.
     */
    private String oldPassword;
    private String newPassword;

    /**
     * Every check runs without stopping at the first failure, so several error fields can be set
     * at once. Each field stays -1 unless its check fails.
     */
    public class PasswordValidator {
        public int oldPasswordError = -1;
        public int newPasswordError = -1;
        public int mismatchError = -1;
        public int lengthError = -1;

        public String oldPassword;
        public String newPassword;
        public String confirmPassword;

        public boolean validate() {
            boolean isValid = true;

            if (oldPassword.isEmpty()) {
                oldPasswordError = R.string.missing;
                isValid = false;
            }

            // An empty new password sets this error and also fails the length check below, so both
            // errors are set.
            if (newPassword.isEmpty()) {
                newPasswordError = R.string.missing;
                isValid = false;
            }

            //A and B should be the same
            if (!newPassword.equals(confirmPassword)) {
                mismatchError = R.string.password_mismatch;
                isValid = false;
            }

            // The allowed length is 6 to 20 characters inclusive. For example, "abc" (3) fails and
            // "abcdef" (6) passes.
            if (newPassword.length() < 6 || newPassword.length() > 20) {
                lengthError = R.string.password_length_invalid;
                isValid = false;
            }

            return isValid;
        }

        public PasswordValidator(final String oldPw, final String newPw, final String confirmPw) {
            oldPassword = oldPw;
            newPassword = newPw;
            confirmPassword = confirmPw;
        }
    }


    //Validates Form from UI
    private boolean validateForm() {
        boolean isValid = true;
        oldPassword = oldPasswordField.getText().toString();
        newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        // The validator keeps the raw text, so whitespace counts toward the length and the match.
        final PasswordValidator passwordValidator = new PasswordValidator(oldPassword, newPassword, confirmPassword);

        if (!passwordValidator.validate()) {
            isValid = false;
            ForegroundColorSpan whiteForegroundColorSpan = new ForegroundColorSpan(Color.RED);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder();
            if (passwordValidator.oldPasswordError != -1) {
                String error = getResources().getString(R.string.missing);
                ssbuilder.clear();
                ssbuilder.append(error);
                ssbuilder.setSpan(whiteForegroundColorSpan, 0, error.length(), 0);
                oldPasswordField.setError(ssbuilder);
            }
            if (passwordValidator.newPasswordError != -1) {
                String error = getResources().getString(R.string.missing);
                ssbuilder.clear();
                ssbuilder.append(error);
                ssbuilder.setSpan(whiteForegroundColorSpan, 0, error.length(), 0);
                newPasswordField.setError(ssbuilder);
            }

            // The length error is written after the "missing" error, so it replaces that on the
            // new password field. It also takes precedence over a mismatch, which is shown on the
            // confirm field only when the length is valid.
            if (passwordValidator.lengthError != -1) {
                String error = getResources().getString(R.string.password_length_invalid);
                // The limits passed to format are the same 6 and 20 that validate checks.
                error = String.format(error, 6, 20);
                ssbuilder.clear();
                ssbuilder.append(error);
                ssbuilder.setSpan(whiteForegroundColorSpan, 0, error.length(), 0);
                newPasswordField.setError(ssbuilder);

            } else if (passwordValidator.mismatchError != -1) {
                String error = getResources().getString(R.string.password_mismatch);
                ssbuilder.clear();
                ssbuilder.append(error);
                ssbuilder.setSpan(whiteForegroundColorSpan, 0, error.length(), 0);
                confirmPasswordField.setError(ssbuilder);
            }

        }
        return isValid;
    }

    /**
     * The activity finishes first, and then home is opened with CLEAR_TOP and a slide-out
     * animation.
     */
    private void closeScreen() {
        finish();
        ActivityNavigator.openHomeWithFlags(this, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Receives the service's success flag. Progress is dismissed in finally whichever branch runs.
     */
    private void onPasswordChanged(Boolean isSuccess) {
        try {
       if (isSuccess) {
                // Changed password. Go to home activity with a message

                ActivityNavigator.openHomeWithFlags(ChangePasswordActivity.this, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                Toast toast = Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.msg_password_changed), Toast.LENGTH_SHORT);
                // The toast sits 15 px below the action bar's height so the bar does not cover it.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15 + getSupportActionBar().getHeight());
                toast.show();
            } else {
                // show error message and stay in change password screen
                String errMsg = getResources().getString(R.string.error_operation_failed);
                MessageDisplay.showErrorMessage(ChangePasswordActivity.this, errMsg);
                showError(errMsg);
            } }
        finally {
            dismissProgress();
        }
    }

    // error listener for password request
    private void onPasswordError(VolleyError error) {
        try {
            MessageDisplay.showErrorDetails(ChangePasswordActivity.this, error);
            showError(VolleyManager.errorMessage(error, this));
        } finally {
            dismissProgress();
        }
    }


    /**
     * The base URL comes from AppSettings. The method references route the reply to
     * onPasswordChanged or onPasswordError, and both dismiss the progress shown here.
     */
    private void submitPasswordChange(String userId, String oldPw, String newPw) {
        clearErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));
        String token = AppSettings.getInstance(this).getServiceUrl();
        OrderService.changePassword(getApplicationContext(), userId, oldPw, newPw, token,

                this::onPasswordChanged,
                this::onPasswordError);
    }



    private void bindViews() {
        oldPasswordField = findViewById(R.id.txt_old_password);
        newPasswordField = findViewById(R.id.txt_new_password);
        confirmPasswordField = findViewById(R.id.txt_confirm_password);
        Button applyButton = findViewById(R.id.btn_apply);
        Button closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearErrorLabel();
                // Validation runs before the session lookup, so field errors show even without a
                // session. A missing session sends the user to login instead of submitting.
                if (!validateForm()) return;
                Session cfg = LoginPrefs.getInstance(ChangePasswordActivity.this).getLoginResponse();
                if (cfg == null) {
                    MyApplication.logoutToLogin(ChangePasswordActivity.this, "invalid_session");
                    return;
                }
                submitPasswordChange(cfg.host, oldPassword, newPassword);
            }
        });
    }

    @Override
    protected int getHiddenMenuItemId() {
        // Returns this screen's own drawer item id.
        return R.id.nav_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews, because bindViews looks up the fields and
        // buttons by id.
        setContentView(R.layout.activity_change_password);
        super.setupNavigationDrawer();
        super.refreshStatusInfo();
        bindViews();
    }
}
