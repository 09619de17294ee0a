/*
 * Static helpers that build an Intent for each app screen and start it, so each screen's extra
 * keys and flags are set in one place. The home screen class is not fixed; ActivityResolver picks
 * it from the given context at run time. Helpers that need startActivityForResult, finish-style
 * transitions or caller-supplied flags take an Activity, while the others accept any Context.
 * Several screens are opened with FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task is
 * brought forward and those above it are finished instead of a new copy being stacked.
 */
package com.pelterix.hyprapro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.audio.ActivityResolver;

import com.pelterix.hyprapro.ui.AddressActivity;
import com.pelterix.hyprapro.ui.BreakActivity;
import com.pelterix.hyprapro.ui.DebarqumentActivity;
import com.pelterix.hyprapro.ui.DriverToDispatchActivity;
import com.pelterix.hyprapro.ui.EmbarqumentActivity;
import com.pelterix.hyprapro.ui.InfoPerceptionReservationActivity;
import com.pelterix.hyprapro.ui.InfoPerceptionVoyageActivity;
import com.pelterix.hyprapro.ui.MapActivity;
import com.pelterix.hyprapro.ui.ReservationActivity;
import com.pelterix.hyprapro.ui.RoadmapActivity;
import com.pelterix.hyprapro.ui.ServiceActivity;
import com.pelterix.hyprapro.ui.WaitingCallsByZoneAsListActivity;
import com.pelterix.hyprapro.ui.WaitingCallsByZoneOnMapActivity;
import com.pelterix.hyprapro.ui.ZoneVehiclesInfoDetailsActivity;

public class ActivityNavigator {

    // ================================
    // Home / Map
    // ================================

    public static void openHome(Context context) {
        // ActivityResolver chooses the home activity class from this context.
        Intent intent = new Intent(context, ActivityResolver.resolveActivity(context));
        context.startActivity(intent);
    }

    public static void openHomeWithFlags(Activity activity, int flags) {
        Intent intent = new Intent(activity, ActivityResolver.resolveActivity(activity));
        // setFlags replaces every flag on the Intent, so the caller's value is the complete set.
        intent.setFlags(flags);
        activity.startActivity(intent);
        // This must follow startActivity so that these animations apply to this transition.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_in);
    }

    /**
     * Opens the map for a given type. countUid is put under the extra key only when it is neither
     * null nor empty, so the map sees a missing extra rather than an empty one.
     */
    public static void openMap(Context context, int type, String countUid) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("type", type);

        if (!TextUtils.isEmpty(countUid)) {
            intent.putExtra("extra", countUid);
        }

        // CLEAR_TOP reuses an existing map in the task and finishes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    // ================================
    // Reservation
    // ================================

    public static void openReservation(Activity activity, String ruid) {
        Intent intent = new Intent(activity, ReservationActivity.class);
        intent.putExtra("ruid", ruid);
        activity.startActivity(intent);
    }

    /**
     * The result comes back to the caller's onActivityResult under requestCode.
     */
    public static void openReservationForResult(Activity activity, String ruid, int requestCode) {
        Intent intent = new Intent(activity, ReservationActivity.class);
        intent.putExtra("ruid", ruid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The skip flag is always sent. trigger_emb carries fromEmb only when skipping and is false
     * otherwise; for example, skip false with fromEmb true sends trigger_emb false.
     */
    public static void openReservationWithFlags(Activity activity, String ruid, boolean skipReservation, boolean fromEmb, int flags) {
        Intent intent = new Intent(activity, ReservationActivity.class);
        intent.putExtra("ruid", ruid);
        intent.putExtra("skip", skipReservation);

        if (skipReservation) {
            intent.putExtra("trigger_emb", fromEmb);
        } else {
            intent.putExtra("trigger_emb", false);
        }

        // The caller's flags replace any default flags rather than being added to them.
        intent.setFlags(flags);
        activity.startActivity(intent);
    }

    // ================================
    // Voyage / Service / Embarquement
    // ================================

    public static void openService(Activity activity, String tuid) {
        // The service, embarkation, break and disembarkation screens all read the trip from the
        // same TripUID key.
        Intent intent = new Intent(activity, ServiceActivity.class);
        intent.putExtra("TripUID", tuid);
        activity.startActivity(intent);
    }

    public static void openEmbarquement(Activity activity, String tuid) {
        Intent intent = new Intent(activity, EmbarqumentActivity.class);
        intent.putExtra("TripUID", tuid);
        activity.startActivity(intent);
    }

    public static void openBreak(Activity activity, String tuid) {
        Intent intent = new Intent(activity, BreakActivity.class);
        intent.putExtra("TripUID", tuid);
        activity.startActivity(intent);
    }

    public static void openDebarquement(Activity activity, String tuid) {
        Intent intent = new Intent(activity, DebarqumentActivity.class);
        intent.putExtra("TripUID", tuid);
        activity.startActivity(intent);
    }

    /**
     * The address screen returns its result under requestCode. The trip, course type, address and
     * time travel as four separate string extras.
     */
    public static void openAddress(Activity activity, String tuid, String typeCourse, String address, String time, int requestCode) {
        Intent intent = new Intent(activity, AddressActivity.class);
        intent.putExtra("TripUID", tuid);
        intent.putExtra("TypeCourse", typeCourse);
        intent.putExtra("Address", address);
        intent.putExtra("Time", time);
        activity.startActivityForResult(intent, requestCode);
    }

    // ================================
    // Zones
    // ================================

    public static void openWaitingCallsMap(Context context, int zid) {
        // The zone ID goes as the int extra zid. Unlike the list view below, no CLEAR_TOP is
        // added, so each call stacks a new map.
        Intent intent = new Intent(context, WaitingCallsByZoneOnMapActivity.class);
        intent.putExtra("zid", zid);
        context.startActivity(intent);
    }

    public static void openWaitingCallsList(Context context) {
        Intent intent = new Intent(context, WaitingCallsByZoneAsListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openZoneVehiclesInfo(Context context, int zoneId, String title) {
        Intent intent = new Intent(context, ZoneVehiclesInfoDetailsActivity.class);
        intent.putExtra("zoneId", zoneId);
        // The title parameter is sent under the description key.
        intent.putExtra("description", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    // ================================
    // Roadmap / Dispatch
    // ================================

    public static void openRoadmap(Activity activity, boolean fromHome, int flags) {
        Intent intent = new Intent(activity, RoadmapActivity.class);
        // setFlags replaces every flag, so the caller's value decides the task behaviour of the
        // roadmap.
        intent.setFlags(flags);

        // The extra is sent only when fromHome is true, so a missing fromHome key stands for
        // false.
        if (fromHome) {
            intent.putExtra("fromHome", true);
        }

        activity.startActivity(intent);
    }

    public static void openDriverToDispatch(Context context) {
        Intent intent = new Intent(context, DriverToDispatchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    // ================================
    // Info perception
    // ================================

    public static void openInfoPerceptionReservation(Context context, String uid) {
        // The uid goes under the same ruid key that the reservation screen uses.
        Intent intent = new Intent(context, InfoPerceptionReservationActivity.class);
        intent.putExtra("ruid", uid);
        context.startActivity(intent);
    }

    /**
     * mode is sent under the key type. Whether the submit button is allowed is up to the caller
     * here, whereas the for-result variant always allows it.
     */
    public static void openInfoPerceptionVoyage(Context context, String voyageId, String reservationId, int mode, boolean submitted, boolean allowSubmitButton) {
        Intent intent = new Intent(context, InfoPerceptionVoyageActivity.class);
        intent.putExtra("voyage", voyageId);
        intent.putExtra("reservation", reservationId);
        intent.putExtra("type", mode);
        intent.putExtra("allowSubmit", allowSubmitButton);
        intent.putExtra("submitted", submitted);
        context.startActivity(intent);
    }

    public static void openInfoPerceptionVoyageForResult(Activity activity, String voyageUid, String reservationUid, int type, boolean submitted, String finishActionID) {
        Intent intent = new Intent(activity, InfoPerceptionVoyageActivity.class);
        intent.putExtra("voyage", voyageUid);
        intent.putExtra("reservation", reservationUid);
        intent.putExtra("type", type);
        intent.putExtra("allowSubmit", true);
        intent.putExtra("submitted", submitted);
        intent.putExtra("source", finishActionID);
        // The request code is fixed at 2, so the caller's onActivityResult must match 2. The
        // source extra carries finishActionID to the screen.
        activity.startActivityForResult(intent, 2);
    }
}
