/*
 * Base activity for the registration screens that owns one progress dialog, shared by
 * showProgress, showProgressWithMessage and dismissProgress and dropped in onPause. setupToolbar
 * adds the stored locality as the toolbar subtitle. The two exit dialogs let the user either
 * restart at RegistrationHomeActivity or simply finish. hideKeyboard relies on inputView, so
 * bindInputView has to run first.
 */
package com.pelterix.registration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.RegistrationPrefs;

import ui.dialogs.DialogFactory;

import res.DialogStyles;

import res.IdResources;

import res.StringIds;

public abstract class BaseRegistrationActivity extends AppCompatActivity {
    /**
     * The single dialog currently tracked; null when no progress is shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only by bindInputView; hideKeyboard reads its window token, so it must be bound before
     * that call.
     */
    Button inputView;

    @Override
    protected void onPause() {
        super.onPause();
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later dismissProgress finds nothing
        // to dismiss.
        progressDialog = null;
    }

    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager != null) {
            // Flag 0 hides the keyboard without extra conditions, using the window that holds
            // inputView.
            inputManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    protected void dismissProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(IdResources.toolbar);

        if(toolbar != null) {
            RegistrationPrefs prefs = RegistrationPrefs.getInstance(this);
            String locality = prefs.getLocality();
            // The subtitle is set only for a non-empty locality; otherwise the toolbar keeps
            // whatever subtitle the layout gives it.
            if(!TextUtils.isEmpty(locality)) {
                toolbar.setSubtitle(locality);
            }

            setSupportActionBar(toolbar);
            setTitle(StringIds.title);
        }
    }

    protected void bindInputView() {
        inputView = findViewById(IdResources.inputView);
    }

    protected void showErrorAndExit(String errorMsg) {
        // Restart opens RegistrationHomeActivity with false and finishes this activity; cancel
        // only finishes it, so both buttons leave this screen.
        DialogFactory.createTwoButtonDialogWithMessage(this,
                0, errorMsg,
                StringIds.restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RegistrationHomeActivity.start(BaseRegistrationActivity.this, false);
                        BaseRegistrationActivity.this.finish();
                    }
                },
                StringIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseRegistrationActivity.this.finish();
                    }
                },
                DialogStyles.primary, DialogStyles.secondary).show();

    }

    protected void showMessageAndExit(String message) {
        // Builds the same restart/cancel dialog as showErrorAndExit, with the given text as its
        // message.
        DialogFactory.createTwoButtonDialogWithMessage(this,
                0, message,
                StringIds.restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RegistrationHomeActivity.start(BaseRegistrationActivity.this, false);
                        BaseRegistrationActivity.this.finish();
                    }
                },
                StringIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseRegistrationActivity.this.finish();
                    }
                },
                DialogStyles.primary, DialogStyles.secondary).show();
    }

    protected void showProgress() {
        // The old dialog is dismissed before its reference is replaced; otherwise it would stay on
        // screen with nothing left to dismiss it.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        String label = getResources().getString(StringIds.loading);
        // An empty title leaves only the loading text in the dialog.
        progressDialog = ProgressDialog.show(this, "", label);
    }

    protected void showProgressWithMessage(int resId) {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // resId must name a string resource, or getString throws.
        String label = getResources().getString(resId);
        progressDialog = ProgressDialog.show(this, "", label);
    }
}
