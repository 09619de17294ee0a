/*
 * Lets the driver change a trip's destination to either a typed address or a destination zone, and
 * sends that choice to the server. onCreate checks the session, reads the trip extras, geocodes
 * the passed address and calls showAddress, which sets up the pickers and the buttons. submit
 * requires exactly one of the two inputs and passes it to sendTripAddress or sendTripZone. Both
 * post through OrderService behind a progress dialog, and on status 1 they save the returned
 * reservation and finish with RESULT_OK. The close button finishes with RESULT_CANCELED.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseDrawerActivity;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.audio.SyncTasks;
import app.database.DestinationZones;

import com.pelterix.common.types.Session;
import com.pelterix.common.types.PointRecord;
import com.pelterix.common.types.SyncPayload;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.views.AddressPickerWithLocality;
import com.pelterix.views.DestinationZonePicker;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.android.volley.Response;

public class AddressActivity extends BaseDrawerActivity implements View.OnClickListener {


    private DestinationZonePicker zonePicker;
    private AddressPickerWithLocality addressPicker;

    /**
     * userId comes from the session's host field; the other four come from the intent extras, with
     * address as the initial text and time shown in the label.
     */
    private String userId;
    private String tripUid;
    private String typeCourse;
    private String address;
    private String time;


    /**
     * Receives the geocoded coordinates, or -1 for both when none were found. The save and close
     * listeners are attached only here, so without intent extras neither button responds.
     */
    private void showAddress(double latitude, double longitude) {

        addressPicker = (AddressPickerWithLocality)findViewById(R.id.addressPicker);
        addressPicker.setLocalityName(AppSettings.getInstance(this).getDriverLocality());
        addressPicker.setLocation(address,latitude,longitude);
        addressPicker.requestFocus();


        zonePicker = (DestinationZonePicker)findViewById(R.id.destinationZone);
        ArrayList<PointRecord> zones = DestinationZones.loadAll(this);
        // When no zones are stored, the zone picker is hidden and only the address input remains.
        if (zones == null || zones.size() == 0) {
            zonePicker.setVisibility(View.GONE);
        }
        else {
            zonePicker.setVisibility(View.VISIBLE);
            zonePicker.setZones(zones);
        }

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        ((ImageView)this.findViewById(R.id.img_arrow)).setImageResource(typeCourse.equalsIgnoreCase("D") ? R.drawable.grey_arrow_left : R.drawable.green_arrow_right);

        TextView lblTime = (TextView)findViewById(R.id.lbl_time);
        lblTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/GlametrixBold.otf"));
        lblTime.setText(time);
    }

    /**
     * overridePendingTransition is called after finish so the slide animation applies to this
     * screen as it closes.
     */
    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Accepts exactly one input. Zone and address both filled gives the select-only-one error, and
     * both empty gives the empty error. Otherwise only the filled picker's validity is checked
     * before the request is sent.
     */
    private void submit() {

        // Concatenation with an empty string turns each picker's text into a String so its length
        // can be tested.
        String zoneText = "" + zonePicker.getZoneText();
        String addressText = "" + addressPicker.getSelectedText();
        int lenZone = zoneText.length();
        int lenAddress = addressText.length();
        
        if (lenZone > 0 && addressText.length() > 0) {
            MessageDisplay.showErrorResource(this, R.string.error_zone_or_address_select_only_one);
            return;
        }
        else if (lenZone == 0 && lenAddress == 0) {
            MessageDisplay.showErrorResource(this, R.string.error_zone_and_address_empty);
            return;
        }

        if (lenZone > 0 && !zonePicker.isValid()) {
            MessageDisplay.showErrorResource(this, R.string.error_dest_zone_invalid);
            return;
        }
        if (lenAddress > 0 && !addressPicker.isValid()) {
            MessageDisplay.showErrorResource(this, R.string.error_address_invalid);
            return;
        }

        // The address text is encoded as UTF-8 and then Base64 with DEFAULT flags, which per the
        // Android Base64 class wraps long output and ends it with a newline. The coordinates come
        // from the picker, not from the geocoding done in onCreate.
        if (lenAddress > 0) {
            double latitude = addressPicker.getLatitude();
            double longitude = addressPicker.getLongitude();
            String b64Address = Base64.encodeToString(addressText.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
            sendTripAddress(b64Address, latitude, longitude);
        }
        else if (lenZone > 0) {
            // The zone is sent as the picker's own text rather than the String copy made above.
            sendTripZone(zonePicker.getZoneText());
        }
        else {
            MessageDisplay.showErrorResource(this, R.string.generic_error);
        }
    }

    /**
     * Clears any earlier error and shows a progress dialog with an empty title. Every path through
     * both listeners below ends by dismissing that dialog.
     */
    private void sendTripAddress(String address, double latitude, double longitude) {
        clearErrorLabel();

        showProgressTitled(
                "",
                this.getResources().getString(R.string.processing));

        AppSettings appSettings = AppSettings.getInstance(this);

        OrderService.setTripAddress(getApplicationContext(),
                userId,
                tripUid,
                address,
                latitude,
                longitude,
                appSettings.getServiceUrl(),
                new Response.Listener<SyncPayload>() {
                    @Override
                    public void onResponse(SyncPayload response) {
                        try {
                            // Status 1 is success, and -20 sends the user back to login. -2 shows
                            // the server's own message. 0, -450, -400 and any other value show the
                            // generic internal-error text, each with its own log line.
                            switch (response.status) {

                                case -2:
                                    Log.e("DriverApp", "AddressActivity.setTripAddress - ServerResponse_BusinessError");
                                    showError(response.message);
                                    break;

                                case 1:
                                    // The payload is saved through SyncTasks before the result is
                                    // set and the screen closes with the slide animation.
                                    SyncTasks.saveReservation(response, AddressActivity.this);
                                    setResult(RESULT_OK);
                                    finish();
                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                    break;

                                case 0:
                                    Log.e("DriverApp", "AddressActivity.setTripAddress - ServerResponseError");
                                    showError(AddressActivity.this.getResources().getString(R.string.msg_err_internal_error));
                                    break;

                                case -450:
                                    Log.e("DriverApp", "AddressActivity.setTripAddress - MobileJSONParseError");
                                    showError(AddressActivity.this.getResources().getString(R.string.msg_err_internal_error));
                                    break;

                                case -400:
                                    Log.e("DriverApp", "AddressActivity.setTripAddress - MobileInternalError");
                                    showError(AddressActivity.this.getResources().getString(R.string.msg_err_internal_error));
                                    break;

                                case -20:
                                    MyApplication.logoutToLogin(AddressActivity.this, "invalid_session");
                                    break;

                                default:
                                    Log.e("DriverApp", "AddressActivity.setTripAddress : Status = " + response.status);
                                    showError(AddressActivity.this.getResources().getString(R.string.msg_err_internal_error));
                                    break;
                            }

                        } finally {
                            // The finally block dismisses the progress dialog whichever case ran,
                            // even if one of them throws.
                            dismissProgress();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A null error skips the message and only dismisses the progress dialog.
                        if (error != null) {
                            try {
                                showError(AddressActivity.this.getResources().getString(R.string.error_operation_failed));
                            } catch (Throwable e) {
                                dismissProgress();
                                throw e;
                            }
                        }
                        dismissProgress();
                    }
                });

    }

    /**
     * Mirrors sendTripAddress but sends the raw zone text through OrderService.setTripZone with no
     * coordinates. Status handling, progress handling and results are the same, and the log lines
     * name setTripZone.
     */
    private void sendTripZone(String zone) {
        clearErrorLabel();

        showProgressTitled(
                "",
                this.getResources().getString(R.string.processing));

        AppSettings appSettings = AppSettings.getInstance(this);

        OrderService.setTripZone(getApplicationContext(),
                userId,
                tripUid,
                zone,
                appSettings.getServiceUrl(),
                new Response.Listener<SyncPayload>() {
                    @Override
                    public void onResponse(SyncPayload response) {
                        try {
                            switch (response.status) {

                                case -2:
                                    Log.e("DriverApp", "AddressActivity.setTripZone - ServerResponse_BusinessError");
                                    showError(response.message);
                                    break;

                                case 1:
                                    SyncTasks.saveReservation(response, AddressActivity.this);
                                    setResult(RESULT_OK);
                                    finish();
                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                    break;

                                case 0:
                                    Log.e("DriverApp", "AddressActivity.setTripZone - ServerResponseError");
                                    showError(AddressActivity.this.getResources().getString(R.string.msg_err_internal_error));
                                    break;

                                case -450:
                                    Log.e("DriverApp", "AddressActivity.setTripZone - MobileJSONParseError");
                                    showError(AddressActivity.this.getResources().getString(R.string.msg_err_internal_error));
                                    break;

                                case -400:
                                    Log.e("DriverApp", "AddressActivity.setTripZone - MobileInternalError");
                                    showError(AddressActivity.this.getResources().getString(R.string.msg_err_internal_error));
                                    break;

                                case -20:
                                    MyApplication.logoutToLogin(AddressActivity.this, "invalid_session");
                                    break;

                                default:
                                    Log.e("DriverApp", "AddressActivity.setTripZone : Status = " + response.status);
                                    showError(AddressActivity.this.getResources().getString(R.string.msg_err_internal_error));
                                    break;
                            }

                        } finally {
                            dismissProgress();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error != null) {
                            try {
                                showError(AddressActivity.this.getResources().getString(R.string.error_operation_failed));
                            } catch (Throwable e) {
                                dismissProgress();
                                throw e;
                            }
                        }
                        dismissProgress();
                    }
                });

    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view are ignored.
        int id = v.getId();
        if (id == R.id.btn_save) {
            submit();
        } else if (id == R.id.btn_close) {
            cancel();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address);
        super.setupNavigationDrawer();

        // Without a stored session the user is sent to login, and the return skips the remaining
        // setup.
        Session loginResp = LoginPrefs.getInstance(this).getLoginResponse();
        if (loginResp == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        this.userId = loginResp.host;

        Bundle b = getIntent().getExtras();

        // Without extras nothing is filled in and showAddress never runs.
        if (b != null) {

            this.tripUid = b.getString("TripUID");
            this.typeCourse = b.getString("TypeCourse");
            this.address = b.getString("Address");
            this.time = b.getString("Time");

            // -1 for both coordinates is the fallback. It is kept when the address is empty, when
            // the geocoder finds no match, or when the geocoder throws.
            double latitude = -1;
            double longitude = -1;
            if (address != null && !address.isEmpty()) {
                Geocoder geocoder = new Geocoder(this);
                try {
                    // At most one match is requested, and only the first entry is used.
                    List<Address> addressList = geocoder.getFromLocationName(address, 1);
                    if (addressList != null && addressList.size() > 0) {
                        latitude = addressList.get(0).getLatitude();
                        longitude = addressList.get(0).getLongitude();
                    }
                } catch (Exception e) {
                    // geocoding failure keeps the default coordinates
                }
            }
            showAddress(latitude, longitude);
        }


    }
}
