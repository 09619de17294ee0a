package com.pelterix.registrationv2.fragments;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import app.dialog.LoggingFragment;

import app.message.MessageLevel;

import base.RegistrationHost;

/**
 * A simple wrapper fragment for optional messages, toast etc.
 */
public abstract class BaseFragment<T extends ViewBinding> extends LoggingFragment {

  /**
   * Set only between onStart and onStop, and only when the activity is a RegistrationHost. Outside
   * that window it is null, so the message helpers check it before use.
   */
  protected RegistrationHost host = null;  // optional activity
  protected T binding = null;  // the binding (template model)

  /**
   * Occurs when this fragment  is about to hide/release its view.
   */
  @Override
  public void onDestroyView() {
    // After this returns, binding is null. Code that runs later, such as network callbacks, must
    // not use it.
    super.onDestroyView();
    // release view binding
    if (binding != null) {
      binding = null;
    }
  }

  /**
   * Occurs when this fragment is starting (visible now)
   */
  @Override
  public void onStart() {
    FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof RegistrationHost) {
      // Assigned before super.onStart so anything triggered during start already sees the host.
      host = (RegistrationHost) activity;
    }
    super.onStart();
  }

  /**
   * Hide the current message
   */
  protected void hideProgress() {
    if (host != null) host.showMessage(MessageLevel.Hide,null);
  }

  /**
   * Occurs when this fragment is stopping (no more visible)
   */
  @Override
  public void onStop() {
    // Cleared on stop, so messages from callbacks that arrive while stopped are dropped instead of
    // reaching the activity.
    host = null;
    super.onStop();
  }

  /**
   * Hide keyboard
   */
  protected void hideKeyboard(View view) {
    // requireActivity throws IllegalStateException if the fragment is not attached.
    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (imm != null)
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Hide loading
   */
  protected void hideLoading() {
    if (host != null) host.onRegistrationStateChanged(false,null);
  }


  /**
   * Show error message (resource identifier)
   */
  protected void showErrorRes(int resId) {
    showError(getString(resId));
  }

  /**
   * Show error message
   */
  protected void showError(String message) {
    if (host != null) host.showMessage(MessageLevel.Error,message);
  }

  /**
   * Show loading
   */
  protected void showLoading() {
    if (host != null) host.onRegistrationStateChanged(true,null);
  }

  /**
   * Show loading with a message
   */
  protected void showLoading(String message) {
    if (host != null) host.onRegistrationStateChanged(true,message);
  }

  /**
   * Show warning (resource identifier)
   */
  protected void showWarningRes(int resId) {
    showWarning(getString(resId));
  }

  /**
   * Show warning message
   */
  protected void showWarning(String message) {
    if (host != null) host.showMessage(MessageLevel.Warning,message);
  }

  /**
   * Show toast
   */
  protected void showToast(String message) {
    // requireContext throws IllegalStateException when the fragment is detached, for example if a
    // late callback arrives.
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
  }

}
