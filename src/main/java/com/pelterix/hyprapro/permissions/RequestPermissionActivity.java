/*
 * Single-prompt version of the permission gate. The title and body text come from the starting
 * intent's "title" and "body" extras, and checking and requesting are delegated to
 * PermissionHelper. Results with codes 0, 1 or 2 are reduced to one granted flag taken from the
 * first result and passed to callback, which onCreate sets to this activity. onPermissionResult
 * then either opens the next screen or fades the content back in. openNextScreen chooses the
 * resolved home activity when a saved login response exists, or the login screen otherwise, and
 * then finishes.
 */
package com.pelterix.hyprapro.permissions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.audio.ActivityResolver;
import app.config.AppConfig;
import app.core.AnimationHelper;
import app.core.LoginPrefs;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.login.LoginActivity;

import permission.PermissionCallback;
import permission.PermissionHelper;

public class RequestPermissionActivity extends AppCompatActivity implements PermissionCallback, View.OnClickListener {

    View progressView;
    View contentPanel;
    private long lastBackPressTime;

    /**
     * Receiver for decoded permission results. onCreate points it at this activity, and
     * onRequestPermissionsResult checks it for null before use.
     */
    protected PermissionCallback callback = null;

    private void showExitDialog() {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_title_confirmation)
                .setMessage(R.string.msg_exit_application)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestPermissionActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationShowFromBottom; //style id
        dialog.show();
    }

    /**
     * PermissionHelper.checkPermissions(this, true) decides whether to move on. Otherwise the
     * content fades out to the progress view while the request is pending.
     */
    private void checkPermissionsAndProceed() {
        if (PermissionHelper.checkPermissions(this, true)) {
            openNextScreen();
        } else {
            AnimationHelper.crossFade(contentPanel, progressView, AppConfig.getShortAnimTime(this));
        }
    }

    private Toolbar setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // When a toolbar exists, it becomes the action bar and gets the drawer icon as its
            // navigation icon.
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
        }
        return toolbar;
    }

    @Override
    public void onBackPressed() {
        // The same two-press exit as the multi-permission screen: a second press within 2000 ms of
        // the last counted one exits.
        if (this.lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(getBaseContext(), R.string.msg_tap_back_again_to_exit, Toast.LENGTH_SHORT).show();
        }
        this.lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_permission:
                checkPermissionsAndProceed();
                break;
            case R.id.btn_close:
                showExitDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        setupToolbar();

        callback = this;

        if (PermissionHelper.checkPermissions(this, false)) {
            openNextScreen();
        }

        // The title and message text come only from the intent extras "title" and "body".
        setTitle(getIntent().getStringExtra("title"));

        TextView lblMessage = (TextView) findViewById(R.id.lbl);
        lblMessage.setText(getIntent().getStringExtra("body"));

        contentPanel = findViewById(R.id.pnl);
        progressView = findViewById(R.id.view_progress);
        // Starting a crossfade from progress to content brings the panel in with the short
        // animation time.
        AnimationHelper.crossFade(progressView, contentPanel, AppConfig.getShortAnimTime(this));

        findViewById(R.id.btn_permission).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResults) {
        // Codes 0, 1 and 2 are decoded here; every other code goes to the default handler.
        if (request == 0 || request == 1 || request == 2) {
            // an interrupted request delivers empty results
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Only the first result decides. For example, {GRANTED, DENIED} counts as granted.
            if (callback != null) {
                callback.onPermissionResult(granted, request);
            }
        } else {
            super.onRequestPermissionsResult(request, permissions, grantResults);
        }
    }

    protected void openNextScreen() {
        Intent intent;
        if (LoginPrefs.getInstance(this).getLoginResponse() != null) {
            intent = new Intent(this, ActivityResolver.resolveActivity(this));
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    @Override
    public void onPermissionResult(boolean granted, int request) {
        if (granted) {
            openNextScreen();
        } else {
            AnimationHelper.crossFade(progressView, contentPanel, AppConfig.getShortAnimTime(this));
        }
    }
}
