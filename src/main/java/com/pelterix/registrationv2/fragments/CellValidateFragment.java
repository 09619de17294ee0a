/*
 * Screen where the user enters a cell value that is sent for validation under the stored
 * registration id. Submit checks that the field is non-empty, then calls OrderService.validateCode
 * with the stored service URL. The returned status decides whether to show an error, move on, or
 * go back. onViewCreated also shows a validity period taken from the stored general info.
 */
package com.pelterix.registrationv2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import res.StringIds;

import com.android.volley.VolleyError;

import com.pelterix.common.types.OrderRecord;

import app.core.OrderService;

import app.core.ErrorTextWatcher;

import app.core.RegistrationPrefs;

import app.core.VolleyManager;

import databinding.CellValidateBinding;

import navigation.RegistrationNavigator;

public class CellValidateFragment extends BaseFragment<CellValidateBinding> {

    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }

    private void onSubmitClicked(View view) {
        hideProgress();
        if(validateInput()) {
            // Trimmed the same way as in validateInput, so what is sent is the value that passed
            // the check.
            String cell = binding.cellInput.getText().toString().trim();
            String regId = RegistrationPrefs.getInstance(requireContext()).getRegistrationId();
            submitCell(regId, cell);
        }
    }

    private void onValidationResult(OrderRecord record) {
        try{
            // Status 0 shows the server message or a generic error, 1 moves to the step after cell
            // validation, 2 shows validation failed, and 3 goes back; any other value does
            // nothing.
            int code = record.status;
            if (code == 0) {
                String errorMsg;
                if(record.message != null && !record.message.isEmpty())
                    errorMsg = record.message;
                else
                    errorMsg = getResources().getString(StringIds.genericError);
                showError(errorMsg);
            } else if(code == 1) {
                RegistrationNavigator.openAfterCellValidation(this);
            } else if(code == 2) {
                showErrorRes(StringIds.validationFailed);
            } else if(code == 3) {
                requireActivity().onBackPressed();
            }
        }
        finally {
            // The finally block hides loading on every status and even when handling throws.
            hideLoading();
        }
    }

    private void onValidationError(VolleyError error) {
        try{
            // Uses the application context so the message lookup does not hold on to the
            // fragment's activity.
            String err = VolleyManager.errorMessage(error, requireContext().getApplicationContext());
            showToast("Show communication error : " + err);
        }
        finally {
            hideLoading();
        }
    }

    private boolean validateInput() {
        String cell = binding.cellInput.getText().toString().trim();
        String msg;
        boolean error = false;
        // The only check is emptiness after trimming, so input made only of spaces is rejected.
        if (cell.length() == 0) {
            msg = getResources().getString(StringIds.cellRequired);
            // The error shows on the layout; the ErrorTextWatcher added in onViewCreated handles
            // it as the text changes.
            binding.cellLayout.setError(msg);
            error = true;
        }

        return error == false;
    }

    private void submitCell(String regId, String codeText) {
        hideKeyboard(binding.submitButton);
        // Loading is shown before the request and hidden in either callback's finally block.
        showLoading(getString(StringIds.validating));
        String serviceUrl = RegistrationPrefs.getInstance(requireContext()).getServiceUrl();

        // The result and error callbacks run later, after the request completes, and call back
        // into this fragment.
        OrderService.validateCode(requireContext().getApplicationContext(), regId, codeText, serviceUrl,
                record -> onValidationResult(record),
                error -> onValidationError(error));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CellValidateBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String cellLbl = getString(StringIds.cellRequired);
        // The watcher gets the same "cell required" text that validateInput uses for the error.
        binding.cellInput.addTextChangedListener(new ErrorTextWatcher(binding.cellLayout, cellLbl));
        binding.backButton.setOnClickListener(btnView -> onBackClicked(btnView));
        binding.cellInput.requestFocus();
        binding.submitButton.setOnClickListener(btnView -> onSubmitClicked(btnView));
        String[] genInfo = RegistrationPrefs.getInstance(requireContext()).getGenInfo();
        // Indexes 2 and 3 are read directly, so genInfo must exist and have at least four entries;
        // the period row shows only when both values are non-null.
        String startdate = genInfo[2];
        String enddate = genInfo[3];
        if(startdate != null && enddate != null) {
            binding.periodText.setText(getResources().getString(StringIds.validityPeriod, startdate, enddate));
            binding.periodText.setVisibility(View.VISIBLE);
        }
        else binding.periodText.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
