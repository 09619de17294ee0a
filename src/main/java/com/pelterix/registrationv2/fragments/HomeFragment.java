/*
 * Entry screen that decides where registration resumes. With a stored registration id, it fetches
 * the current step and navigates to that screen. Without one and with fine location granted, it
 * either gets the current location, registers with it and stores the returned service URL and
 * locality before fetching the country code, or fetches the code directly if a service URL is
 * already stored. The country code then opens the start screen. Without the permission, it
 * requests the permissions.
 */
package com.pelterix.registrationv2.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import res.StringIds;

import com.android.volley.VolleyError;

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.pelterix.common.types.CodeHolder;

import com.pelterix.common.types.CodeResponse;

import com.pelterix.common.types.CountResponse;

import app.core.OrderService;

import app.core.AppSettings;

import app.core.RegistrationPrefs;

import app.core.VolleyManager;

import databinding.HomeBinding;

import navigation.RegistrationNavigator;

public class HomeFragment extends BaseFragment<HomeBinding> {
    /**
     * Requested together with request code 1 when fine location is not granted.
     */
    static final String[] requiredPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    FusedLocationProviderClient locationClient;
    /**
     * Set only for a non-null location, just before that location is submitted.
     */
    Location lastLocation = null;

    private void onLocationTaskDone(Task<Location> task) {
        // Covers a failed task and a success with a null location; a non-null result is handled by
        // the success listener instead.
        if(!task.isSuccessful() || task.getResult() == null) {
            hideLoading();
            showLocationError();
        }
    }

    private void postLocationResult(Task<Location> task) {
        // Posted to the main looper so the error UI is always updated on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            onLocationTaskDone(task);
        });
    }

    private void requestCurrentLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(requireContext().getApplicationContext());

        CurrentLocationRequest.Builder locationBuilder = new CurrentLocationRequest.Builder();
        locationBuilder.setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY);
        showLoading(getString(StringIds.gettingLocation));
        // No cancellation token is passed; the success listener submits a non-null location, and
        // the complete listener reports failure or a null result.
        Task<Location> task = locationClient.getCurrentLocation(locationBuilder.build(), null);
        task.addOnSuccessListener((OnSuccessListener<Location>) (location) -> {
            HomeFragment.this.onLocationReceived(location);
        });
        task.addOnCompleteListener((result) -> {
            HomeFragment.this.postLocationResult(result);
        });
    }

    private void fetchHomeInfo() {
        showLoading();
        String serviceUrl = RegistrationPrefs.getInstance(requireContext()).getServiceUrl();

        OrderService.fetchCountryCode(requireContext().getApplicationContext(), serviceUrl,
                (holder) -> {
                    onHomeInfoLoaded(holder);
                },
                (error) -> {
                    onHomeError(error);
                });

    }

    private void fetchUserData(String regId) {
        showLoading();
        String serviceUrl = RegistrationPrefs.getInstance(requireContext()).getServiceUrl();
        OrderService.fetchCurrentStep(requireContext().getApplicationContext(), regId, serviceUrl,
                (response) -> {
                    onUserDataLoaded(response);
                },
                (error)-> {
                    onUserDataError(error);
                });
    }

    private void submitLocation(Location location) {
        showLoading();
        // The dispatch URL from AppSettings is what registerPro receives as its devid argument.
        String devid = AppSettings.getInstance(requireContext()).getDispatchUrl();

        OrderService.registerPro(requireContext().getApplicationContext(), location, devid,
                (response) ->{
                    onLocationSubmitted(response);
                }, (error) -> {
                    onLocationSubmitError(error);
                });

    }

    /**
     * Steps: 0 opens start, using the cached genInfo[2] when genInfo has at least three entries, and otherwise
     * fetches it. 1 opens cell, 2 id, 3 finger, 4 profile and 5 completed. Other values do
     * nothing.
     */
    private void navigateByStatus(int status) {
        switch(status) {
            case 0:
                String[] genInfo = RegistrationPrefs.getInstance(requireContext()).getGenInfo();
                // Index 2 needs a length of at least three; a missing or shorter array falls back
                // to fetching it.
                if(genInfo != null && genInfo.length > 2) {
                    RegistrationNavigator.openStart(this, genInfo[2]);
                }
                else
                    fetchHomeInfo();
            break;
            case 1:
                RegistrationNavigator.openCell(this);
            break;
            case 2:
                RegistrationNavigator.openId(this);
            break;
            case 3:
                RegistrationNavigator.openFinger(this);
            break;
            case 4:
                RegistrationNavigator.openProfile(this);
            break;
            case 5:
                RegistrationNavigator.openCompleted(this);
            break;
        }
    }

    private void onHomeInfoLoaded(CodeHolder holder) {
        try{
            int code = holder.status;
            // Status 0 shows the server message or a generic error, and 1 opens start with the
            // returned code; other values only hide loading.
            if(code == 0) {
                showError(!TextUtils.isEmpty(holder.message) ? holder.message : getResources().getString(StringIds.genericError));
            }
            else if(code == 1) {
                RegistrationNavigator.openStart(this, holder.code);
            }
        }
        finally {
            hideLoading();
        }
    }

    private void onHomeError(VolleyError error) {
        try{
            String err = VolleyManager.errorMessage(error, requireContext());
            showError(err);
        }
        finally {
            hideLoading();
        }
    }

    private void onUserDataLoaded(CountResponse countResponse) {
            try {
                int code = countResponse.status;
                if(code == 0) {
                    String message = !TextUtils.isEmpty(countResponse.message)
                            ? countResponse.message : getResources().getString(StringIds.genericError);
                    showError(message);
                }
            }
            finally {
                hideLoading();
            }
            // Navigation runs after loading is hidden, using total as the step number passed to
            // navigateByStatus.
            if(countResponse.status == 1) {
                navigateByStatus(countResponse.total);
            }
    }

    private void onUserDataError(VolleyError error) {
        try {
            String err = VolleyManager.errorMessage(error, requireContext());
            showError(err);
        }
        finally {
            hideLoading();
        }
    }

    private void onLocationSubmitted(CodeResponse res) {
        String msg;
        try{
            int returnCode = res.status;
            if(returnCode == 1) {
                RegistrationPrefs prefs = RegistrationPrefs.getInstance(requireContext().getApplicationContext());
                // The response code becomes the stored service URL and detail becomes the stored
                // locality, which later requests and screens read.
                prefs.saveServiceUrl(res.code);
                prefs.saveLocality(res.detail);
                hideLoading();
            }
            else {
                // -30 shows the server message or a generic error, and every other non-1 code
                // shows registration failed.
                if (returnCode == -30) {
                    if (!TextUtils.isEmpty(res.message)) {
                        msg = res.message;
                    } else {
                        msg = getResources().getString(StringIds.genericError);
                    }
                } else {
                    msg = getResources().getString(StringIds.registrationFailed);
                }
                showError(msg);
            }
        }
        finally {
            hideLoading();
        }
        // Runs after the finally block, so fetchHomeInfo shows its own loading once the
        // registration loading is hidden.
        if(res.status == 1) {
            fetchHomeInfo();
        }
    }

    private void onLocationSubmitError(VolleyError error) {
        try {
            // A null error only hides loading, without showing a message.
            if(error != null) {
                String err = VolleyManager.errorMessage(error, requireContext());
                showError(err);
            }
        }
        finally {
            hideLoading();
        }
    }

    protected void showLocationError() {
        showError(getResources().getString(StringIds.locationUnavailable));
    }

    private void onLocationReceived(Location location) {
        if(location != null) {
            this.lastLocation = location;
            submitLocation(location);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = HomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String regId = RegistrationPrefs.getInstance(requireContext()).getRegistrationId();
        if(!TextUtils.isEmpty(regId)) {
            fetchUserData(regId);
        }
        else {
            // Only fine location is checked here, even though READ_PHONE_STATE is requested
            // alongside it.
            int result = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (result == PackageManager.PERMISSION_GRANTED) {
                String serviceUrl = RegistrationPrefs.getInstance(requireContext()).getServiceUrl();
                // A null or empty service URL means the device has not been registered yet.
                if (serviceUrl == null || serviceUrl.isEmpty()) {
                    // no service yet: register with the current location first
                    requestCurrentLocation();
                } else {
                    fetchHomeInfo();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(), requiredPermissions, 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
