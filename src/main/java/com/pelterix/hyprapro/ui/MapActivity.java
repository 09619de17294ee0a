/*
 * Shows a Google map in one of three modes, chosen by the intent's "type" extra. Mode 1 draws
 * stored zones and polled position markers, mode 2 draws report lines as circles with markers plus
 * extra point markers, and mode 3 centres on a single leg's location. initView reads the mode,
 * session and refresh interval in onCreate; onResume asks the MapFragment for the map, and
 * onMapReady sets the camera and then calls refreshIfNeeded. With a positive interval, a Handler
 * reposts refreshTask to fetch from OrderService until onPause removes it; otherwise the floating
 * button triggers a one-off fetch. Each successful fetch clears and redraws the map, and
 * zonesDrawn keeps zones from being drawn twice between clears.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.core.AnimationHelper;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.OrderService;
import app.base.BaseDrawerActivity;
import app.config.AppConfig;
import app.database.VoyageTable;
import app.database.ZoneDao;
import app.geo.GeoUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelterix.common.types.GeoPoint;
import com.pelterix.common.types.GeoTrack;
import com.pelterix.common.types.PlaceAddress;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.Dimensions;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.Zone;
import com.pelterix.common.types.ReportResponse;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import com.android.volley.Response;



public class MapActivity extends BaseDrawerActivity {
    /**
     * Created anew by startPolling; stopRefresh only uses it when refreshTask is set, which
     * happens in that same method.
     */
    private Handler handler;
    /**
     * Delay in milliseconds between polls, taken from the session's Dimensions in modes 1 and 2;
     * the initial -1 means no polling, which makes the floating button the manual refresh.
     */
    private int refreshInterval = -1;

    private GoogleMap googleMap = null;
    /** Whether the zones are on the map since it was last cleared, so a resume does not stack them. */
    private boolean zonesDrawn = false;
    /**
     * Display mode from the "type" extra, defaulting to 1: 1 is positions with zones, 2 is report
     * data, 3 is a single focused leg.
     */
    private int mapType;
    /**
     * The session's host value, passed to both OrderService fetches.
     */
    private String uid;
    private Runnable refreshTask = null;
    private FloatingActionButton fab;

    /**
     * Name of the zone to frame in onMapReady, compared with Zone.name; read from the "zoneId"
     * extra only in mode 1 and may become null there.
     */
    private String zoneId = "";
    /**
     * Zones loaded by ZoneDao in mode 1; they stay null in other modes, which makes drawZones do
     * nothing.
     */
    ArrayList<Zone> zones;

    /**
     * Cancels any pending poll but keeps the task reference, so a later startPolling replaces it
     * with a fresh task.
     */
    private void stopRefresh() {
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Leg loaded in mode 3 from the "extra" extra; when set, onMapReady centres on it ahead of any
     * zone or the device location.
     */
    private Leg focusedItem = null;

    /**
     * The title joins the place label and name with a newline, falling back to the raw coordinates
     * when both are empty, e.g. "(48.856600, 2.352200)"; the snippet is the formatted arrival
     * time. The info window is opened at once so the text shows without a tap.
     */
    private void addFocusMarker(Leg it) {
        MarkerOptions options = new MarkerOptions();
        PlaceAddress pl = it.location;
        GeoPoint point = pl.coordinates;
        options.position(new LatLng(point.latitude, point.longitude));
        ArrayList<String> texts = new ArrayList<>();
        if (!TextUtils.isEmpty(pl.label)) texts.add(pl.label);
        if (!TextUtils.isEmpty(pl.name)) texts.add(pl.name);
        if (texts.size() == 0) texts.add(String.format("(%f, %f)", point.latitude, point.longitude));
        options.title(TextUtils.join("\n", texts));
        options.snippet(it.formatArriveTime(true));

        Marker marker = googleMap.addMarker(options);
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    /**
     * Adds one flat, centre-anchored marker per point, with its icon from pointIcon and a random
     * rotation from 0 to 359 degrees. Title and snippet are set only when label or street are
     * non-empty, and a null list adds nothing.
     */
    private void addPointMarkers(ArrayList<GeoTrack.GeoPoint> pts) {
        if (pts == null) return;

        Random random = new Random();
        for (int i = 0; i < pts.size(); i++) {
            GeoTrack.GeoPoint point = pts.get(i);
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(point.latitude, point.longitude));
            if (!TextUtils.isEmpty(point.label)) options.title(point.label);
            if (!TextUtils.isEmpty(point.street)) options.snippet(point.street);
            options.icon(pointIcon(point));
            options.rotation(random.nextInt(360));
            options.anchor(0.5f, 0.5f);
            options.flat(true);

            googleMap.addMarker(options);
        }
    }

    /**
     * For each report line, draws a stroke-less circle and a centred marker at the same spot.
     * Latitude comes from amount and longitude from tax, the circle radius in meters from
     * quantity, and the marker icon from wcIcon(rank). A null list adds nothing.
     */
    private void addZoneShapes(ArrayList<ReportResponse.ReportLine> pts) {
        if (pts == null) return;
        for (int i = 0; i < pts.size(); i++) {
            ReportResponse.ReportLine line = pts.get(i);
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(line.amount, line.tax));
            options.title(line.title);
            options.icon(wcIcon(line.rank));
            options.anchor(0.5f, 0.5f);
            options.flat(true);

            CircleOptions cir = new CircleOptions()
                    .center(new LatLng(line.amount, line.tax))
                    .radius(line.quantity)
                    .strokeColor(androidx.core.content.ContextCompat.getColor(this, R.color.accent))
                    .fillColor(androidx.core.content.ContextCompat.getColor(this, R.color.map_zone_fill))
                    .strokeWidth(0.0f);
            googleMap.addCircle(cir);

            googleMap.addMarker(options);
        }
    }

    /**
     * The flag is set before drawing, so repeated calls from refreshIfNeeded and showPoints are
     * ignored until clearMap resets it.
     */
    private void drawZones() {
        if (googleMap == null || zones == null || zonesDrawn) return;
        zonesDrawn = true;
        for (Zone zone : zones) {
            // zone.radius serves as the fill opacity from 0 to 1 and zone.color as the hex RGB
            // part; for example, color "FF0000" with radius 0.5 gives "#80FF0000".
            int fillColor = Color.parseColor(colorWithAlpha(zone.color, zone.radius));
            // A positive updatedAt selects a circle with that radius in meters; zero or less falls
            // back to the zone's polygon points.
            if (zone.updatedAt > 0) {
                CircleOptions cir = new CircleOptions()
                        .center(new LatLng(zone.centerLat, zone.centerLng))
                        .radius(zone.updatedAt)
                        .fillColor(fillColor)
                        .strokeWidth(0.0f);
                googleMap.addCircle(cir);
            } else {
                PolygonOptions opts = new PolygonOptions();
                opts.add(zone.getPolygonPoints());
                opts.fillColor(fillColor).strokeWidth(0.0f);
                googleMap.addPolygon(opts);
            }
        }
    }

    /**
     * Picks the icon from the point's city code. For "1", "2"/"6" and "3", a rank of 1, 2 or 3
     * swaps in a status variant, and any other rank keeps the base icon. Unknown codes get the
     * berline icon; for example, city "3" with rank 2 gives van_onpickup.
     */
    private BitmapDescriptor pointIcon(GeoTrack.GeoPoint point) {
        int iconId;
        switch (point.city) {
            case "1":
                iconId = R.drawable.adapted;
                switch (point.rank) {
                    case 1:
                        iconId = R.drawable.adapted_hasclient;
                        break;
                    case 2:
                        iconId = R.drawable.adapted_onpickup;
                        break;
                    case 3:
                        iconId = R.drawable.adapted_onbreak;
                        break;

                    default:
                        break;
                }
                break;
            case "2":
            case "6":
                iconId = R.drawable.berline;
                switch (point.rank) {
                    case 1:
                        iconId = R.drawable.berline_hasclient;
                        break;
                    case 2:
                        iconId = R.drawable.berline_onpickup;
                        break;
                    case 3:
                        iconId = R.drawable.berline_onbreak;
                        break;

                    default:
                        break;
                }
                break;
            case "3":
                iconId = R.drawable.van;
                switch (point.rank) {
                    case 1:
                        iconId = R.drawable.van_hasclient;
                        break;
                    case 2:
                        iconId = R.drawable.van_onpickup;
                        break;
                    case 3:
                        iconId = R.drawable.van_onbreak;
                        break;

                    default:
                        break;
                }
                break;
            case "4":
                iconId = R.drawable.limousine;
                break;
            case "5":
                iconId = R.drawable.ambulance;
                break;
            default:
                iconId = R.drawable.berline;
                break;
        }
        return BitmapDescriptorFactory.fromResource(iconId);
    }

    /**
     * Maps ranks 0 and 1 to wc_1 and ranks 2 through 5 to their own icons; every other value,
     * negative or above 5, gets wc_5p.
     */
    private BitmapDescriptor wcIcon(int rank) {
        return BitmapDescriptorFactory.fromResource(
            (rank == 0 || rank == 1) ? R.drawable.wc_1 :
                rank == 2 ? R.drawable.wc_2 :
                rank == 3 ? R.drawable.wc_3 :
                    rank == 4 ? R.drawable.wc_4 :
                        rank == 5 ? R.drawable.wc_5 : R.drawable.wc_5p
        );
    }

    /**
     * Frames the camera by priority: the focused leg at zoom 16.2, else the bounds of the zone
     * named zoneId with 5 px padding, else a 2000 ms animated move to the last known location at
     * zoom 11. If none applies, the camera stays where the map put it. Polling and zone drawing
     * start only after this.
     */
    private void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMyLocationEnabled(true);

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);

        boolean zoomed = false;

        if (focusedItem != null) {
            zoomed = true;
            addFocusMarker(focusedItem);

            GeoPoint coord = focusedItem.location.coordinates;
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coord.latitude, coord.longitude), 16.2f));
        } else if (zoneId != null && zoneId.length() > 0 && zones != null && zones.size() > 0) {
            // Only the first zone whose name matches is used; a circular zone is framed by
            // boundsAround, a polygon by the box enclosing all its points.
            LatLngBounds bounds = null;
            for (int i = 0; i < zones.size(); i++) {
                Zone zone = zones.get(i);
                if (!zone.name.equals(zoneId)) continue;

                if (zone.updatedAt > 0) {
                    bounds = boundsAround(new LatLng(zone.centerLat, zone.centerLng), zone.updatedAt);
                } else {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    LatLng[] pts = zone.getPolygonPoints();
                    for (int pi = 0; pi < pts.length; pi++) {
                        builder.include(pts[pi]);
                    }
                    bounds = builder.build();
                }

                break;
            }

            if (bounds != null) {
                zoomed = true;
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
            }
        }

        if (!zoomed) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // With true, getBestProvider returns only an enabled provider, or null, in which case
            // no location is tried.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            Location loc = provider != null ? locationManager.getLastKnownLocation(provider) : null;
            if (loc != null) {
                LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                CameraPosition cameraPosition = new CameraPosition(latLng, 11.0f, 0.0f, 0.0f);

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
            }
        }

        moveLocationButton();
        refreshIfNeeded();
    }

    /**
     * Finds the built-in zoom and location buttons by their view tags inside the map fragment's
     * view. It then moves the zoom controls' container from the top of its parent to just below
     * the location button.
     */
    private void moveLocationButton() {
        MapFragment frag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        View mapView = frag.getView();

        View locationView = mapView.findViewWithTag("GoogleMapMyLocationButton");
        View zoomControls = mapView.findViewWithTag("GoogleMapZoomInButton");
        final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ((View) zoomControls.getParent()).getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.BELOW, locationView.getId());
    }

    /**
     * Mode 1 draws the zones even without polling, since otherwise they would appear only after a
     * manual fetch. Mode 2 only polls, and mode 3 does neither.
     */
    private void refreshIfNeeded() {
        switch (mapType) {
            case 1:
                drawZones();
                if (refreshInterval <= 0) {
                    return;
                }
                startPolling();
                break;
            case 2:
                if (refreshInterval <= 0) {
                    return;
                }
                startPolling();
                break;
            default:
                break;
        }
    }

    /**
     * Called from onCreate and again from onBreakEnded. With no active session it hides the
     * button, fades to the inactive panel and stops; with no stored login it logs out.
     */
    private void initView() {
        View map = findViewById(R.id.map);
        View inactive = findViewById(R.id.pnl_feature_connect);
        if (!isSessionActive()) {
            fab.setVisibility(View.GONE);
            AnimationHelper.crossFade(map, inactive, AppConfig.getShortAnimTime(this));
            return;
        }

        AnimationHelper.crossFade(inactive, map, AppConfig.getShortAnimTime(this));

        Intent intent = getIntent();
        if (intent != null) {
            mapType = intent.getIntExtra("type", 1);
        } else {
            mapType = 1;
        }

        Session resp = LoginPrefs.getInstance(this).getLoginResponse();
        if (resp == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        uid = resp.host;

        Dimensions dim = resp.geo;
        switch (mapType) {
            case 1:
                if (dim != null) {
                    refreshInterval = dim.positionsRefreshInterval;
                }
                zones = ZoneDao.loadZones(this);
                zoneId = intent.getStringExtra("zoneId");
                break;
            case 2:
                if (dim != null) {
                    refreshInterval = dim.callsRefreshInterval;
                }
                break;
            case 3:
                fab.setVisibility(View.GONE);

                // The extra holds two fields separated by ";", passed as the uid and type to the
                // VoyageTable lookup; for example, "x;y" gives "x" and "y".
                String extra = intent.getStringExtra("extra");
                if (extra != null && !extra.isEmpty()) {
                    String[] parts = extra.split(";");
                    focusedItem = VoyageTable.getByUidAndType(parts[0], parts[1], this);
                }
                // Mode 3 returns before the button setup, so the hidden button gets no click
                // listener.
                return;
            default:
                return;
        }

        // The button is offered only when there is no polling, as a manual refresh. Mode 1 fetches
        // positions with a progress dialog, and mode 2 fetches report data.
        if (refreshInterval <= 0) {
            AnimationHelper.scaleInDefault(fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (mapType) {
                        case 1:
                            loadPoints(true);
                            break;
                        case 2:
                            loadMapData();
                            break;
                        case 3:
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void loadMap() {
        MapFragment frag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously; onMapReady runs once it is ready, on the main thread.
        frag.getMapAsync(map -> this.onMapReady(map));
    }

    /**
     * Posts the task immediately, and each run reposts itself after refreshInterval milliseconds,
     * so fetches repeat until stopRefresh removes the pending post. Mode 1 polls positions without
     * a progress dialog.
     */
    private void startPolling() {
        refreshTask = new Runnable() {
            @Override
            public void run() {
                switch (mapType) {
                    case 1:
                        loadPoints(false);
                        break;
                    case 2:
                        loadMapData();
                        break;
                    case 3:
                    default:
                        return;
                }

                handler.postDelayed(refreshTask, refreshInterval);
            }
        };
        handler = new Handler();
        handler.post(refreshTask);
    }

    /**
     * Returns a square around a circle, with corners at the radius times √2 from the centre toward
     * 225° and 45°, so each side lies one radius from the centre. For 1000 m, the corner distance
     * is about 1414.2 m.
     */
    private LatLngBounds boundsAround(LatLng center, double radiusMeters) {
        double diagonalDistance = radiusMeters * Math.sqrt(2);
        LatLng southWest = GeoUtils.destination(center, diagonalDistance, 225.0);
        LatLng northEast = GeoUtils.destination(center, diagonalDistance, 45.0);
        return new LatLngBounds(southWest, northEast);
    }

    /**
     * Clearing also resets zonesDrawn, so drawZones puts the zones back under the fresh markers on
     * every refresh.
     */
    private void showPoints(ArrayList<GeoTrack.GeoPoint> pts) {
        clearMap();
        drawZones();
        addPointMarkers(pts);
    }

    /**
     * Zones are not drawn in this view; report lines become circles with markers, and otherLines
     * become point markers.
     */
    private void showMapData(ReportResponse rep) {
        clearMap();
        addZoneShapes(rep.reportLines);
        addPointMarkers(rep.otherLines);
    }

    /**
     * Builds an #AARRGGBB string from an alpha fraction: alpha 0.02 rounds to 5, giving hex "5",
     * which is padded to "05"; alpha 1 gives "ff".
     */
    private String colorWithAlpha(String rgb, float alpha) {
        String alphaHex = Long.toHexString(Math.round(alpha * 255));
        if (alphaHex.length() == 1) alphaHex = "0" + alphaHex;
        return "#" + alphaHex + rgb;
    }

    /**
     * Does nothing before the map is ready, and in that case leaves zonesDrawn as it is.
     */
    private void clearMap() {
        if (googleMap != null) {
            googleMap.clear();
            zonesDrawn = false;
        }
    }

    // BaseDrawerActivity

    @Override
    protected int getHiddenMenuItemId() {
        return R.id.nav_map;
    }

    @Override
    protected void onBreakEnded() {
        // Re-runs initView, which checks the session state again and swaps the panel and map.
        initView();
    }

    // Life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        super.setupNavigationDrawer();
        super.refreshStatusInfo();

        // The button must be looked up before initView, which hides it or attaches its listener.
        fab = (FloatingActionButton)findViewById(R.id.fab);
        initView();
    }

    @Override
    public void onPause() {
        // Stops polling while in the background; onResume reloads the map, and its ready callback
        // starts polling again.
        stopRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isSessionActive()) loadMap();
    }

    /**
     * Fetches positions for uid. Status 1 redraws the map, 0 shows the server message or a generic
     * one and clears the map, -20 logs out, and other codes change nothing. Both callbacks end by
     * dismissing the progress dialog and showing the button, even if handling throws.
     */
    void loadPoints(boolean showProgress) {
        clearErrorLabel();
        if (showProgress) {
            showProgressTitled("", getResources().getString(R.string.processing));
        }

        String cn = AppSettings.getInstance(this).getServiceUrl();
        String lang = Locale.getDefault().getLanguage();
        OrderService.fetchPositions(getApplicationContext(), uid, lang, cn, new Response.Listener<GeoTrack>() {
            @Override
            public void onResponse(GeoTrack rep) {
                try {
                    switch (rep.status) {
                        case 1:
                            showPoints(rep.points);
                            break;
                        case 0:
                            if (rep.message.isEmpty()) {
                                Toast.makeText(MapActivity.this, R.string.error_operation_failed, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MapActivity.this, rep.message, Toast.LENGTH_SHORT).show();
                            }
                            clearMap();
                            break;
                        case -20:
                            MyApplication.logoutToLogin(MapActivity.this, "invalid_session");
                            break;
                        default:
                            break;
                    }
                } finally {
                    dismissProgress();
                    fab.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error != null) {
                        showError(getResources().getString(R.string.error_operation_failed));
                    }
                } finally {
                    dismissProgress();
                    fab.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Handles statuses the same way as loadPoints, but for the report fetch, with no progress
     * dialog and no change to the button.
     */
    void loadMapData() {
        clearErrorLabel();
        String cn = AppSettings.getInstance(this).getServiceUrl();
        String lang = Locale.getDefault().getLanguage();
        OrderService.fetchWaitingCalls(getApplicationContext(), uid, lang, cn, new Response.Listener<ReportResponse>() {
            @Override
            public void onResponse(ReportResponse rep) {
                switch (rep.status) {
                    case 1:
                        showMapData(rep);
                        break;
                    case 0:
                        if (rep.message.isEmpty()) {
                            Toast.makeText(MapActivity.this, R.string.error_operation_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MapActivity.this, rep.message, Toast.LENGTH_SHORT).show();
                        }
                        clearMap();
                        break;
                    case -20:
                        MyApplication.logoutToLogin(MapActivity.this, "invalid_session");
                        break;
                    default:
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    showError(getResources().getString(R.string.error_operation_failed));
                }
            }
        });
    }
}
