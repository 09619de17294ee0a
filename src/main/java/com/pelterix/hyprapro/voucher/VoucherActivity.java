/*
 * Drives a voucher redemption screen: a scanner fragment reads a barcode, the code is checked with
 * the order service, and the returned status decides what happens next. Depending on that status
 * the screen shows an error and restarts scanning, opens a PIN screen, or cross-fades to a pair of
 * address pickers. Once both pickers validate, the stored voucher code, both addresses and the
 * device's last known location are sent to create a reservation. A successful reservation saves
 * the returned entries, enables sync and opens the next screen. The scanner fragment is added on
 * resume and removed on pause, destroy and each scan. The addressPickerShown flag keeps onResume
 * from bringing the scanner back over the address form, including when returning from the PIN
 * screen.
 */
package com.pelterix.hyprapro.voucher;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.base.BaseDrawerActivity;
import app.config.AppConfig;
import app.config.LocationHelper;
import app.core.AnimationHelper;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LocationState;
import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.core.VolleyManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.pelterix.common.types.EntrySaver;
import com.pelterix.common.types.InvoiceRecord;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.SyncGate;
import com.pelterix.hyprapro.views.AddressPicker;

import scanner.BarcodeReceiver;
import scanner.ScannerConfig;
import scanner.VoucherFragment;
import scanner.VoucherListener;

public class VoucherActivity extends BaseDrawerActivity implements View.OnClickListener, VoucherListener {

    /**
     * Current scanner fragment, or null while none is added; removeVoucherFragment sets it back to
     * null and showVoucherFragmentIfResumed relies on that null to avoid adding a second one.
     */
    VoucherFragment voucherFragment;
    /**
     * Scanner settings built once in onCreate and handed to every new fragment, so a camera switch
     * made through img_switch carries over when the fragment is recreated.
     */
    ScannerConfig scannerConfig;
    BarcodeReceiver barcodeReceiver;
    /**
     * Last scanned code, kept here because createVoucher runs later, after the address form is
     * filled in, and reads the code from this field.
     */
    String voucherCode;
    /**
     * Set when the address form appears and never cleared in this class, so every later resume
     * leaves the scanner hidden.
     */
    boolean addressPickerShown;
    /**
     * Request code that onActivityResult matches to recognise the PIN screen's result.
     */
    int pinRequestCode = 1201;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        setupNavigationDrawer();

        // The config is filled in before onResume builds the first fragment from it.
        scannerConfig = new ScannerConfig();
        scannerConfig.setBeepEnabled(true);
        scannerConfig.setVibrateEnabled(true);
        scannerConfig.setCameraDefaults();
        scannerConfig.setAutoFocus(false);
        scannerConfig.setTorch(false);
        scannerConfig.apply();

        barcodeReceiver = new BarcodeReceiver();
        barcodeReceiver.register(this);

        findViewById(R.id.btn_close).setOnClickListener(this);

        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.img_switch).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Usually returns early, because onPause has already removed the fragment and set the
        // field to null.
        removeVoucherFragment();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment is torn down on every pause and rebuilt in onResume, so no scanner fragment
        // stays attached while the screen is paused.
        removeVoucherFragment();

        // Paired with the registration in onResume, so barcode broadcasts reach this receiver only
        // while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(barcodeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(barcodeReceiver, new IntentFilter("com.synerder.barcorereader.action"));
        // Skips the scanner once the address form is up; otherwise, for example after the PIN
        // screen is cancelled, scanning starts again.
        if (!addressPickerShown) {
            showVoucherFragment();
        }
    }

    /**
     * Replaces the scanner area with the address form by cross-fading frm1 into frm2, shows the
     * server message, wires the create button and pre-fills the origin picker.
     */
    private void showAddressPicker(String message) {
        addressPickerShown = true;

        AnimationHelper.crossFade(findViewById(R.id.frm1), findViewById(R.id.frm2), AppConfig.getShortAnimTime(VoucherActivity.this));

        final AddressPicker pkrFrom = (AddressPicker) findViewById(R.id.pkr_from);
        final AddressPicker pkrTo = (AddressPicker) findViewById(R.id.pkr_to);
        TextView lblMessage = (TextView) findViewById(R.id.lbl_message);
        lblMessage.setText(message);
        // The pickers are captured as finals, so the click handler reads their current values at
        // tap time rather than when the form is shown.
        findViewById(R.id.btn_create).setOnClickListener(view -> submitAddresses(pkrFrom, pkrTo, view));

        // Only the origin is pre-filled from the location; the destination is left for the user to
        // choose.
        setDefaultLocation(pkrFrom);
    }

    private void startPinActivity(String voucher) {
        Intent intent = new Intent(VoucherActivity.this, VoucherPinActivity.class);
        intent.putExtra("voucher", voucher);
        // The result comes back to onActivityResult under pinRequestCode.
        startActivityForResult(intent, pinRequestCode);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Always builds a new fragment from the shared config and adds it to frame1. The previous
     * fragment must already be removed, as onReset does, or two fragments end up in the same
     * frame.
     */
    private void showVoucherFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        voucherFragment = VoucherFragment.newInstance(scannerConfig);
        voucherFragment.setListener(this);
        ft.add(R.id.frame1, voucherFragment);
        ft.commit();
    }

    private void showVoucherFragmentIfResumed() {
        // Network callbacks can arrive after onPause. The RESUMED check keeps a fragment from
        // being added while the screen is paused, since onResume adds one anyway, and the null
        // check avoids adding a duplicate.
        if (voucherFragment == null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            showVoucherFragment();
        }
    }

    /**
     * Detaching and then attaching in one transaction recreates the fragment's view, so the
     * updated config, such as the switched camera, takes effect.
     */
    private void refreshVoucherFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.detach(voucherFragment);
        ft.attach(voucherFragment);
        ft.commit();
    }

    /**
     * Clears the listener before removal, so the outgoing fragment no longer calls back into this
     * activity.
     */
    private void removeVoucherFragment() {
        if (voucherFragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        voucherFragment.setListener(null);
        ft.remove(voucherFragment);
        ft.commit();
        voucherFragment = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.btn_close:
                finish();
                break;

            case R.id.img_switch:
                // The toggle goes into the shared config first, so it is kept even when no
                // fragment is showing and is used by the next one created.
                scannerConfig.toggleCamera();
                if (voucherFragment != null) {
                    voucherFragment.updateConfig(scannerConfig);
                    refreshVoucherFragment();
                }
                break;
        }
    }

    @Override
    public void onReset() {
        // Recreates the scanner from scratch with the current config, camera choice included.
        removeVoucherFragment();
        showVoucherFragment();
    }

    @Override
    public void onClose() {
        finish();
    }



    @Override
    public void onBarcodeNotSupported() {
        MessageDisplay.showErrorResources(this, R.string.error, R.string.error_barcode_not_op);
    }

    @Override
    public void onBarcodeScanned(String barcode) {
        // The scanner is removed before the network check, so no further codes are read. The
        // failure branches of validateVoucher bring it back through showVoucherFragmentIfResumed.
        removeVoucherFragment();
        voucherCode = barcode;
        validateVoucher(voucherCode);
    }

    private void submitAddresses(AddressPicker pkrFrom, AddressPicker pkrTo, View v) {

        // Stops without a message of its own if either picker fails its validation; otherwise both
        // labels and coordinates are forwarded.
        if ((!pkrFrom.validate()) || (!pkrTo.validate())) {
            return;
        }

        submitVoucher(pkrFrom.getAddress(), pkrFrom.getLatLng(),
                pkrTo.getAddress(), pkrTo.getLatLng());
    }

    /**
     * Prefers the location held in LocationState and falls back to the best last known fix. When
     * both are null the picker stays empty, but the address panel is still made visible.
     */
    private void setDefaultLocation(AddressPicker pkrLocation) {
        Location loc = LocationState.lastLocation;
        if (loc == null) {
            loc = LocationHelper.getBestLastKnownLocation(this);
        }
        if (loc != null) {
            pkrLocation.setAddress(LocationHelper.getLocality(this, loc), new LatLng(loc.getLatitude(), loc.getLongitude()));
        }
        findViewById(R.id.pnl_addresses).setVisibility(View.VISIBLE);
    }

    /**
     * Shows progress and asks the order service about the code. Each listener path ends in
     * dismissProgress through its finally block.
     */
    private void validateVoucher(final String voucher) {
        showProgressResource(R.string.processing);
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(VoucherActivity.this, "invalid_session");
            return;
        }

        String host = session.host;
        String deviceId = AppSettings.getInstance(this).getServiceUrl();

        OrderService.checkVoucher(getApplicationContext(), host, voucher, deviceId, new Response.Listener<InvoiceRecord>() {
            @Override
            public void onResponse(InvoiceRecord response) {
                try {
                    int status = response.status;

                    // Statuses -7, -6 and -5 show an invalid-voucher error and restart scanning,
                    // and 3 does the same with a warning. Status 1 shows the message and the
                    // address form, 2 asks for a PIN, 0 shows an error with fallback text, and -20
                    // logs out. Any other status only dismisses progress.
                    switch (status) {
                        case -7:
                            String title = getResources().getString(R.string.dlg_title_voucher_invalid);
                            MessageDisplay.showErrorTitled(VoucherActivity.this, title, response.message);
                            showVoucherFragmentIfResumed();
                            break;
                        case -6:
                            title = getResources().getString(R.string.dlg_title_voucher_invalid);
                            MessageDisplay.showErrorTitled(VoucherActivity.this, title, response.message);
                            showVoucherFragmentIfResumed();
                            break;
                        case -5:
                            title = getResources().getString(R.string.dlg_title_voucher_invalid);
                            MessageDisplay.showErrorTitled(VoucherActivity.this, title, response.message);
                            showVoucherFragmentIfResumed();
                            break;
                        case 1:
                            MessageDisplay.showInfoTitled(VoucherActivity.this, null, response.message);
                            // The same server message is shown as an info popup and as the label
                            // above the address form.
                            showAddressPicker(response.message);
                            break;
                        case 2:
                            // the voucher needs a PIN before the trip can be entered
                            startPinActivity(voucher);
                            break;
                        case 3:
                            title = getResources().getString(R.string.dlg_title_voucher_invalid);
                            MessageDisplay.showWarningTitled(VoucherActivity.this, title, response.message);
                            showVoucherFragmentIfResumed();
                            break;
                        case 0:
                            // Falls back to the generic failure text when the server message is
                            // null or empty; for example, a message of "" shows
                            // error_operation_failed.
                            String message = response.message != null && !response.message.isEmpty() ? response.message :
                                    getResources().getString(R.string.error_operation_failed);
                            title = getResources().getString(R.string.error);
                            MessageDisplay.showErrorTitled(VoucherActivity.this, title, message);
                            showVoucherFragmentIfResumed();
                            break;
                        case -20:
                            MyApplication.logoutToLogin(VoucherActivity.this, "invalid_session");
                            break;
                        default:
                            break;
                    }
                } finally {
                    dismissProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResult) {
                try {
                    // Transport errors are mapped to a string resource, and scanning restarts so
                    // the user can try another code.
                    int stringId = VolleyManager.errorStringId(errorResult);
                    MessageDisplay.showErrorResources(VoucherActivity.this, R.string.error, stringId);
                    showVoucherFragmentIfResumed();
                } finally {
                    dismissProgress();
                }
            }
        });
    }

    /**
     * Sends the voucher, both addresses and the device location to create a reservation. loc can
     * be null when submitVoucher found no fix at all.
     */
    private void createVoucher(String voucher
            , String fromLabel, LatLng fromLatLng
            , String toLabel, LatLng toLatLng
            , Location loc) {

        showProgressResource(R.string.processing);
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(VoucherActivity.this, "invalid_session");
            return;
        }

        String host = session.host;
        String deviceId = AppSettings.getInstance(this).getServiceUrl();

        OrderService.createReservationVoucher(getApplicationContext(), host, voucher
                , fromLabel, fromLatLng, toLabel, toLatLng, loc
                , deviceId, new Response.Listener<EntrySaver>() {
            @Override
            public void onResponse(EntrySaver response) {
                try {

                    String message, title;
                    // Each negative voucher status and 0 only show an error. Unlike in
                    // validateVoucher, none of them restarts the scanner, so the address form
                    // stays up for another try with the same code.
                    switch (response.status) {
                        case -8:
                            title = getString(R.string.dlg_title_voucher_invalid);
                            message = response.message;
                            MessageDisplay.showErrorTitled(VoucherActivity.this, title, message);
                            break;
                        case -6:
                            title = getString(R.string.dlg_title_voucher_invalid);
                            message = response.message;
                            MessageDisplay.showErrorTitled(VoucherActivity.this, title, message);
                            break;
                        case -5:
                            title = getString(R.string.dlg_title_voucher_invalid);
                            message = response.message;
                            MessageDisplay.showErrorTitled(VoucherActivity.this, title, message);
                            break;
                        case 0:
                            message = response.message != null && !response.message.isEmpty() ? response.message :
                                    getResources().getString(R.string.error_operation_failed);
                            title = getString(R.string.error);
                            MessageDisplay.showErrorTitled(VoucherActivity.this, title, message);
                            break;
                        case -7:
                            title = getResources().getString(R.string.dlg_title_voucher_invalid);
                            message = response.message;
                            MessageDisplay.showErrorTitled(VoucherActivity.this, title, message);
                            break;
                        case -4:
                            title = getResources().getString(R.string.dlg_title_voucher_invalid);
                            message = response.message;
                            MessageDisplay.showErrorTitled(VoucherActivity.this, title, message);
                            break;
                        case 1:
                            // Entries are saved before sync is enabled and the next screen opens.
                            // The first leg's id is read here, so a success response must
                            // carry at least one leg.
                            response.saveEntries(VoucherActivity.this);
                            SyncGate.enable();
                            ActivityNavigator.openEmbarquement(VoucherActivity.this, response.legs.get(0).id);
                            break;
                        case -20:
                            MyApplication.logoutToLogin(VoucherActivity.this, "invalid_session");
                            break;
                        default:
                            break;
                    }
                } finally {
                    dismissProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResult) {
                try {
                    // As with the status errors above, the scanner is not restarted and the
                    // address form stays visible.
                    int stringId = VolleyManager.errorStringId(errorResult);
                    MessageDisplay.showErrorResources(VoucherActivity.this, R.string.error, stringId);
                } finally {
                    dismissProgress();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled PIN screen leaves addressPickerShown false, so
        // the onResume that follows restarts the scanner.
        if (requestCode == pinRequestCode) {
            if(resultCode == Activity.RESULT_OK){
                String title = getResources().getString(R.string.check_pin_success);
                String msg = data.getStringExtra("msg");
                MessageDisplay.showSuccessTitled(VoucherActivity.this, title, msg);
                // The PIN screen's success message becomes the label above the address form.
                showAddressPicker(msg);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the same location lookup as setDefaultLocation, but a null location is passed on here
     * instead of being skipped. The voucher sent is the one from the last scan, held in
     * voucherCode.
     */
    public void submitVoucher(String fromLabel, LatLng fromLatLng
            , String toLabel, LatLng toLatLng) {

        Location loc = LocationState.lastLocation;
        if (loc == null) {
            loc = LocationHelper.getBestLastKnownLocation(this);
        }

        createVoucher(voucherCode, fromLabel, fromLatLng, toLabel, toLatLng, loc);
    }

    @Override
    protected int getHiddenMenuItemId() {
        return R.id.nav_voucher;
    }
}
