/*
 * Login screen that first makes sure the runtime permissions are granted. It then forwards an
 * already logged-in user to home, logs in again automatically from stored credentials, or waits
 * for the user to log in through the embedded LoginView. The listener callbacks it implements
 * drive the rest: onStatus starts a LoginController attempt, and onFinished turns tracking on and
 * opens home. Others show errors or open the registration page, the privacy note or the
 * forgot-password dialog. Extras on the launching intent can ask for a relogin or choose a message
 * to show. The inner LoginRequests and ForgotPasswordDialog classes handle password reset and
 * share the activity's progress dialog and error label.
 */
package com.pelterix.hyprapro.login;

import com.android.volley.VolleyError;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.AppSettings;
import app.core.OrderService;
import app.core.DeviceUtils;
import app.core.LocationState;
import app.core.MessageDisplay;
import app.core.NavigationLauncher;
import app.core.LoginPrefs;
import app.core.UiUtils;

import app.config.AppConfig;
import app.database.SettingsStore;
import app.dialog.WebNoteDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelterix.common.types.EmptyRecordList;
import com.pelterix.common.types.LocationRequest;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.permissions.RequestMultiplePermissionActivity;
import com.pelterix.hyprapro.ui.UnAuthenticatedInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import printer.callback.PrinterCallback;

import ui.dialogs.ButtonDialogFactory;


import com.google.android.gms.location.LocationServices;

public class LoginActivity extends AppCompatActivity implements PrinterCallback, LoginController.LoginListener {
    LoginRequests requests;
    LoginController presenter;
    ForgotPasswordDialog forgotPasswordDialog;
    LoginView loginView;
    private ProgressDialog progressDialog;
    /**
     * Runtime permissions that must all be granted before initialize completes. onCreate fills the
     * list according to the SDK level.
     */
    final List<String> permissions = new ArrayList<>();
    /**
     * Last known device location. It is set asynchronously by the fused location lookup and stays
     * null until that lookup returns a non-null fix.
     */
    Location location = null;

// CUSTOM METHODS **************************************************************
    private void showError(String message) {
        TextView error = findViewById(R.id.lbl_error);
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from onCreate, and again from onRequestPermissionsResult once every requested
     * permission has been granted.
     */
    private void initialize() {
        loginView = findViewById(R.id.login);
        loginView.setCallback(this);

        int i;
        // The register button is hidden when no app can handle a plain ACTION_VIEW intent, because
        // onFinish opens registration through ACTION_VIEW.
        if (!DeviceUtils.canResolveIntent(new Intent(Intent.ACTION_VIEW), this)) {
            loginView.hideRegisterButton();
        }

        // Make sure that all permissions are granted
        for (i = 0; i < permissions.size(); i++) {
            // The loop stops at the first permission not granted, so i equals permissions.size()
            // only when all are granted. Example: with three permissions and the second one
            // denied, i ends at 1.
            if (ContextCompat.checkSelfPermission(this, permissions.get(i)) != PackageManager.PERMISSION_GRANTED ){
                // permisssion not granted
                break;
            }
        }

        if (i == permissions.size()) {

            String company = AppSettings.getInstance(this).getServiceUrl();
            // The location lookup runs only when no service URL is configured.
            if (company == null || company.isEmpty()) {
                // If the location permission is missing, the whole list is requested again and the
                // rest of the setup waits for onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, UiUtils.locationPermission()) != PackageManager.PERMISSION_GRANTED ) {
                    ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
                    return;
                }
                LoginActivity that = this;

                // getLastLocation can deliver null. setLastLocation ignores a null fix, so any
                // earlier location is kept.
                LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(loc -> {
                    that.setLastLocation(loc);
                });

            }

            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");
            TextView textView = findViewById(R.id.lbl_title);
            textView.setTypeface(tf);
            String id = DeviceUtils.getSessionId(this);
            // When getSessionId returns an empty value, the value from getDeviceId2 is stored
            // through SettingsStore.setDeviceUniqueID.
            if (TextUtils.isEmpty(id)) {
                id = DeviceUtils.getDeviceId2(this);
                SettingsStore.setDeviceUniqueID(id, this);
            }
        } else {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
        }
    }

    private void hideError() {
        TextView error = findViewById(R.id.lbl_error);
        error.setText("");
        error.setVisibility(View.GONE);
        loginView.clearErrorLabel();
    }

    /**
     * Returns false, which leaves the screen for manual login, when either stored credential is
     * empty. Otherwise it starts a login with an empty company string and al in the request, and
     * returns true so onCreate skips the extra message.
     */
    private boolean autoLogin(boolean al) {
        String company = "";
        String password = LoginPrefs.getPassword(this);
        String username = LoginPrefs.getUsername(this);

        if (username.isEmpty() || password.isEmpty()) {
            return false;
        } else {
            LocationRequest request = new LocationRequest(username, password, company, al);
            this.presenter = new LoginController(this, this);
            presenter.startLogin(request, false);
        }
        return true;
    }

    private void goToMain() {
        LocationState.locationEnabled = NavigationLauncher.isSquareInstalled(this);
        // FLAG_ACTIVITY_CLEAR_TOP followed by finish() means home opens without this login screen
        // left beneath it.
        ActivityNavigator.openHomeWithFlags(this, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    private void setLastLocation(Location loc) {
        if (loc != null) {
            location = loc;
        }
    }

    /**
     * Shows at most one message. A non-empty "custom" string wins. Otherwise the flags are checked
     * in a fixed order: invalid_session, sync_date, no_location, app_incompatible,
     * location_requied, arq_register, error. The first flag equal to 1 picks the string. Example:
     * extras with sync_date=1 and error=1 show only msg_sync_date.
     */
    private void showExtraMessage(Bundle extras) {
        // stop_service resets the app whichever message, if any, is shown afterwards.
        if (extras.getBoolean("stop_service", false)) {
            MainUtils.resetApp(this);
        }
        String errorMsg = extras.getString("custom");
        if (errorMsg != null && !errorMsg.isEmpty()) {
            showError(errorMsg);
        } else {
            errorMsg = null;
            int val = extras.getInt("invalid_session", 0);
            Resources res = getResources();
            if (val == 1) {
                errorMsg = res.getString(R.string.msg_invalid_session);
            } else {
                val = extras.getInt("sync_date", 0);
                if (val == 1) {
                    errorMsg = res.getString(R.string.msg_sync_date);
                } else {
                    val = extras.getInt("no_location", 0);
                    if (val == 1) {
                        errorMsg = res.getString(R.string.localisation_for_init_impossible);
                    } else {
                        val = extras.getInt("app_incompatible", 0);
                        if (val == 1) {
                            errorMsg = res.getString(R.string.msg_app_must_upgrade);
                        } else {
                            val = extras.getInt("location_requied", 0);
                            if (val == 1) {
                                errorMsg = res.getString(R.string.location_permission_required);
                            } else {
                                val = extras.getInt("arq_register", 0);
                                if (val == 1) {
                                    errorMsg = res.getString(R.string.msg_sign_againt_for_registration);
                                } else {
                                    val = extras.getInt("error", 0);
                                    if (val == 1) {
                                        errorMsg = res.getString(R.string.internal_error);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (errorMsg != null) {
                showError(errorMsg);
            }
        }
    }

    /**
     * Any progress dialog already showing is dismissed first, so a second one never stacks on it.
     * None is created while the activity is finishing.
     */
    protected void showProgress(int resid) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(LoginActivity.this, "", this.getResources().getString(resid));
        }
    }

    /**
     * Sends the forgot-password request. Both result paths hide the progress dialog in a finally
     * block, so it closes even if handling the result throws.
     */
    private class LoginRequests {

        private void onForgotResult(EmptyRecordList response) {
            try {
                forgotPasswordDialog.onForgotPasswordResult(response);
            } finally {
                hideProgress();
            }
        }

        /**
         * A null error shows no message, but progress is still hidden.
         */
        private void onError3(VolleyError error) {
            try {
                if (error != null) {
                    showError(getResources().getString(R.string.error_operation_failed));
                }
            } finally {
                hideProgress();
            }
        }

        public void requestForgotPassword(String pocketNumber, String phone) {
            showProgress(R.string.processing);
            hideError();
            MessageDisplay.dismissIfShowing();
            String company = AppSettings.getInstance(LoginActivity.this).getServiceUrl();

            LoginRequests that = this;
            // If the dialog was dismissed before the response arrives, for example in onPause,
            // onForgotPasswordResult returns at once because its dialog is null.
            OrderService.requestPassword(
                    getApplicationContext(), pocketNumber, phone, company,
                    l -> that.onForgotResult(l),
                    error -> that.onError3(error)
            );
        }
    }

    /**
     * Holds the forgot-password dialog. dialog is null before showDialog and after dismissDialog;
     * showDialog uses this to avoid opening a second dialog, and onForgotPasswordResult uses it to
     * drop late results.
     */
    private class ForgotPasswordDialog {
        androidx.appcompat.app.AlertDialog dialog = null;

        /**
         * Checks both fields and marks every field that fails rather than stopping at the first.
         * The request is sent only when none failed. Example: an empty pocket number with phone
         * "12345" gives "required" on the first field and "invalid phone" on the second.
         */
        private void submitForgotPassword() {


            EditText pocketNumberEd = dialog.findViewById(R.id.txt_forgot_pass_pocket);
            EditText phoneNUmberEd = dialog.findViewById(R.id.txt_forgot_pass_phone);


            String pocketNumber = pocketNumberEd.getText().toString().trim();
            String phoneNUmber = phoneNUmberEd.getText().toString().trim();

            boolean cancel = false;

            TextInputLayout tilValue = dialog.findViewById(R.id.til_pocket);
            Resources res = LoginActivity.this.getResources();

            if (pocketNumber.length() == 0) {
                tilValue.setError(res.getString(R.string.error_field_required));
                cancel = true;
            } else {
                tilValue.setError(null);
            }

            tilValue = dialog.findViewById(R.id.til_phone);
            if (phoneNUmber.length() == 0) {
                tilValue.setError(res.getString(R.string.error_field_required));
                cancel = true;
            } else if (phoneNUmber.length() < 10) {
                tilValue.setError(res.getString(R.string.validation_invalid_phone));
                cancel = true;
            } else {
                tilValue.setError(null);
            }

            if (!cancel) {
                requests.requestForgotPassword(pocketNumber, phoneNUmber);
            }
        }

        /**
         * Status 1 closes the dialog. Status 0 and -2, and a null result, show the generic
         * internal error. Status -1 and -3 show the server's message. Any other status returns and
         * leaves the label unchanged.
         */
        public void onForgotPasswordResult(EmptyRecordList result) {
            if (dialog == null) {
                return;
            }
            TextView error = dialog.findViewById(R.id.lbl_forgot_passs_error);
            String text = null;
            if (result == null) {
                text = getResources().getString(R.string.internal_error);
            } else {
                switch (result.status) {
                    case 1:
                        dismissDialog();
                        return;
                    case 0:
                        text = getResources().getString(R.string.internal_error);
                        break;
                    case -1:
                        text = result.message;
                        break;
                    case -2:
                        text = getResources().getString(R.string.internal_error);
                        break;
                    case -3:
                        text = result.message;
                        break;
                    default:
                        return;
                }
            }

            error.setText(text);
            error.setVisibility(View.VISIBLE);
        }

        public void dismissDialog() {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }

        /**
         * When a dialog already exists, this only clears the screen error and returns. The request
         * button calls submitForgotPassword; the close button has no listener.
         */
        public void showDialog() {
            hideError();

            if (dialog != null) {
                return;
            }

            ForgotPasswordDialog that = this;

            dialog = ButtonDialogFactory.createButtonDialog(
                    LoginActivity.this,
                    R.string.forgot_pass_dlg_title,
                    R.layout.dialog_forgot_pass,
                    R.string.request,
                    () -> {
                        that.submitForgotPassword();
                    },
                    R.string.close,
                    null,
                    R.style.AppDialog_Alert
            );
            dialog.show();
        }

    }



// OVERRIDE FROM EXTENDED CLASS ****************************************************************************************


    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate, even when onCreate has started a relogin. Any stored session sends
        // the user straight home. restoreSavedCredentials still runs after goToMain has called
        // finish().
        LoginPrefs sessionManager = LoginPrefs.getInstance(this);
        Session session = sessionManager.getLoginResponse();
        if (session != null) {
            // The session's path value becomes the crash reporter's user id.
            FirebaseCrashlytics.getInstance().setUserId(session.path);
            goToMain();
        }
        loginView.restoreSavedCredentials();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.lockLandscape(this);
        LocationState.tracking = false;

        Window window = getWindow();
        // Gives a transparent status bar. The translucent flag is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set so that setStatusBarColor below takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Dark status bar icons are requested only from API 23, where
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_login);

        requests = new LoginRequests();

        // The list must be filled before initialize checks it. Example: on API 33 it holds four
        // entries (location, phone state, Bluetooth connect, notifications); below API 31 it holds
        // only the first two.
        permissions.add(UiUtils.locationPermission());
        permissions.add(Manifest.permission.READ_PHONE_STATE);

        int sdkInt = Build.VERSION.SDK_INT;

        if (sdkInt >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        initialize();

        Bundle dth = getIntent().getExtras();
        // A relogin that finds both stored credentials suppresses the extra message. If either
        // credential is empty, autoLogin returns false and the message is shown instead.
        if (dth != null) {
            boolean sso = false;
            if (dth.getBoolean("relogin", false)) {
                boolean al = dth.getBoolean("limited_access", false);
                sso = autoLogin(al);
            }
            if (!sso) {
                showExtraMessage(dth);
            }
        }
    }

    @Override
    public void onError(String message) {
        showError(message);
    }

    public void onInfo(View w) {
        hideError();
        Intent intent = new Intent(getApplicationContext(), UnAuthenticatedInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    protected void onPause() {
        // Closing the dialog here sets its field to null, so a forgot-password response that
        // arrives later is ignored.
        if (forgotPasswordDialog != null) {
            forgotPasswordDialog.dismissDialog();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int i;
        switch (requestCode) {
            // Code 1 is the request code used by initialize. Any denied entry sends the user to
            // RequestMultiplePermissionActivity and closes login. Otherwise initialize runs again.
            // An empty grantResults counts as all granted, because i stays 0 and equals the
            // length.
            case 1: {
                for (i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                }
                if (i < grantResults.length) {
                    RequestMultiplePermissionActivity.start(this);
                    finish();
                } else {
                    initialize();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void hideProgress() {
        // Does nothing when no progress dialog exists. Clearing the field lets showProgress start
        // fresh.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showMessageRes(int resid) {
        String message = getResources().getString(resid);
        showError(message);
    }


    @Override
    public void onStatus(LocationRequest request, boolean status) {
        // When status is true, the request carries the last known location, or fixed fallback
        // coordinates if none was obtained. When status is false, no location is set. Each attempt
        // gets a new LoginController.
        if (status) {
            // Fallback position when no last location is known
            if (location == null) {
                location = new Location("");
                location.setLatitude(45.5816861);
                location.setLongitude(-73.6123916);
            }
            request.setLocation(location);
        }
        this.presenter = new LoginController(this, this);
        presenter.startLogin(request, status);
    }

    @Override
    public void onFinish() {
        try {
            // If no app can handle the registration URL, startActivity throws
            // ActivityNotFoundException and an info message is shown instead.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getRegistrationUrl()));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            MessageDisplay.showInfoResource(this, R.string.msg_operation_001);
        }
    }

    @Override
    public void onError2() {

        String language = Locale.getDefault().getLanguage();
        String baseUrl = "";
        // French locales get the French privacy page and every other language the English one. The
        // relative path is passed unchanged to WebNoteDialog.
        if (language.equalsIgnoreCase("fr")) {
            baseUrl = "/HypraPro/PrivacyPolicyFr.aspx";
        } else {
            baseUrl = "/HypraPro/PrivacyPolicyEn.aspx";
        }

        WebNoteDialog.show(getResources().getString(R.string.privacy_policy), baseUrl, this, null);
    }

    @Override
    public void onStart2() {
        hideError();
        forgotPasswordDialog = new ForgotPasswordDialog();
        forgotPasswordDialog.showDialog();

    }

    @Override
    public void onFinished() {
        // Tracking is turned on only after a completed login; onCreate forces it off.
        LocationState.tracking = true;
        goToMain();
    }
}
