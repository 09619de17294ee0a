package com.pelterix.registrationv2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import databinding.RegistrationCompleteBinding;

/**
 * Final step of the registration
 */
public class RegistrationCompleteFragment extends BaseFragment<RegistrationCompleteBinding> {

  /////////////////////// activity fragment implementation ///////////////////

  /**
   * Creates the activity view
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // create and bind fragment template
    binding = RegistrationCompleteBinding.inflate(inflater, container, false);
    // The view is static; nothing is bound beyond inflating the layout.
    return binding.getRoot();
  }

  /**
   * Reads no arguments and adds nothing beyond the base lifecycle behavior.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

}
