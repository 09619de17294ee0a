/*
 * Takes a code from the user and validates it with the service, using the registration id saved in
 * Step 1, and shows the saved region and address for context. The home button and server status 3
 * both restart registration through RegistrationHomeActivity with forceNew, while status 1
 * advances to Step 3. bindInputView runs before showRegistrationInfo, which writes into infoText.
 */
package com.pelterix.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.OrderService;
import app.core.ErrorTextWatcher;
import app.core.MessageDisplay;
import app.core.RegistrationPrefs;
import app.core.VolleyManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.OrderRecord;

import res.IdResources;
import res.LayoutResources;
import res.StringIds;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class RegistrationStep2Activity extends BaseRegistrationActivity {

    TextInputEditText codeInput;
    TextInputLayout codeLayout;
    TextView infoText;
    Button homeButton;

    /**
     * Only emptiness after trimming is checked; any non-blank text is sent to the server.
     */
    private boolean validateInput() {
        String codeText = codeInput.getText().toString().trim();
        String errorMessage = getResources().getString(StringIds.required_field);
        boolean isError = false;
        if (codeText.length() == 0) {
            codeLayout.setError(errorMessage);
            isError = true;
        }
        return !isError;
    }

    /**
     * The keyboard is hidden before the validating progress appears. Status 0 shows the server
     * message or generic text, and status 2 shows code_rejected; both keep the screen open so the
     * user can retry. Status 1 advances, and network errors exit.
     */
    private void submitRegistration(String regNum, String codeText) {
        hideKeyboard();
        showProgressWithMessage(StringIds.validating_progress);
        String serviceUrl = RegistrationPrefs.getInstance(this).getServiceUrl();
        OrderService.validateCode(getApplicationContext(), regNum, codeText, serviceUrl,
                new Response.Listener<OrderRecord>() {
                    @Override
                    public void onResponse(OrderRecord response) {
                        try {
                            switch (response.status) {
                                case 0: 
                                    String message = (response.message == null
                                            || response.message.isEmpty()) ?
                                                getResources().getString(StringIds.generic_error)
                                                : response.message;
                                    MessageDisplay.showErrorMessage
                                        (RegistrationStep2Activity.this, message);
                                    break;
                                case 1:
                                    RegistrationStep3Activity.start(RegistrationStep2Activity.this);
                                    finish();
                                    break;
                                case 2:
                                    MessageDisplay.showErrorResource(RegistrationStep2Activity.this, StringIds.code_rejected);
                                    break;
                                case 3:
                                    // Status 3 discards stored progress via forceNew and returns
                                    // to the home screen, which then decides afresh where to
                                    // start.
                                    RegistrationHomeActivity.start(RegistrationStep2Activity.this, 
                                            true);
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

    public static void start(Context context) {
        context.startActivity(new Intent(context, RegistrationStep2Activity.class));
    }

    /**
     * Reads the array saved by Step 1, where index 2 is the region and index 3 is the address. The
     * info line is hidden if either is null.
     */
    protected void showRegistrationInfo() {
        RegistrationPrefs prefs = RegistrationPrefs.getInstance(this);
        String[] genInfo = prefs.getGenInfo();
        String region = genInfo[2], address = genInfo[3];
        if (region != null && address != null) {
            // For example, region "North" and address "1 Main St" are both substituted into the
            // registration_info text.
            String message = getResources().getString(StringIds.registration_info, region, address);
            infoText.setText(message);
            infoText.setVisibility(View.VISIBLE);
        }
        else {
            infoText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_registration_step2);
        setupToolbar();
        bindInputView();
        showRegistrationInfo();
    }

    @Override
    protected void bindInputView() {
        super.bindInputView();
        codeInput = (TextInputEditText) findViewById(IdResources.code_input);
        codeLayout = (TextInputLayout) findViewById(IdResources.code_layout);
        infoText = (TextView) findViewById(IdResources.info_text);

        // Unlike Step 1, this watcher uses the required_field text, the same message validateInput
        // sets.
        String errorMsg = getResources().getString(StringIds.required_field);
        codeInput.addTextChangedListener(new ErrorTextWatcher(codeLayout, errorMsg));

        homeButton = (Button) findViewById(IdResources.home_button);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true clears saved progress, so the home screen starts registration over
                // instead of resuming with the current id.
                RegistrationHomeActivity.start(RegistrationStep2Activity.this, true);
                finish();
            }
        });

        codeInput.requestFocus();

        inputView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (validateInput()) {
                    String codeText = codeInput.getText().toString().trim();
                    RegistrationPrefs prefs = RegistrationPrefs.getInstance(RegistrationStep2Activity.this);
                    // The id is read at click time from the value Step 1 stored on its successful
                    // submit.
                    String registrationId = prefs.getRegistrationId();
                    submitRegistration(registrationId, codeText);
                }
            }
        });
    }
}
