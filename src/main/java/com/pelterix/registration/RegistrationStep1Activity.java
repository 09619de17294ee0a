/*
 * Collects a calling code, phone number, region and address, and prefills them from saved general
 * information or from the region passed by the launcher. It validates the required fields and
 * submits them to the service. On success it stores the returned registration id and the four
 * values, then moves to Step 2. bindInputView runs before populateFields because populateFields
 * reads the intent value and writes into the bound views.
 */
package com.pelterix.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.core.OrderService;
import app.core.ErrorTextWatcher;
import app.core.MessageDisplay;
import app.core.RegistrationPrefs;
import app.core.VolleyManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.NameHolder;

import res.IdResources;
import res.LayoutResources;
import res.StringIds;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class RegistrationStep1Activity extends BaseRegistrationActivity {

    /**
     * The region field has no TextInputLayout and is never validated, so it can be submitted
     * empty.
     */
    TextInputEditText countryCodeInput, phoneNumberInput, regionInput, addressInput;
    TextInputLayout countryCodeLayout, phoneNumberLayout, addressLayout;

    /**
     * Value from the launch intent extra "countryCode". populateFields puts it into the region
     * field, not the calling-code field.
     */
    String countryCode;

    /**
     * Server status 0 shows an error and keeps the form open for correction. Status 1 saves
     * progress and advances. Status 2 shows a warning and stays. Other statuses only dismiss
     * progress, while network errors exit the activity.
     */
    private void registerUser(String callingCode, String phoneNumber,
                              String locality, String addressText) {
        showProgress();
        String serviceUrl = RegistrationPrefs.getInstance(this).getServiceUrl();
        OrderService.registerUser(getApplicationContext(), callingCode, phoneNumber,
                locality, addressText, serviceUrl,
                new Response.Listener<NameHolder>() {
                    @Override
                    public void onResponse(NameHolder response) {
                        try {
                            switch (response.status) {
                                case 0:
                                    String message = (response.message == null
                                            || response.message.isEmpty()) ?
                                            getResources().getString(StringIds.generic_error) :
                                            response.message;
                                    MessageDisplay.showErrorMessage
                                            (RegistrationStep1Activity.this, message);
                                    break;
                                case 1:
                                    RegistrationPrefs prefs = RegistrationPrefs.getInstance(RegistrationStep1Activity.this);
                                    // The saved id lets RegistrationHomeActivity resume through
                                    // registerWithCode on a later launch, and Step 2 sends it with
                                    // the code.
                                    prefs.saveRegistrationId(response.name);
                                    // The argument order fixes the array indices read later: 0 is
                                    // the calling code, 1 the phone, 2 the locality (read by Home
                                    // and Step 2), and 3 the address (read by Step 2).
                                    prefs.saveGenInfo(callingCode, phoneNumber,
                                            locality, addressText);
                                    RegistrationStep2Activity.start(RegistrationStep1Activity.this);
                                    finish();
                                    break;
                                case 2:
                                    MessageDisplay.showWarningResource(RegistrationStep1Activity.this,
                                            StringIds.registration_warning);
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
     * All three fields are checked without stopping at the first blank one, so each empty field
     * gets its own error. For example, a blank phone and address set two errors and return false.
     */
    private boolean validateInputs() {
        String countryCode = countryCodeInput.getText().toString().trim();
        String phoneNumber = phoneNumberInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();

        int errorCount = 0;
        String errorMessage = getResources().getString(StringIds.required_field);

        if (countryCode.length() == 0) {
            countryCodeLayout.setError(errorMessage);
            errorCount++;
        }
        if (phoneNumber.length() == 0) {
            phoneNumberLayout.setError(errorMessage);
            errorCount++;
        }
        if (address.length() == 0) {
            addressLayout.setError(errorMessage);
            errorCount++;
        }

        return (errorCount == 0 ? true : false);
    }

    public static void start(Context context, String countryCode) {
        Intent intent = new Intent(context, RegistrationStep1Activity.class);
        intent.putExtra("countryCode", countryCode);
        context.startActivity(intent);
    }

    /**
     * A non-empty region from the intent overrides the stored locality; the other fields come from
     * storage. For example, stored values {"44", "555", "A", "B"} with an extra of "X" show region
     * X and address B.
     */
    protected void populateFields() {
        RegistrationPrefs prefs = RegistrationPrefs.getInstance(this);
        String[] genInfo = prefs.getGenInfo();
        String countryCode = "", phoneNumber = "", locality = "", address = "";
        try {
            if (genInfo != null && genInfo.length > 0) {
                countryCode = genInfo[0];
                phoneNumber = genInfo[1];
                // Only a non-empty intent value wins; null or "" falls back to the stored
                // genInfo[2].
                locality = (this.countryCode != null && this.countryCode.length() != 0) ? 
                            this.countryCode : genInfo[2];
                address = genInfo[3];
            }
            else {
                locality = this.countryCode;
            }
        }
        catch (Exception ex) {
            // Incomplete stored information: fall back to the region passed in
            countryCode = "";
            phoneNumber = "";
            locality = this.countryCode;
            address = "";
        }
        // Fields are filled only after the stored values are resolved, so a short stored array
        // leaves the three other fields empty rather than partly filled.
        countryCodeInput.setText(countryCode);
        phoneNumberInput.setText(phoneNumber);
        regionInput.setText(locality);
        addressInput.setText(address);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_registration_step1);
        setupToolbar();
        bindInputView();
        populateFields();
    }

    @Override
    protected void bindInputView() {
        super.bindInputView();
        Intent intent = getIntent();
        // Read here, before populateFields runs, because populateFields decides the region from
        // this field.
        countryCode = intent.getStringExtra("countryCode");

        countryCodeInput = (TextInputEditText) findViewById(IdResources.country_code_input);
        phoneNumberInput = (TextInputEditText) findViewById(IdResources.phone_number_input);
        regionInput = (TextInputEditText) findViewById(IdResources.region_input);
        addressInput = (TextInputEditText) findViewById(IdResources.address_input);

        countryCodeLayout = (TextInputLayout) findViewById(IdResources.country_code_layout);
        phoneNumberLayout = (TextInputLayout) findViewById(IdResources.phone_number_layout);
        addressLayout = (TextInputLayout) findViewById(IdResources.address_layout);

        String errorMsg = getResources().getString(StringIds.field_error);
        // Each watcher receives its own field's layout and the shared field_error text.
        countryCodeInput.addTextChangedListener(new ErrorTextWatcher(countryCodeLayout, errorMsg));
        phoneNumberInput.addTextChangedListener(new ErrorTextWatcher(phoneNumberLayout, errorMsg));
        addressInput.addTextChangedListener(new ErrorTextWatcher(addressLayout, errorMsg));

        // The values are re-read and trimmed at click time, so what is submitted matches what
        // validateInputs just checked; the region field is sent as the locality.
        inputView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (validateInputs()) {
                    String countryCode = countryCodeInput.getText().toString().trim();
                    String phoneNumber = phoneNumberInput.getText().toString().trim();
                    String region = regionInput.getText().toString().trim();
                    String address = addressInput.getText().toString().trim();
                    registerUser(countryCode, phoneNumber, region, address);
                }
            }
        });
    }
}
