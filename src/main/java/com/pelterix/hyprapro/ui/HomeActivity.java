/*
 * Startup screen. On each resume it finishes if no login session is stored; otherwise it starts
 * HTService, opens the roadmap with CLEAR_TOP and finishes itself. A true stop_service extra
 * resets the app in onCreate, before that check runs.
 */
package com.pelterix.hyprapro.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.LoginPrefs;
import app.core.UiUtils;

import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;

public class HomeActivity extends AppCompatActivity {
    private void checkSessionAndProceed() {
        if (LoginPrefs.getInstance(this).getLoginResponse() == null) {
            finish();
        } else {
            HTService.launch(this);
            goToMain();
        }
    }

    private void goToMain() {
        ActivityNavigator.openRoadmap(this, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.lockLandscape(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing extras or a false stop_service skip the reset.
            if(bundle.getBoolean("stop_service", false)){
                MainUtils.resetApp(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkSessionAndProceed();
    }
}
