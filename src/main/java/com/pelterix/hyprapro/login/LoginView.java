/*
 * A compound login form that inflates the login layout into itself, applies a bundled font to the
 * inputs and most buttons, and reports every user action to the PrinterCallback given to
 * setCallback. A login can start from the login button or from the keyboard's Go action.
 * attemptLogin validates both fields, prepares the databases and passes a LocationRequest to
 * callback.onStatus. The forgot-password, register and privacy-policy buttons map to onStart2,
 * onFinish and onError2. setCallback must be called before the user can press any button, because
 * callback is used without a null check.
 */
package com.pelterix.hyprapro.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.core.AppSettings;
import app.core.DeviceUtils;
import app.core.LoginPrefs;
import app.core.UiUtils;

import app.database.DatabaseHelper;
import app.database.SettingsStore;

import app.db.SevDatabaseHelper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.LocationRequest;
import com.pelterix.hyprapro.R;

import printer.callback.PrinterCallback;

public class LoginView extends LinearLayout implements View.OnClickListener {

    /**
     * Receiver for every user action. It stays null until setCallback is called.
     */
    PrinterCallback callback;

    TextInputEditText usernameInput;
    TextInputEditText passwordInput;

    /**
     * Container for the limited-mode switch. It is shown only when the device check in initViews
     * passes, and that visibility decides whether the switch value is used at login.
     */
    View limitedPanel;

    SwitchCompat limitedSwitch;

    Button registerButton;

    /**
     * Inflation-time constructor. It builds and wires the child views at once, so the view fields
     * are set before any public method can run.
     */
    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * Validates the form and, only if both fields are non-empty, prepares the databases and hands
     * the cleaned credentials to callback.onStatus. Nothing is returned; the result is either
     * field errors or the callback.
     */
    private void attemptLogin(View view) {

        String msgRequiredField = getResources().getString(R.string.error_field_required);
        boolean channel = false;
        boolean is_valid = true;
        Context context = getContext();
        // Hides the soft keyboard first so that field errors and any next screen are not covered
        // by it.
        UiUtils.hideKeyboard(view);

        clearErrorLabel();

        TextInputLayout inputLabelUsername = (TextInputLayout) findViewById(R.id.til_login);
        TextInputLayout inputLabelPassword = (TextInputLayout) findViewById(R.id.til_password);

        // The current vignette is reset before validation, so it is reset even when this attempt
        // then fails.
        SettingsStore.setCurrentVignette("", context);

        // Read before the request is sent. A null or empty service URL makes the second onStatus
        // argument true.
        String oldCompany = AppSettings.getInstance(context).getServiceUrl();

        //!! remove all spaces
        String username = usernameInput.getText().toString().replaceAll("\\s", "");
        // Only leading and trailing whitespace is trimmed from the password, while the username
        // loses every whitespace character. For example, " a b " becomes "ab" as a username but "a
        // b" as a password.
        String password = passwordInput.getText().toString().trim();

        // validate login name
        if (TextUtils.isEmpty(username)) {
            // there was an error
            inputLabelUsername.setError(msgRequiredField);
            is_valid = false;
        } else {
            inputLabelUsername.setError(null);
        }

        // validate password
        if (TextUtils.isEmpty(password)) {
            inputLabelPassword.setError(msgRequiredField);
            is_valid = false;
        } else {
            inputLabelPassword.setError(null);
        }

        // Both fields are always checked, so both errors can show at once. Nothing is sent unless
        // both fields are non-empty.
        if (is_valid) {
            // Database setup runs only for a valid attempt and before the callback, so it has
            // finished by the time onStatus is called.
            DatabaseHelper.prepare(context);
            SevDatabaseHelper.loadReferenceData(context);

            // The switch counts only while its panel is visible. Where the panel is hidden,
            // channel stays false whatever the switch holds.
            channel = limitedPanel.getVisibility() == View.VISIBLE ? limitedSwitch.isChecked() : false;

            LocationRequest llrequestParms = new LocationRequest(username, password, "0", channel);
            // For example, a stored service URL of null or "" gives onStatus(request, true); any
            // other value gives false.
            if (oldCompany == null || oldCompany.isEmpty()) {
                callback.onStatus(llrequestParms, true);
            } else {
                callback.onStatus(llrequestParms, false);
            }
        }
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_login, this, true);
        view.setOrientation(VERTICAL);

        // The font is loaded from assets once and shared by both inputs and by the login, forgot
        // and register buttons. The privacy-policy button keeps its layout font.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Caviar_Dreams_Bold.ttf");
        usernameInput = (TextInputEditText) view.findViewById(R.id.txt_username);
        usernameInput.setTypeface(typeface);

        passwordInput = (TextInputEditText) view.findViewById(R.id.txt_password);
        passwordInput.setTypeface(typeface);

        limitedPanel = view.findViewById(R.id.pnl_limited);
        boolean isSunmi = DeviceUtils.isSunmiDevice();
        limitedPanel.setVisibility(isSunmi ? View.VISIBLE : View.GONE);
        if (isSunmi) {
            // Tapping anywhere on the panel flips the switch, but this listener is attached only
            // when the panel is shown.
            limitedPanel.setOnClickListener(v -> toggleLimitedMode(v));
        }

        limitedSwitch = (SwitchCompat) view.findViewById(R.id.chk_limited);

        // findViewById on this view finds the buttons because inflate attached the layout to this
        // view.
        Button button_login = (Button) findViewById(R.id.btn_login);
        button_login.setTypeface(typeface);
        button_login.setOnClickListener(this);

        Button button_forgot = (Button) findViewById(R.id.btn_forgot_pass);
        button_forgot.setTypeface(typeface);
        button_forgot.setOnClickListener(this);

        registerButton = (Button) findViewById(R.id.btn_register);
        // The register button is wired and shown only when some installed app can handle a VIEW
        // intent for an http URI. Otherwise it is set INVISIBLE, so it still takes up its space in
        // the layout.
        if (new Intent(Intent.ACTION_VIEW, Uri.parse("http://")).resolveActivity(context.getPackageManager()) != null) {
            registerButton.setTypeface(typeface);
            registerButton.setOnClickListener(this);
            registerButton.setVisibility(VISIBLE);
        }else {
            registerButton.setVisibility(View.INVISIBLE);
        }

        Button buttonPrivacyPolicy = (Button) findViewById(R.id.btn_privacy_policy);
        buttonPrivacyPolicy.setOnClickListener(this);

        // Pressing Go on the password keyboard logs in, the same as the login button.
        passwordInput.setOnEditorActionListener((v, id, event) -> onEditorAction(v, id, event));
    }

    private void toggleLimitedMode(View v) {
        limitedSwitch.setChecked(!limitedSwitch.isChecked());
    }

    /**
     * Returns true only for IME_ACTION_GO, which consumes the event. Other actions return false
     * and fall through to default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            attemptLogin(v);
            return true;
        }
        return false;
    }

    /**
     * Empties and hides the shared error label. It is called at the start of every login attempt
     * and is also public.
     */
    public void clearErrorLabel() {
        TextView lblError = (TextView) findViewById(R.id.lbl_error);
        lblError.setText("");
        lblError.setVisibility(GONE);
    }

    /**
     * Setting GONE removes the button's space in the layout, unlike the INVISIBLE state from
     * initViews. Dropping the listener stops any further onFinish calls from this button.
     */
    public void hideRegisterButton() {
        if (registerButton != null) {
            registerButton.setVisibility(GONE);
            registerButton.setOnClickListener(null);
        }
    }

    /**
     * Clears the errors on both inputs first, then fills both inputs from LoginPrefs.
     */
    public void restoreSavedCredentials() {
        passwordInput.setError(null);
        usernameInput.setError(null);
        Context context = getContext();
        usernameInput.setText(LoginPrefs.getUsername(context));
        passwordInput.setText(LoginPrefs.getPassword(context));
    }

    @Override
    public void onClick(View v) {
        // Each button id maps to one callback method; the login id runs validation locally
        // instead.
        switch (v.getId()) {
            case R.id.btn_forgot_pass:
                callback.onStart2();
                break;
            case R.id.btn_register:
                callback.onFinish();
                break;
            case R.id.btn_privacy_policy:
                callback.onError2();
                break;
            case R.id.btn_login:
                attemptLogin(v);
                break;
        }
    }

    public void setCallback(PrinterCallback listener) {
        callback = listener;
    }
}
