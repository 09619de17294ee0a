/*
 * Gate screen that asks for a set of runtime permissions before the app continues. onCreate builds
 * three parallel lists (manifest name, label, request code) for location and phone state, adds
 * Bluetooth connect on Android 12 and later and notifications on API 33 and later, and opens the
 * next screen at once if all are already granted. Otherwise it lists the ungranted permissions in
 * a RecyclerView. Each row or switch there requests one permission with its own code, while the
 * main button requests them all with code 100. onRequestPermissionsResult either rebuilds the list
 * or moves on. openNextScreen chooses the resolved home activity when a saved login response
 * exists, or the login screen otherwise, and then finishes.
 */
package com.pelterix.hyprapro.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.ActivityResolver;
import app.audio.DividerItemDecoration;
import app.config.AppConfig;
import app.core.AnimationHelper;
import app.core.LoginPrefs;
import app.core.UiUtils;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.login.LoginActivity;

import permission.PermissionCallback;
import permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class RequestMultiplePermissionActivity extends AppCompatActivity implements PermissionCallback, View.OnClickListener {

    /**
     * Parallel lists in which index i of each one describes the same permission. Entries must
     * always be added to all three together, as onCreate does.
     */
    final List<String> permissions = new ArrayList<>();
    /**
     * Per-row request codes 1 to 4, kept apart from the batch code 100.
     */
    final List<Integer> permissionCodes = new ArrayList<>();
    final List<String> permissionLabels = new ArrayList<>();

    View progressView;
    View contentPanel;
    RecyclerView recyclerView;
    PermissionAdapter adapter;
    /**
     * Time of the last back press that did not exit. It starts at zero, so the first press only
     * shows the toast.
     */
    private long lastBackPressTime;

    protected PermissionCallback callback = null;

    /**
     * Yes finishes only this activity; No just dismisses the dialog.
     */
    private void showExitDialog() {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_title_confirmation)
                .setMessage(R.string.msg_exit_application)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestMultiplePermissionActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
        // The window animation is set before show so that the dialog enters with the bottom slide
        // style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationShowFromBottom; //style id
        dialog.show();
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, RequestMultiplePermissionActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task first, so this screen becomes its
        // only activity and back cannot return to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        AnimationHelper.startActivityWithTransition(context, intent);
    }

    /**
     * Returns only the entries not yet granted, in the order of the parallel lists. The manifest
     * name fills both the permission and manifestName slots, so a row's description shows the raw
     * manifest string.
     */
    private ArrayList<PermissionItem> buildPendingList() {
        ArrayList<PermissionItem> list = new ArrayList<>();

        for (int i = 0; i < this.permissions.size(); i++) {
            int code = ContextCompat.checkSelfPermission(this, this.permissions.get(i));
            if (code != PackageManager.PERMISSION_GRANTED) {
                list.add(new PermissionItem(
                        this.permissionLabels.get(i),
                        this.permissions.get(i),
                        this.permissions.get(i),
                        this.permissionCodes.get(i)
                ));
            }
        }
        return list;
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getApplicationContext(), 40);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * An empty list means everything is granted, so the screen moves on instead of showing an
     * empty list. Otherwise a new adapter replaces any earlier one.
     */
    private void loadList() {
        ArrayList<PermissionItem> list = buildPendingList();
        if (list.size() == 0) {
            openNextScreen();
        } else {
            adapter = new PermissionAdapter(this, list);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * checkPermissions(true) starts the batch request with code 100 when anything is missing.
     * Meanwhile the content fades out to the progress view, and onRequestPermissionsResult fades
     * it back in when the request fails.
     */
    private void onPermissionButtonClicked() {
        if (checkPermissions(true)) {
            openNextScreen();
        } else {
            AnimationHelper.crossFade(contentPanel, progressView, AppConfig.getShortAnimTime(this));
        }
    }

    private Toolbar setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        return toolbar;
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. For example, a first press at t=10000 stores 10000; a
        // second at 11500 sees 12000 > 11500 and calls super, but one at 12500 shows the toast
        // again and restarts the window.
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
                onPermissionButtonClicked();
                break;
            case R.id.btn_close:
                showExitDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_multiple_permission);
        setupToolbar();

        // The location entry comes from UiUtils.locationPermission() rather than a fixed Manifest
        // constant.
        permissions.add(UiUtils.locationPermission());
        permissionLabels.add("Device Location");
        permissionCodes.add(1);

        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissionLabels.add("Manage Phone State");
        permissionCodes.add(2);

        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so older versions
        // leave it out of all three lists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissionLabels.add("Bluetooth Device Connect");
            permissionCodes.add(3);
        }

        // API 33 is Android 13, the first version where POST_NOTIFICATIONS is a runtime
        // permission.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            permissionLabels.add("Post Notification");
            permissionCodes.add(4);
        }

        callback = this;

        // The early return skips all view setup because openNextScreen finishes the activity
        // straight away.
        if (checkPermissions(false)) {
            openNextScreen();
            return;
        }

        contentPanel = findViewById(R.id.pnl);
        progressView = findViewById(R.id.view_progress);
        // The content starts shown and the progress view hidden; the crossfades swap them later.
        progressView.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);

        findViewById(R.id.btn_permission).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        // The RecyclerView must be set up before loadList, because loadList attaches the adapter
        // to it.
        setupRecyclerView();
        loadList();
    }

    /**
     * Code 100: rebuilds the list and fades back to content if any result is denied, otherwise
     * moves on. An empty grantResults array counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the batch request sent by checkPermissions(true)
        if (requestCode == 100) {
            boolean isGranted = grantResults.length > 0;
            // Any single denial marks the whole batch as failed. For example, results {GRANTED,
            // DENIED} leave isGranted false.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            if (!isGranted) {
                // The list is rebuilt so that rows for newly granted permissions drop out before
                // the content fades back in.
                loadList();
                AnimationHelper.crossFade(progressView, contentPanel, AppConfig.getShortAnimTime(this));
            } else {
                openNextScreen();
            }
        } else {
            // Single-row requests use codes 1 to 4. A match only refreshes the list: a granted row
            // drops out, and if none remain, loadList moves on to the next screen.
            for (int i = 0; i < permissionCodes.size(); i++) {
                if (permissionCodes.get(i) == requestCode) {
                    loadList();
                    return;
                }
            }
            // Codes that are neither 100 nor a row code go to the default handler.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns true only when every listed permission is granted. With open set to true and
     * something missing, it also starts the asynchronous batch request with code 100 and returns
     * false at once, so the outcome arrives later in onRequestPermissionsResult.
     */
    public boolean checkPermissions(boolean open) {
        boolean isGranted = true;
        for (int i = 0; i < permissions.size(); i++) {
            int code = ContextCompat.checkSelfPermission(this, permissions.get(i));
            if (code != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }
        if (open && !isGranted) {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[]{}),
                    100
            );
            return isGranted;
        }
        return isGranted;
    }

    /**
     * The target depends only on whether LoginPrefs holds a login response, not on which
     * permissions were granted.
     */
    protected void openNextScreen() {
        Intent intent;
        if (LoginPrefs.getInstance(this).getLoginResponse() != null) {
            intent = new Intent(this, ActivityResolver.resolveActivity(this));
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // finish removes this screen, so back from the next screen cannot return here.
        finish();
    }

    @Override
    public void onPermissionResult(boolean granted, int requestCode) {
        if (granted) {
            openNextScreen();
        } else {
            AnimationHelper.crossFade(progressView, contentPanel, AppConfig.getShortAnimTime(this));
        }
    }

    /**
     * Binds one row per pending permission. Tapping the row or turning its switch on asks for that
     * single permission with its own code, and the result is handled by the row-code branch of
     * onRequestPermissionsResult.
     */
    class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.ViewHolder> {

        private ArrayList<PermissionItem> items;
        Activity activity;

        public PermissionAdapter(Activity activity, ArrayList<PermissionItem> items) {
            this.activity = activity;
            this.items = items;
        }

        private void onRowClicked(PermissionItem item, View v) {
            PermissionHelper.requestPermission(activity, item.getManifestName(), item.getCode(), true);
        }

        private void onSwitchToggled(PermissionItem item, CompoundButton v, boolean isChecked) {
            // Only switching on sends a request; switching off does nothing. The switch position
            // is not tied to the grant state.
            if (isChecked) {
                PermissionHelper.requestPermission(activity, item.getManifestName(), item.getCode(), true);
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            final PermissionItem item = items.get(i);
            viewHolder.nameLabel.setText(item.getLabel());
            viewHolder.descriptionLabel.setText(item.getPermission());

            viewHolder.rowView.setClickable(true);
            viewHolder.rowView.setOnClickListener(v -> onRowClicked(item, v));

            // The listener is cleared before setChecked(false), so resetting a recycled row does
            // not fire a request for the item it showed before.
            viewHolder.toggle.setOnCheckedChangeListener(null);
            viewHolder.toggle.setChecked(false);
            viewHolder.toggle.setOnCheckedChangeListener((v, isChecked) ->
                    onSwitchToggled(item, v, isChecked)
            );
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_android_permissions, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items != null ? items.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            protected View rowView;
            protected TextView nameLabel;
            protected TextView descriptionLabel;
            protected SwitchCompat toggle;

            public ViewHolder(View view) {
                super(view);
                this.rowView = view;
                nameLabel = view.findViewById(R.id.lbl_name);
                descriptionLabel = view.findViewById(R.id.lbl_description);
                toggle = (SwitchCompat) view.findViewById(R.id.tgl);
            }
        }
    }

    /**
     * Row data for one pending permission. code is the request code sent when only this permission
     * is requested.
     */
    class PermissionItem {

        private String label;
        private String permission;
        private String manifestName;
        private int code;

        public PermissionItem(String label, String permission, String manifestName, int code) {
            this.label = label;
            this.permission = permission;
            this.manifestName = manifestName;
            this.code = code;
        }

        public String getPermission() {
            return permission;
        }

        public String getManifestName() {
            return this.manifestName;
        }

        public String getLabel() {
            return this.label;
        }

        public int getCode() {
            return this.code;
        }
    }
}
