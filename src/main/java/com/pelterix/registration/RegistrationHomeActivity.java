/*
 * Decides where a registration should resume and sends the user there. With a saved registration
 * id, it asks the server for the current step. Otherwise, when fine-location permission is
 * granted, it either gets a location fix to obtain and store a service URL, or checks status
 * against the URL it already has. Without that permission it requests permissions. Every server
 * call shows progress and dismisses it in a finally block, so an exception while handling a
 * response still clears the indicator.
 */
package com.pelterix.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.RegistrationPrefs;
import app.core.VolleyManager;

import app.database.SettingsStore;

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.Priority;
import com.pelterix.common.types.CodeHolder;
import com.pelterix.common.types.CountResponse;
import com.pelterix.common.types.CodeResponse;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import res.LayoutResources;
import res.StringIds;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

public class RegistrationHomeActivity extends BaseRegistrationActivity {

    /**
     * Created on each call to requestCurrentLocation rather than in onCreate.
     */
    FusedLocationProviderClient locationClient;
    /**
     * Holds the fix passed to onLocationReceived and stays null until a non-null location arrives.
     */
    Location location = null;
    /**
     * Both permissions are requested together, though only ACCESS_FINE_LOCATION is checked before
     * asking.
     */
    static final String[] permissions = new String[] {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Step 2 passes true from its home button and for server status 3, so RegistrationPrefs is
     * cleared before checkPermissionsAndProceed reads it in the new instance.
     */
    public static void start(Context context, boolean forceNew) {
        if (forceNew) {
            RegistrationPrefs.getInstance(context).clear();
        }
        context.startActivity(new Intent(context, RegistrationHomeActivity.class));
    }

    /**
     * Status 1 opens Step 1 with response.code, which Step 1 places in its region field. Status 0
     * shows the server message, or generic text if it is empty, and exits.
     */
    private void checkRegistrationStatus() {
        showProgress();
        String serviceUrl = RegistrationPrefs.getInstance(this).getServiceUrl();
        OrderService.fetchCountryCode(getApplicationContext(), serviceUrl,
                new Response.Listener<CodeHolder>() {
            @Override
            public void onResponse(CodeHolder response) {
                try {
                    // Any status other than 0 or 1 only dismisses the progress indicator and
                    // leaves this activity open.
                    switch (response.status) {
                        case 0:
                            String message = !TextUtils.isEmpty(response.message) ?
                                    response.message : getResources().getString(StringIds.generic_error);
                            showMessageAndExit(message);
                            break;
                        case 1:
                            RegistrationStep1Activity.start(RegistrationHomeActivity.this, response.code);
                            finish();
                            break;
                    }
                }
                finally {
                    dismissProgress();
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    String message = VolleyManager.errorMessage(error, getApplicationContext());
                    showErrorAndExit(message);
                }
                finally {
                    dismissProgress();
                }
            }
        }
        );
    }

    /**
     * Asks the server how far the registration for this id has progressed, and passes
     * response.total to navigateToStep on status 1.
     */
    private void registerWithCode(String code) {
        showProgress();
        String serviceUrl = RegistrationPrefs.getInstance(this).getServiceUrl();
        OrderService.fetchCurrentStep(getApplicationContext(), code, serviceUrl,
                new Response.Listener<CountResponse>() {
            @Override
            public void onResponse(CountResponse response) {
                try {
                    switch (response.status) {
                        case 0:
                            String message = !TextUtils.isEmpty(response.message) ?
                                    response.message : getResources().getString(StringIds.generic_error);
                            showMessageAndExit(message);
                            break;
                        case 1:
                            navigateToStep(response.total);
                            break;
                    }
                }
                finally {
                    dismissProgress();
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ex) {
                try {
                    String message = VolleyManager.errorMessage(ex, getApplicationContext());
                    showErrorAndExit(message);
                }
                finally {
                    dismissProgress();
                }
            }
        }
        );
    }

    /**
     * Sends the location together with the dispatch URL setting. On status 1, response.code is
     * stored as the service URL in both SettingsStore and RegistrationPrefs, and response.detail
     * is stored as the locality. Status -30 shows the server message; any other status shows the
     * fixed registration_failed text.
     */
    private void registerByLocation(Location location) {
        showProgress();
        String userId = AppSettings.getInstance(this).getDispatchUrl();
        OrderService.registerPro(getApplicationContext(), location, userId,
                new Response.Listener<CodeResponse>() {
            @Override
            public void onResponse(CodeResponse response) {
                boolean checkStatus = false;
                try {
                    switch (response.status) {
                        case 1:
                            Context context  = getApplicationContext();
                            SettingsStore.setServiceUrl(response.code, context);
                            RegistrationPrefs prefs = RegistrationPrefs.getInstance(context);
                            prefs.saveServiceUrl(response.code);
                            prefs.saveLocality(response.detail);
                            dismissProgress();
                            checkStatus = true;
                            break;
                        case -30:
                            String message = !TextUtils.isEmpty(response.message) ?
                                    response.message : getResources().getString(StringIds.generic_error);
                            showMessageAndExit(message);
                            break;
                        default:
                            showMessageAndExit(getResources().getString(StringIds.registration_failed));
                            break;
                    }
                }
                finally {
                    dismissProgress();
                }
                // The status check runs after the finally block because checkRegistrationStatus
                // shows its own progress; calling it inside the try would let that finally dismiss
                // it at once.
                if (checkStatus) {
                    checkRegistrationStatus();
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ex) {
                try {
                    // A null error dismisses progress without showing a message or exiting.
                    if (ex != null) {
                        String message = VolleyManager.errorMessage(ex, getApplicationContext());
                        showMessageAndExit(message);
                    }
                }
                finally {
                    dismissProgress();
                }
            }
        }
        );
    }

    /**
     * Maps the server's step count to a screen: 0 goes to Step 1, 1 to 4 go to Steps 2 to 5, and 5
     * goes to the completed page. For example, total 3 opens Step 4. Values outside 0 to 5 return
     * without finishing, which leaves this activity showing.
     */
    private void navigateToStep(int step) {
        switch (step) {
            case 0: {
                // Check if general information exists
                String[] genInfo = RegistrationPrefs.getInstance(this).getGenInfo();
                if (genInfo != null && genInfo.length > 0) {
                    // Index 2 is the locality in the order Step 1 saves it (calling code, phone,
                    // locality, address), so the array needs at least three entries here.
                    String countryCode = genInfo[2]; // Region used as country code
                    RegistrationStep1Activity.start(this, countryCode);
                }
                else {
                    // Returns before finish so this activity stays alive to receive the status
                    // response and navigate from it.
                    checkRegistrationStatus();
                    return;
                }
                break;
            }
            case 1:
                RegistrationStep2Activity.start(this);
                break;
            case 2:
                RegistrationStep3Activity.start(this);
                break;
            case 3:
                RegistrationStep4Activity.start(this);
                break;
            case 4:
                RegistrationStep5Activity.start(this);
                break;
            case 5:
                RegistrationCompletedActivity.start(this);
                break;
            default:
                return;
        }

        finish();
    }

    private void onLocationReceived(Location location) {
        if (location != null) {
            this.location = location;
            registerByLocation(location);
        }
    }

    /**
     * Runs once the location task completes, whether or not it succeeded. A successful task with a
     * null location ends here with nothing further, because onLocationReceived ignores null.
     */
    private void handleLocationResult(Task<Location> result) {
        dismissProgress();
        if (!result.isSuccessful()) {
            showLocationError();
        }
    }

    private void postLocationResult(final Task<Location> result) {
        // Hops to the UI thread before touching the progress display and error message.
        runOnUiThread(() -> handleLocationResult(result));
    }

    @SuppressLint("MissingPermission")
    private void requestCurrentLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        CurrentLocationRequest.Builder requestBuilder = new CurrentLocationRequest.Builder();
        // Balanced accuracy is enough to pick a service. The null cancellation token means this
        // request is not cancelled from here.
        requestBuilder.setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY);

        showProgressWithMessage(StringIds.locating_progress);

        Task<Location> result = locationClient.getCurrentLocation(requestBuilder.build(), null);
        // Success and completion listeners are attached separately: success starts registration
        // with the fix, and completion dismisses the locating progress or reports failure.
        result.addOnSuccessListener((OnSuccessListener<Location>) location -> onLocationReceived(location));
        result.addOnCompleteListener(result1 -> postLocationResult(result1));
    }

    /**
     * A saved registration id takes precedence over both location and permission checks. With
     * permission, an empty or null service URL means location-based registration has not happened
     * yet.
     */
    private void checkPermissionsAndProceed() {
        String registrationId = RegistrationPrefs.getInstance(this).getRegistrationId();
        if (!TextUtils.isEmpty(registrationId)) {
            registerWithCode(registrationId);
        }
        else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
            String serviceUrl = RegistrationPrefs.getInstance(this).getServiceUrl();
            if (serviceUrl == null || serviceUrl.isEmpty()) {
                requestCurrentLocation();
            }
            else {
                checkRegistrationStatus();
            }
        }
        else {
            // Request code 1 identifies this request.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    /**
     * Location failure is terminal: the message is shown and the activity exits.
     */
    protected void showLocationError() {
        String message = getResources().getString(StringIds.location_error);
        showMessageAndExit(message);
    }

    /**
     * Deliberately empty, so unlike Steps 1 and 2 this screen does not call super.bindInputView.
     */
    @Override
    protected void bindInputView() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_registration_home);
        setupToolbar();
        bindInputView();
        // Must run after the layout is set, since the progress and message helpers it triggers
        // display over this screen.
        checkPermissionsAndProceed();
    }
}
