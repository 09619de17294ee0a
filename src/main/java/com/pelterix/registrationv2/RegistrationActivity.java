package com.pelterix.registrationv2;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentContainerView;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import base.BaseActivity;

import base.Ids;

import base.RegistrationHost;

import base.TemplateCatalog;

import app.core.MessageDisplay;

import app.message.MessageLevel;

/**
 * Hosts the registration fragments through a navigation controller and shows progress and messages
 * on their behalf.
 */
public class RegistrationActivity extends BaseActivity implements RegistrationHost {
    final boolean enabled = true;
    FragmentContainerView navContainer;
    NavController registrationController;

    @Override
    public void onRegistrationStateChanged(boolean started, String name) {
        // A start with a non-empty name shows that name as the progress text. A null or empty name
        // falls back to the default progress. Any non-start event hides progress.
        if(started) {
            if(!TextUtils.isEmpty(name)) {
                showProgressMessage(name);
            }
            else {
                showProgress();
            }
        }
        else {
            hideProgress();
        }
    }

    @Override
    public void showMessage(MessageLevel level, String message) {
        switch(level) {
            case Success -> MessageDisplay.showSuccessMessage(this, message);
            case Error -> MessageDisplay.showErrorMessage(this, message);
            case Warning -> MessageDisplay.showWarningMessage(this, message);
            case Info -> MessageDisplay.showInfoMessage(this, message);
            // Hide shows nothing and closes any message currently on screen.
            case Hide -> MessageDisplay.dismissIfShowing();
        }
    }

    @Override
    public boolean m1() {
        return registrationController.R();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(TemplateCatalog.activityRegistration);
        initToolbar();

        navContainer = findViewById(Ids.navHostContainer);
        // Needs the content view set above. The cast assumes the fragment in Ids.navHostContainer
        // is a NavHostFragment.
        NavHostFragment navHost = (NavHostFragment) U0().findFragmentById(Ids.navHostContainer);
        registrationController = navHost.Z1();
        // Runs after initToolbar() and after the controller is obtained, because it links the
        // action bar to navigation destinations.
        NavigationUI.setupActionBarWithNavController(this, registrationController);
    }
}
