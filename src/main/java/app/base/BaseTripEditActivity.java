/*
 * Base screen for adding a stop or passengers to a trip. onCreate reads the route and client ids
 * from the launching intent, wires the cancel and add buttons, then hands off to the subclass's
 * initViews. The subclass reacts to the add button and calls saveAndSubmit, which builds legs and
 * a task record, stores the legs locally, and then either queues the action offline or posts it
 * through OrderService. The two time helpers estimate arrival times at two minutes of travel per
 * kilometre from the previous stop's departure, or fall back to the current time plus
 * bufferMinutes.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.core.UiUtils;
import app.core.VolleyManager;

import app.config.AppConfig;
import app.database.DatabaseHelper;
import app.database.OfflineActionDb;
import app.database.ReservationDao;
import app.database.VoyageTable;
import app.geo.GeoUtils;
import com.android.volley.VolleyError;

import com.google.android.gms.maps.model.LatLng;
import com.pelterix.common.types.GeoPoint;
import com.pelterix.common.types.LocationFix;
import com.pelterix.common.types.TextPayload;
import com.pelterix.common.types.TicketRecord;
import com.pelterix.common.types.PlaceAddress;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.ui.AddPassengerActivity;
import com.pelterix.hyprapro.ui.AddStopActivity;
import com.pelterix.hyprapro.ui.BaseHyprActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class BaseTripEditActivity
        extends BaseHyprActivity implements View.OnClickListener {

    /**
     * Read from the "ruid" intent extra in onCreate; it is used to load the reservation and to tag
     * every built leg.
     */
    protected String routeUid;
    protected String clientSid;
    final int slotCount = 2;
    /**
     * Loaded lazily by saveAndSubmit when still null.
     */
    protected Voyage trip = null;
    /**
     * Minutes added to the current time whenever usable coordinates are missing.
     */
    protected int bufferMinutes;
    protected int spareMinutes;

    protected abstract void onAddClicked();

    protected abstract int getLayoutResId();

    /**
     * Returns two or three dates. With no usable previous or pick coordinates it returns
     * now+buffer and then 15 minutes later. With a valid pick it first adds the previous departure
     * plus drive time. With no usable drop it appends two more entries. Otherwise it appends the
     * drop time. pick must be non-null once the previous stop has coordinates.
     */
    protected List<Date> computeTimeList(
            Leg previousStop, PlaceAddress pick, PlaceAddress drop) {
        List<Date> resultSet = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        if (previousStop == null
                || previousStop.location == null
                || !previousStop.location.hasCoordinates()) {
            calendar.add(Calendar.MINUTE, bufferMinutes);
            resultSet.add(calendar.getTime());
            calendar.add(Calendar.MINUTE, 15);
            resultSet.add(calendar.getTime());
            return resultSet;
        }

        GeoPoint previousCoords = previousStop.location.coordinates;
        GeoPoint pickCoords = pick.coordinates;

        // A point at latitude and longitude -1 counts the same as having no coordinates.
        if (pickCoords == null ||
                (pickCoords.latitude == -1 && pickCoords.longitude == -1)) {
            calendar.add(Calendar.MINUTE, bufferMinutes);
            resultSet.add(calendar.getTime());
            calendar.add(Calendar.MINUTE, 15);
            resultSet.add(calendar.getTime());
            return resultSet;
        }

        double pickDist = GeoUtils.distanceMeters(
                new LatLng(previousCoords.latitude, previousCoords.longitude),
                new LatLng(pickCoords.latitude, pickCoords.longitude));

        // Estimates from here on start at the previous stop's departure instead of now.
        calendar.setTime(previousStop.getDepartureTime());

        // two minutes of travel per kilometre
        int eta =
                (int) Math.round(((pickDist * 2) / 1000));
        calendar.add(Calendar.MINUTE, eta);
        resultSet.add(calendar.getTime());

        // drop may be null, unlike pick.
        GeoPoint dropCoords = drop != null ? drop.coordinates : null;
        if (dropCoords == null || (dropCoords.latitude == -1 && dropCoords.longitude == -1)) {
            // In this branch the calendar already holds the pick arrival time, so the list ends up
            // as pick arrival, pick+buffer and pick+buffer+15.
            calendar.add(Calendar.MINUTE, bufferMinutes);
            resultSet.add(calendar.getTime());
            calendar.add(Calendar.MINUTE, 15);
            resultSet.add(calendar.getTime());
            return resultSet;
        }

        double dropDist = GeoUtils.distanceMeters(
                new LatLng(pickCoords.latitude, pickCoords.longitude),
                new LatLng(dropCoords.latitude, dropCoords.longitude));
        // Drive minutes from pick to drop, added onto the pick arrival time rather than onto the
        // departure.
        int buffer =
                (int) Math.round(((dropDist * 2) / 1000));
        calendar.add(Calendar.MINUTE, buffer);
        resultSet.add(calendar.getTime());
        return resultSet;
    }

    /**
     * Compute the time range for a single stop item.
     * Returns Date[0] = arrival time, Date[1] = arrival time plus the duration.
     *
     * @param previousStop stop before this item
     * @param itemLocation location of this specific item
     * @param durationMins time at this stop
     */
    protected Date[] computeTimeRange(
            Leg previousStop, PlaceAddress itemLocation, int durationMins) {
        // Unlike computeTimeList, every path fills exactly two entries and the second is always
        // the first plus durationMins.
        Date[] result = new Date[2];
        Calendar calendar = Calendar.getInstance();

        if (previousStop == null
                || previousStop.location == null
                || !previousStop.location.hasCoordinates()) {
            calendar.add(Calendar.MINUTE, bufferMinutes);
            result[0] = calendar.getTime();
            calendar.add(Calendar.MINUTE, durationMins);
            result[1] = calendar.getTime();
            return result;
        }

        GeoPoint prevCoords = previousStop.location.coordinates;
        GeoPoint itemCoords = itemLocation.coordinates;

        // When coordinates are missing, the fallback is measured from the current time, not from
        // the previous departure.
        if (itemCoords == null ||
                (itemCoords.latitude == -1 && itemCoords.longitude == -1)) {
            calendar.add(Calendar.MINUTE, bufferMinutes);
            result[0] = calendar.getTime();
            calendar.add(Calendar.MINUTE, durationMins);
            result[1] = calendar.getTime();
            return result;
        }

        double dist = GeoUtils.distanceMeters(
                new LatLng(prevCoords.latitude, prevCoords.longitude),
                new LatLng(itemCoords.latitude, itemCoords.longitude));

        calendar.setTime(previousStop.getDepartureTime());
        // For example, 3,200 m gives 6 minutes; a 10:00 departure and a duration of 5 yield 10:06
        // and 10:11.
        int eta = (int) Math.round(((dist * 2) / 1000));
        calendar.add(Calendar.MINUTE, eta);
        result[0] = calendar.getTime();
        calendar.add(Calendar.MINUTE, durationMins);
        result[1] = calendar.getTime();
        return result;
    }

    protected abstract void initViews();

    /**
     * Exit used after a successful server save or after the action is queued offline.
     */
    protected void closeScreen() {
        finish();
    }

    /**
     * Returns silently if no reservation exists for routeUid. A missing session logs the user out.
     * Legs come from the concrete subclass type, so any other subclass submits an empty list.
     * Results arrive asynchronously in handleSaveResult or handleSaveError.
     */
    protected void saveAndSubmit(TicketRecord order) {
        if (null == trip) {
            trip = ReservationDao.getReservation(routeUid, this);
        }

        if (null == trip) {
            return;
        }

        Session currUser = LoginPrefs.getInstance(this).getLoginResponse();
        if (null == currUser) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        ArrayList<Leg> tripRecords = new ArrayList<>();
        if (this instanceof AddStopActivity) {
            tripRecords.add(Leg.buildSingleLeg(this.routeUid, order));
        } else if (this instanceof AddPassengerActivity) {
            tripRecords.addAll(Leg.buildLegs(this.routeUid, 99, false, order));
        }

        TaskRecord action = TaskRecord.create(currUser.path, null,
                AppConfig.nullString,
                17, this.routeUid, tripRecords,
                false);
        // A location fix is attached only when one recent enough for the trip's GPS live time
        // exists.
        Location location = UiUtils.recentLocation(action.getCreatedAt(), this.trip.details.seatNumber);
        if (null != location)
            action.location = new LocationFix(location);

        SQLiteDatabase writable = null;
        SQLiteOpenHelper appOpenHelper = null;

        try {
            appOpenHelper = new DatabaseHelper(this);
            writable = appOpenHelper.getWritableDatabase();

            // Legs are written locally before the branch, so they are stored whether the action is
            // queued or sent.
            VoyageTable.insertVoyages(tripRecords, writable);
            // queue the action locally instead of sending it now
            if (trip.details.terminal == 1 && HTService.canRun(trip.isStmMode(), this)) {
                OfflineActionDb.insertAction(action, writable);
                closeScreen();
                // Returning inside try still runs finally, so the database and helper are closed
                // on both paths.
                return;
            }
        } finally {
            if (writable != null)
                writable.close();
            if (appOpenHelper != null)
                appOpenHelper.close();
        }

        // The progress dialog is shown only on the online path; both callbacks dismiss it.
        showProgressMessage(getResources().getString(R.string.processing));

        String companyName = AppSettings.
                getInstance(this).getServiceUrl();

        OrderService.performAction(this,
                currUser.host,
                action,
                null,
                companyName, res -> handleSaveResult(res), err -> handleSaveError(err));
    }

    /**
     * For statuses -450, -400 and 0 a generic error appears. For 2 the server message is shown as
     * a warning. For -20 the user is logged out, and for 1 the screen closes. Any other status
     * just dismisses progress and leaves the screen open.
     */
    private void handleSaveResult(TextPayload res) {
        dismissProgress();
        switch (res.status) {
            // failed
            case -450:
            case -400:
            case 0:
                MessageDisplay.showErrorResource(this, R.string.error_operation_failed);
                break;
            case 2:
                MessageDisplay.showWarningMessage(this, res.message);
                break;
            case -20:
                MyApplication.logoutToLogin(this, "invalid_session");
                break;
            case 1:
                closeScreen();
                break;
            default:
        }
    }

    private void handleSaveError(VolleyError err) {
        try {
            // finally keeps the progress dialog from staying up if building or showing the message
            // throws.
            MessageDisplay.showErrorMessage(this, VolleyManager.errorMessage(err, getApplicationContext()));
        } finally {
            dismissProgress();
        }
    }

    public static void startAddPassenger(Activity activity, final String routeUid, String clientSid) {
        launchWithIds(activity, routeUid, clientSid, AddPassengerActivity.class);
    }

    public static void startAddStop(Activity activity, final String routeUid, String clientSid) {
        launchWithIds(activity, routeUid, clientSid, AddStopActivity.class);
    }

    /**
     * The extra keys "ruid" and "csid" must match the keys onCreate reads back.
     */
    private static void launchWithIds(
            Activity activity, String routeUid, String clientSid, Class<?> clazz) {
        Intent invoker = new Intent(activity, clazz);
        invoker.putExtra("ruid", routeUid);
        invoker.putExtra("csid", clientSid);
        activity.startActivity(invoker);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons registered in onCreate route here.
        int id = view.getId();
        if (id == R.id.btn_add) {
            onAddClicked();
        } else if (id == R.id.btn_cancel) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent args = getIntent();
        if (null == args) {
            this.finish();
        }
        // The subclass layout must contain btn_cancel and btn_add, since both are looked up and
        // given listeners without a null check.
        setContentView(getLayoutResId());
        final Toolbar toolbar = setupToolbar();
        if (null != toolbar) {
            toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
            toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));
        }
        this.routeUid = args.getStringExtra("ruid");
        this.clientSid = args.getStringExtra("csid");

        View view = findViewById(R.id.btn_cancel);
        view.setOnClickListener(this);
        view = findViewById(R.id.btn_add);
        view.setOnClickListener(this);

        // Runs last, so routeUid, clientSid and the button listeners are already set when the
        // subclass builds its views.
        initViews();
    }

    /**
     * The toolbar close icon behaves like the cancel button.
     */
    private void onNavigationClicked(View view) {
        finish();
    }
}
