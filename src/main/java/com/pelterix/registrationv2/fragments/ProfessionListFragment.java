package com.pelterix.registrationv2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.OrderService;
import app.core.RegistrationPrefs;
import app.core.VolleyManager;

import com.pelterix.common.types.EmptyRecord;
import com.pelterix.common.types.RoomOption;
import com.pelterix.common.types.RoomList;

import res.StringIds;

import databinding.ProfessionListBinding;

import adapters.ProfessionAdapter;

import navigation.Navigation;

import com.android.volley.VolleyError;

/**
 * A fragment representing a list of professions.
 */
public class ProfessionListFragment extends BaseFragment<ProfessionListBinding> {

  private Integer itemId = null;

  // application context captured when the profession list request is sent
  private Context appContext;

  // number of list columns, provided by the caller's arguments
  private int columnCount = 1;

  /**
   * Null until the first successful load. onNextClick ignores clicks until then.
   */
  ProfessionAdapter adapter;

  ///////////////////// list of professions ////////////////////

  /**
   * On completed listing professions
   */
  private void onProfessionsLoaded(RoomList result) {
    try {
      // Only statuses 1 and 0 are handled. Any other status just hides the loading indicator.
      switch (result.status) {
        case 1:
          // attach list adapter
          adapter = new ProfessionAdapter(result.rooms);
          // A new adapter is created on every load, so any earlier selection is discarded.
          binding.recyclerView.setAdapter(adapter);
          // optional texts provided by the server
          if (result.start != null && !result.start.isEmpty())
            binding.startText.setText(result.start);
          if (result.end != null && !result.end.isEmpty())
            binding.endText.setText(result.end);
          break;
        case 0:
          String errorMessage = result.message;
          // A null or empty server message falls back to the default error text.
          if (errorMessage == null || errorMessage.isEmpty())
            errorMessage = getString(StringIds.DEFAULT_ERROR);
          showError(errorMessage);
          break;
      }
    } finally {
      // Runs for every status so the loading indicator is always hidden.
      hideLoading();
    }
  }

  /**
   * On error with listing professions
   */
  private void onProfessionsError(VolleyError error) {
    try {
      // A list load failure is shown as a toast, which does not depend on the host being set.
      Toast.makeText(appContext, "Show communication error : " + VolleyManager.errorMessage(error, appContext), Toast.LENGTH_SHORT).show();
    } finally {
      hideLoading();
    }
  }

  /**
   * Load professions from the server
   */
  public void loadProfessions(String registrationId) {
    Context context = requireContext();
    appContext = context.getApplicationContext();
    // Shown before the request. Both callbacks hide it in their finally blocks.
    showLoading();
    String Url = RegistrationPrefs.getInstance(context).getServiceUrl();
    OrderService.fetchProfessions(
        context.getApplicationContext(), registrationId, Url,
        result -> onProfessionsLoaded(result),
        error -> onProfessionsError(error));
  }

  ///////////////////// save selected profession ////////////////////

  /**
   * On the user clicks on next button
   */
  private void onNextClick(View view) {
    // Clears any earlier message before handling the click.
    hideProgress();
    // do nothing if there is no initialized list
    if (adapter == null) return;
    // get user selected item
    RoomOption option = adapter.getSelected();
    // With no selection, nothing is sent and an error is shown instead.
    if (option != null) {
      // get registration identifier
      RegistrationPrefs prefs = RegistrationPrefs.getInstance(requireContext());
      // This id was saved by ProInfoFragment after a successful submit.
      String registrationId = prefs.getRegistrationId();
      // save selected profession to the server
      saveProfession(registrationId, option.id);
    } else {
      // error with resource identifier
      showErrorRes(StringIds.NO_PROFESSION_SELECTED);
    }
  }

  /**
   * On save the user profession to the server result
   */
  private void onSaveResult(EmptyRecord response) {
    try {
      switch (response.status) {
        case 1:
          Navigation.goToCompletion(this);
          break;
        case 0:
          String errorMessage = response.message;
          if (errorMessage == null || errorMessage.isEmpty())
            errorMessage = getString(StringIds.DEFAULT_ERROR);
          showError(errorMessage);
          break;
      }
    } finally {
      hideLoading();
    }
  }

  /**
   * On save the user profession to the server error
   */
  private void onSaveError(VolleyError error) {
    try {
      // Unlike the list load, a save failure goes through the host, so it is dropped if the
      // fragment has stopped.
      showError(VolleyManager.errorMessage(error, appContext));
    } finally {
      hideLoading();
    }
  }

  /**
   * Save the user profession
   */
  private void saveProfession(String registrationId, int professionId) {
    Context context = requireContext();
    // show loading
    showLoading();
    String Url = RegistrationPrefs.getInstance(context).getServiceUrl();
    OrderService.selectProfession(
        context.getApplicationContext(), registrationId, professionId, Url,
        response -> onSaveResult(response),
        error -> onSaveError(error));
  }

  /////////////////////// activity fragment implementation ///////////////////

  /**
   * Creates the activity view
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // create and bind fragment template
    binding = ProfessionListBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  /**
   * Bind controls to the created view
   */
  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // set the layout manager
    Context context = requireContext();
    // A column count of 0 or 1 gives a single-column list, and 0 is what a missing argument
    // yields. A value of 2 or more gives a grid; for example, 3 gives three columns.
    if (columnCount <= 1) {
      binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
    } else {
      binding.recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
    }
    // Tells RecyclerView that adapter content changes do not change its own size, so it can skip
    // relayout.
    binding.recyclerView.setHasFixedSize(true);
    binding.recyclerView.setItemAnimator(new DefaultItemAnimator());

    // handle next button clicks
    binding.nextButton.setOnClickListener(this::onNextClick);

    // load professions list
    String registrationId = RegistrationPrefs.getInstance(context).getRegistrationId();
    // Runs on every view creation, so coming back from the back stack reloads the list.
    loadProfessions(registrationId);
  }

  /**
   * Extract arguments passed by caller
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // getInt returns 0 when the key is absent.
      columnCount = getArguments().getInt("column-count");
      // Null when "id" is absent. A value stored under another type makes the cast throw
      // ClassCastException.
      itemId = (Integer)getArguments().get("id");
    }
  }

}
