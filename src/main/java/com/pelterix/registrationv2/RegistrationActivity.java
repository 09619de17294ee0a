/*
 * Hosts the registration screens inside a navigation host and acts as the RegistrationHost that
 * fragments use to report progress and messages. onCreate sets the layout and toolbar, takes the
 * NavController from the NavHostFragment, and links the action bar to it. Progress start and stop
 * events map to the progress calls, and each message level maps to a MessageDisplay call.
 */
package com.pelterix.registrationv2;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentContainerView;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.pelterix.hyprapro.ui.BaseHyprActivity;

import res.IdResources;

import base.RegistrationHost;

import res.LayoutResources;

import app.core.MessageDisplay;

import app.message.MessageLevel;

public class RegistrationActivity extends BaseHyprActivity implements RegistrationHost {
    final boolean enabled = true;
    FragmentContainerView navContainer;
    NavController registrationController;

    @Override
    public void onRegistrationStateChanged(boolean started, String name) {
        // A start event with a name shows that name as the progress text, an empty or null name
        // shows the default progress, and a stop event dismisses it.
        if(started) {
            if(!TextUtils.isEmpty(name)) {
                showProgressMessage(name);
            }
            else {
                showProgress();
            }
        }
        else {
            dismissProgress();
        }
    }

    @Override
    public void showMessage(MessageLevel level, String message) {
        switch(level) {
            case Success -> MessageDisplay.showSuccessMessage(this, message);
            case Error -> MessageDisplay.showErrorMessage(this, message);
            case Warning -> MessageDisplay.showWarningMessage(this, message);
            case Info -> MessageDisplay.showInfoMessage(this, message);
            // Hide ignores the message text and only closes any message already showing.
            case Hide -> MessageDisplay.dismissIfShowing();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow pops the navigation back stack; this depends on onCreate having set
        // registrationController.
        return registrationController.navigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.activityRegistration);
        setupToolbar();

        navContainer = findViewById(IdResources.navHostContainer);
        // Needs the content view set above. The cast assumes the fragment in IdResources.navHostContainer
        // is a NavHostFragment.
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(IdResources.navHostContainer);
        registrationController = navHost.getNavController();
        // The action bar title and up arrow now follow the controller's current destination.
        NavigationUI.setupActionBarWithNavController(this, registrationController);
    }
}
