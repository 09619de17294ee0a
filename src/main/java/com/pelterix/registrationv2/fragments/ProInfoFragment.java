/*
 * Collects four professional-information values from text inputs, checks three of them, and
 * submits them with OrderService.registerUser. A submit runs through validateFields and
 * sendRegistration, and the asynchronous callback onSubmitResult or onSubmitError ends each
 * request by hiding the loading state shown at its start. On success the server's registration id
 * and the four values are stored in RegistrationPrefs, and onViewCreated reads them back to
 * prefill the form on a later visit. The "code" argument, read in onCreate, fills the third input
 * and overrides its saved value.
 */
package com.pelterix.registrationv2.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.OrderService;
import app.core.ErrorTextWatcher;
import app.core.RegistrationPrefs;
import app.core.VolleyManager;

import com.pelterix.common.types.NameHolder;

import res.StringIds;

import databinding.ProInfoBinding;

import navigation.Navigation;

import com.android.volley.VolleyError;

import androidx.annotation.NonNull;

/**
 * Registration form for professional information
 */
public class ProInfoFragment extends BaseFragment<ProInfoBinding> {

  /**
   * Null when no "code" argument was passed; when non-empty it is preferred over the saved third
   * value.
   */
  String code;

  ///////////////////// save professional information ////////////////////

  /**
   * User click on submit button
   */
  private void onSubmitClick(View view) {
    // Clears any message still on screen from a previous attempt before validating again.
    hideProgress();
    if (validateFields()) {
      String firstValue = binding.firstInput.getText().toString().trim();
      String secondValue = binding.secondInput.getText().toString().trim();
      String thirdValue = binding.thirdInput.getText().toString().trim();
      String fourthValue = binding.fourthInput.getText().toString().trim();
      // Values are trimmed here and again in validateFields, so both see the same text.
      sendRegistration(firstValue, secondValue, thirdValue, fourthValue);
    }
  }

  /**
   * The submit request has been completed (success,failure)
   */
  private void onSubmitResult(String firstValue, String secondValue, String thirdValue, String fourthValue, NameHolder result) {
    // Any status other than 0, 1 or 2 shows nothing, but the finally block still hides the loading
    // state.
    try {
      switch (result.status) {
        case 1:
          // save registration identifier
          RegistrationPrefs prefs = RegistrationPrefs.getInstance(requireContext());
          // The values saved next come from the request lambdas, not from the inputs, so edits
          // made while the request ran are not stored.
          prefs.saveRegistrationId(result.name);
          // save registration needed information
          prefs.saveGenInfo(firstValue, secondValue, thirdValue, fourthValue);
          // go to next step
          Navigation.goToNextStep(this);
          break;
        case 0:
          String errorMessage = result.message;
          // A null or empty server message falls back to the generic error string.
          if (errorMessage == null || errorMessage.isEmpty())
            errorMessage = getResources().getString(StringIds.DEFAULT_ERROR);
          showError(errorMessage);
          break;
        case 2:
          // warning message with resource identifier
          showWarningRes(StringIds.WARNING_MESSAGE);
          break;
      }
    } finally {
      hideLoading();
    }
  }

  /**
   * The submit request has been failed
   */
  private void onSubmitError(VolleyError error) {
    try {
      // Uses a toast rather than the host message, so it appears even when no RegistrationHost is
      // attached.
      showToast("Show communication error : " + VolleyManager.errorMessage(error, requireContext().getApplicationContext()));
    } finally {
      hideLoading();
    }
  }

  /**
   * Submit data to the server
   */
  private void sendRegistration(String firstValue, String secondValue, String thirdValue, String fourthValue) {
    // Shown before the request; each callback path hides it again in its finally block.
    showLoading();
    String serviceUrl = RegistrationPrefs.getInstance(requireContext()).getServiceUrl();
    OrderService.registerUser(
        requireContext().getApplicationContext(), firstValue, secondValue, thirdValue, fourthValue, serviceUrl,
        result -> onSubmitResult(firstValue, secondValue, thirdValue, fourthValue, result),
        error -> onSubmitError(error));
  }

  /**
   * Validate required fields
   */
  private boolean validateFields() {
    // get values
    String firstValue = binding.firstInput.getText().toString().trim();
    String secondValue = binding.secondInput.getText().toString().trim();
    // This reads the fourth input; the third input is not checked.
    String thirdValue = binding.fourthInput.getText().toString().trim();

    // get error message
    String errorMessage = getResources().getString(StringIds.REQUIRED_FIELD);

    // validate fields
    int errorCount = 0;
    // Each check runs even after an earlier one fails, so every empty field gets its error at
    // once; for example, empty first and fourth inputs give errorCount 2 and a false result.
    if (firstValue.length() == 0) {
      binding.firstLayout.setError(errorMessage);
      errorCount++;
    }
    if (secondValue.length() == 0) {
      binding.secondLayout.setError(errorMessage);
      errorCount++;
    }
    if (thirdValue.length() == 0) {
      binding.fourthLayout.setError(errorMessage);
      errorCount++;
    }
    return (errorCount == 0);
  }

  /////////////////////// fragment implementation ///////////////////

  /**
   * Create the fragment view
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // create and bind fragment template
    binding = ProInfoBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  /**
   * Bind controls to the loaded view
   */
  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // get invalid value error message
    String errorMessage = getString(StringIds.INVALID_VALUE);
    // add text changed listeners
    binding.firstInput.addTextChangedListener(new ErrorTextWatcher(binding.firstLayout, errorMessage));
    binding.secondInput.addTextChangedListener(new ErrorTextWatcher(binding.secondLayout, errorMessage));
    binding.fourthInput.addTextChangedListener(new ErrorTextWatcher(binding.fourthLayout, errorMessage));
    // handle submit button
    binding.submitButton.setOnClickListener(this::onSubmitClick);

    String firstValue = "";
    String secondValue = "";
    String thirdValue = code;
    String fourthValue = "";

    RegistrationPrefs prefs = RegistrationPrefs.getInstance(requireContext());
    String[] values = prefs.getGenInfo();
    try {
      // An array shorter than four throws at the first missing index before any assignment, so all
      // four defaults stay; for example, a length of 3 keeps "", "", code and "".
      if (values != null && values.length != 0) {
        // read all values first, so an incomplete array keeps the defaults
        String first = values[0];
        String second = values[1];
        // A non-empty code argument wins over the saved third value.
        String third = TextUtils.isEmpty(code)?values[2]:code;
        String fourth = values[3];
        firstValue = first;
        secondValue = second;
        thirdValue = third;
        fourthValue = fourth;
      }
    } catch (Exception ex) {
      // ignore
    }

    binding.firstInput.setText(firstValue);
    binding.secondInput.setText(secondValue);
    binding.thirdInput.setText(thirdValue);
    binding.fourthInput.setText(fourthValue);

  }

  /**
   * Extract arguments passed by caller
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Stays null if the bundle has no "code" entry.
      code = getArguments().getString("code");
    }
  }

}
