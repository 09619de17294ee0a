/*
 * Shows the waiting calls of one zone as markers with circles on a Google map, and lets the user
 * tap a marker to request that order. onCreate reads the zone id and calls initMap. When the map
 * is ready, initMap configures it and then calls loadZoneCalls. loadZoneCalls fetches the places
 * through OrderService and passes them to zoomToZones, which redraws the markers and moves the
 * camera. A marker tap runs confirmTakeOrder and then takeOrder, whose status-2 reply reloads the
 * calls. A last-location request centers the camera on the user only while map is set and
 * markersLoaded is still false.
 */
package com.pelterix.hyprapro.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.BaseDrawerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.pelterix.common.types.EmptyResponse;
import com.pelterix.common.types.PlaceListResponse;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;

import ui.dialogs.DialogFactory;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the waiting calls of a zone on a map.
 */
public class WaitingCallsByZoneOnMapActivity extends BaseDrawerActivity {
    /**
     * Read from the "zid" extra in onCreate, -1 when the extra is absent, and sent with every
     * fetchWaitingCallsForZone request.
     */
    private int zoneId;

    androidx.appcompat.app.AlertDialog dialog;
    /**
     * Bound in onCreate; showError and hideErrorLabel dereference it, so they must not run before
     * onCreate sets it.
     */
    TextView errorLabel;
    FusedLocationProviderClient locationClient;
    /**
     * Null until onMapReady. clearMap checks it, but addZoneMarkers and zoomToZones call it
     * directly; in this file they are reached only through loadZoneCalls, which first runs from
     * onMapReady.
     */
    private GoogleMap map = null;
    /**
     * Set by zoomToZones so that a late last-location result no longer moves the camera away from
     * the zones.
     */
    boolean markersLoaded = false;

    /**
     * Asks the user to confirm taking the waiting order.
     *
     * @param orderId the id of the order.
     */
    private void confirmTakeOrder(String orderId) {
        // The Yes button runs takeOrder with the marker's tag. The No button gets a null listener,
        // so it does nothing here beyond what DialogFactory does.
        DialogFactory.createTwoButtonDialogRes(this, R.string.dialog_confirmation, R.string.msg_confirm_take_waiting_order,
                R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        takeOrder(orderId);
                    }
                },
                R.string.no,
                null,
                R.style.DialogAnimationShowFromBottom, 0).show();
    }

    /**
     * Center map to center of all markers if more than one zone to show.
     *
     * @param  zones  places to show on map.
     * @param  distance  the zoom level used when only one zone is shown.
     */
    private void zoomToZones(ArrayList<PlaceListResponse.Place> zones, float distance) {
        // Set before the null and empty checks, so even an empty result stops the location
        // callback from moving the camera.
        markersLoaded = true;

        // Removes earlier markers and circles so a reload after a status-2 reservation reply does
        // not stack duplicates.
        clearMap();

        if (zones == null)
            return;

        addZoneMarkers(zones);

        int count = zones.size();

        if (count == 0)
            return;

        // A bounds built from one point has no extent, so the camera centers on that place at the
        // zoom level the server sent as distance, for example 14.
        if (count == 1) {
            PlaceListResponse.Place place = zones.get(0);

            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(place.latitude, place.longitude), distance);
            map.moveCamera(update);
        } else {
            // For two or more places, a bounds enclosing every marker is built so the camera can
            // fit them all.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Markers.
            for (int i = 0; i < zones.size(); i++) {
                // Extend bounding builder with new point.
                PlaceListResponse.Place place = zones.get(i);

                builder.include(new LatLng(place.latitude, place.longitude));
            }

            LatLngBounds bounds = builder.build();
            // Keeps markers 100 pixels inside each edge of the map view.
            int padding = 100; // gap in pixels.

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            map.moveCamera(cu);
        }
    }

    private void clearMap() {
        if (map != null)
            map.clear();
    }

    /**
     * Add requested orders on map.
     *
     * @param  zones  the orders to add on map.
     */
    private void addZoneMarkers(ArrayList<PlaceListResponse.Place> zones) {
        if (zones == null)
            return;

        for (int i = 0; i < zones.size(); i++) {
            PlaceListResponse.Place place = zones.get(i);

            MarkerOptions mo = new MarkerOptions();

            // The marker sits on the place center with an icon chosen from the place's
            // waiting-call count.
            mo.position(new LatLng(place.latitude, place.longitude));
            mo.icon(getZoneIcon(place.count));
            // Anchor 0.5/0.5 centers the icon on the point, and flat keeps it drawn on the map
            // surface.
            mo.anchor(0.5f, 0.5f);
            mo.flat(true);

            // CircleOptions radius is in meters and is taken from place.order; for example, 500
            // draws a 500 m circle around the place.
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(place.latitude, place.longitude))
                    .radius(place.order)
                    .strokeColor(ContextCompat.getColor(this, R.color.accent))
                    .fillColor(ContextCompat.getColor(this, R.color.map_zone_fill))
                    .strokeWidth(2.0f);

            map.addCircle(circleOptions);

            // The tag is the place name; onMarkerClick reads it back and passes it as the order id
            // to confirmTakeOrder.
            map.addMarker(mo)
                    .setTag(place.name);
        }
    }

    /**
     * Return the required zone waiting calls icon.
     *
     * @param count waiting calls count.
     * @return the corresponding zone waiting calls icon.
     */
    private BitmapDescriptor getZoneIcon(int count) {
        int iconId;

        // Counts 0 and 1 share the first icon, and 2 to 5 each have their own. Any other value,
        // such as 7 or a negative count, falls to default and gets wc_5p.
        switch (count) {
            case 0:
            case 1:
                iconId = R.drawable.wc_1;
                break;

            case 2:
                iconId = R.drawable.wc_2;
                break;

            case 3:
                iconId = R.drawable.wc_3;
                break;

            case 4:
                iconId = R.drawable.wc_4;
                break;

            case 5:
                iconId = R.drawable.wc_5;
                break;

            default:
                iconId = R.drawable.wc_5p;
                break;
        }

        return BitmapDescriptorFactory.fromResource(iconId);
    }

    /**
     * Places the zoom controls below the My Location button.
     */
    private void moveLocationButton() {
        // Locates the built-in map buttons by their view tags. findViewWithTag returns null if a
        // button does not exist, so this must run after the zoom and My Location buttons are
        // enabled.
        View mapView = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getView();
        View locationButton = mapView.findViewWithTag("GoogleMapMyLocationButton");

        // The parent of the zoom-in button is the container holding both zoom buttons; its layout
        // params are cast to RelativeLayout params so rules can be changed.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ((View) mapView.findViewWithTag("GoogleMapZoomInButton").getParent()).getLayoutParams();
        // Below the location button instead of at the top.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        // Passing 0 for ALIGN_PARENT_TOP removes that rule, and BELOW then stacks the zoom
        // controls under the location button.
        rlp.addRule(RelativeLayout.BELOW, locationButton.getId());
    }

    /**
     * Initializes the map.
     */
    private void initMap() {
        // getMapAsync delivers the map in onMapReady; nothing before that callback can use map.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // Enabling the My Location layer needs location permission; without it the map
                // call throws a SecurityException.
                map.setMyLocationEnabled(true);

                UiSettings mapSettings = map.getUiSettings();

                // Map controls and gestures.
                mapSettings.setZoomControlsEnabled(true);
                // With rotation off, the map stays north-up, so the compass is hidden as well.
                mapSettings.setRotateGesturesEnabled(false);
                mapSettings.setCompassEnabled(false);
                mapSettings.setMapToolbarEnabled(false);
                mapSettings.setMyLocationButtonEnabled(true);

                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // String concatenation turns the tag, which addZoneMarkers set to the
                        // place name, into text.
                        String orderId = marker.getTag() + "";
                        boolean processed = false;

                        // Returning true consumes the click, so the map skips its default
                        // centering and info window; an empty tag returns false and keeps that
                        // default.
                        if (!orderId.isEmpty()) {
                            processed = true;

                            hideErrorLabel();
                            confirmTakeOrder(orderId);
                        }

                        return processed;
                    }
                });

                // Runs after both buttons are enabled, and loads the calls only now that map is
                // non-null.
                moveLocationButton();
                loadZoneCalls();
            }
        });
    }

    @Override
    protected void hideErrorLabel() {
        // Acts only while the label is visible, clearing its text and removing it from layout with
        // GONE.
        if (errorLabel.getVisibility() == View.VISIBLE) {
            errorLabel.setText("");
            errorLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_waiting_calls);

        super.setupNavigationDrawer();
        super.refreshStatusInfo();

        Intent intent = getIntent();
        zoneId = intent.getIntExtra("zid", -1);

        errorLabel = (TextView) findViewById(R.id.lbl_error);

        initMap();

        // Register listener.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // getLastLocation may succeed with a null Location when no fix is cached; that case leaves
        // the camera unchanged.
        Task<Location> task = locationClient.getLastLocation();

        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    LatLng center = new LatLng(location.getLatitude(), location.getLongitude());

                    // The map may still be null here, because initMap's callback can arrive later.
                    // Once zones are shown, the user's position, zoomed to 11, is not applied.
                    if (!markersLoaded && map != null) {
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, 11.0f);
                        map.animateCamera(update);
                    }
                }
            }
        });
        // On failure the camera keeps whatever position the map or zoomToZones gave it.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failure is ignored.
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing the dialog on pause keeps a shown dialog from staying attached to the paused
        // screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stale error from a previous visit is hidden each time the screen returns.
        hideErrorLabel();
    }

    @Override
    protected void showErrorResource(int id) {
        String txt = getResources().getString(id);

        showError(txt);
    }

    @Override
    protected void showError(String message) {
        // A null or empty message is ignored, leaving the label as it was.
        if (message != null && !message.isEmpty()) {
            errorLabel.setText(message);
            errorLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the requested order.
     *
     * @param orderId the requested orderId.
     * */
    void takeOrder(String orderId) {
        hideErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));

        LoginPrefs loginPrefs = LoginPrefs.getInstance(this);
        Session loginInfo =  loginPrefs.getLoginResponse();

        // Without a stored session, the user is sent back to login and no request is made.
        if (loginInfo == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        String hostUrl = loginInfo.host;
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

        // The session host and configured service URL select the server; the order id is the
        // tapped marker's tag.
        OrderService.tryGetReservation(this.getApplicationContext(), hostUrl, orderId, serviceUrl, new Response.Listener<EmptyResponse>() {
            @Override
            public void onResponse(EmptyResponse response) {
                dismissProgress();

                Dialog messageDialog;

                // Status 1 shows the server message, and closing it opens the roadmap and finishes
                // this screen. Status 2 shows the message and reloads the zone calls on close.
                // Status -20 logs out, and 0 shows an internal error. Any other status only
                // dismisses the progress.
                switch (response.status) {
                    case 1:
                        messageDialog = DialogFactory.createTwoButtonDialog(WaitingCallsByZoneOnMapActivity.this, null, response.message, R.string.close,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // FLAG_ACTIVITY_CLEAR_TOP makes the roadmap reuse an
                                        // existing instance in the task and removes the activities
                                        // above it.
                                        ActivityNavigator.openRoadmap(WaitingCallsByZoneOnMapActivity.this, false, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        finish();
                                    }
                                }, 0, null,
                                R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert);
                        messageDialog.show();

                        break;

                    case 2:
                        messageDialog = DialogFactory.createTwoButtonDialog(WaitingCallsByZoneOnMapActivity.this, null, response.message, R.string.close,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadZoneCalls();
                                    }
                                }, 0, null,
                                R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert);

                        messageDialog.show();

                        break;

                    case -20:
                        MyApplication.logoutToLogin(WaitingCallsByZoneOnMapActivity.this, "invalid_session");
                        break;

                    case 0:
                        showErrorResource(R.string.msg_err_internal_error);
                        break;
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress is dismissed first so the screen is usable again whatever
                        // the error.
                        dismissProgress();

                        if (error != null)
                            Log.e("DispatchApp", "HTService.sendGetReservation - onErrorResponse : " + error.getMessage());
                        else
                            Log.e("DispatchApp", "HTService.sendGetReservation - onErrorResponse");

                        showErrorResource(R.string.msg_err_internal_error);
                    }
                });
    }

    /**
     * Loads the waiting calls of the zone and shows them on the map.
     */
    void loadZoneCalls() {
        hideErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));

        LoginPrefs loginPrefs = LoginPrefs.getInstance(this);
        Session loginInfo =  loginPrefs.getLoginResponse();

        if (loginInfo == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        String hostUrl = loginInfo.host;
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        // The device language code, such as "en", is sent so the server can localize its messages.
        String lang = Locale.getDefault().getLanguage();

        OrderService.fetchWaitingCallsForZone(this.getApplicationContext(), hostUrl, zoneId, lang, serviceUrl,
                new Response.Listener<PlaceListResponse>() {
                    @Override
                    public void onResponse(PlaceListResponse response) {
                        try {
                            // Status 1 redraws the map, status 0 shows an error and empties the
                            // map, and -20 logs out. Any other status changes nothing but the
                            // progress.
                            switch (response.status) {
                                case 1:
                                    dismissProgress();

                                    zoomToZones(response.places, response.distance);
                                    break;

                                case 0:
                                    // An empty server message falls back to the generic
                                    // operation-failed text.
                                    if (response.message.isEmpty())
                                        showErrorResource(R.string.error_operation_failed);
                                    else
                                        showError(response.message);

                                    // Clearing the map removes the old markers, so calls from the
                                    // previous load can no longer be tapped.
                                    clearMap();
                                    break;

                                case -20:
                                    MyApplication.logoutToLogin(WaitingCallsByZoneOnMapActivity.this, "invalid_session");
                                    break;
                            }
                        } finally {
                            // The finally block hides the progress for every status, including
                            // unlisted ones and exceptions thrown while redrawing the map.
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // A null error shows no message, but the progress is still dismissed
                            // in finally.
                            if (error != null) {
                                showErrorResource(R.string.error_operation_failed);
                            }
                        } finally {
                            dismissProgress();
                        }
                    }
                });
    }
}
