/*
 * Static checks that decide whether a driver action on a leg may be recorded. Each returns a
 * ResultHolder whose Boolean says pass or fail and whose text holds the message to show. Six of
 * the seven public validate*Action methods share one pipeline: checkActionType with a fixed action
 * code, then validateAssignment against the previous leg, then the offline-validation parameters
 * from SettingsStore, then location checks driven by those parameters; validateStandardAction
 * skips the action-code step and adds a due-time check. Checks run in order and the first failure
 * is returned unchanged. validateAttendance and validateNoPendingRecords follow their own paths.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.util.Log;

import app.config.ResourceIds;
import app.database.ReservationDao;
import app.database.ReservationLastActionDao;
import app.database.SettingsStore;
import app.database.VoyageTable;
import com.pelterix.common.types.DatedEntry;
import com.pelterix.common.types.FeatureFlags;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.ResultHolder;
import com.pelterix.common.types.StockItem;
import com.pelterix.common.types.Voyage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActionValidator {

    /**
     * Passes when there are no offline parameters. Otherwise it fails when now is before the
     * voyage start shifted by parameters.priority minutes, and it may return the ASK_DEVIATION
     * code from the last-action check below; every other path passes.
     */
    public static final ResultHolder<Boolean> validateAttendance(Voyage voyage, StockItem stockItem, Context context) {

        FeatureFlags parameters = SettingsStore.getOfflineValidationParameters(context);
        if (parameters == null) {
            return new ResultHolder<>(Boolean.TRUE);
        }

        Resources x = context.getResources();
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        calendar.setTime(voyage.getStartDate());
        // Example: a start of 08:00 with priority -10 gives an earliest time of 07:50, so a call
        // at 07:45 fails with attendanceTooEarly and a call at 07:55 goes on. A positive priority
        // moves the limit after the start.
        calendar.add(Calendar.MINUTE, parameters.priority);
        Date earlyDate = calendar.getTime();

        if (now.before(earlyDate)) {

            return new ResultHolder<>(
                    Boolean.FALSE,
                    x.getString(ResourceIds.attendanceTooEarly));
        }

        // The last-action check runs only when ReservationDao.hasServiceId29Voyage reports false
        // for this reservation.
        if (!ReservationDao.hasServiceId29Voyage(voyage.reservationUid, context)) {

            // departureTime must hold at least eight characters, or substring throws. Its first
            // eight characters, together with the reservation uid, key the last-action lookup.
            String date = voyage.departureTime.substring(0, 8);
            DatedEntry reservationDriver = ReservationLastActionDao.loadLastAction(voyage.reservationUid, date, context);
            if (reservationDriver != null) {
                Date driverActionDate = reservationDriver.getDate();
                calendar.setTime(driverActionDate);
                // The last action's time is pushed forward by batchSize minutes before it is
                // compared with the departure below.
                calendar.add(Calendar.MINUTE, parameters.batchSize);
                driverActionDate = calendar.getTime();

                // The last action's label is the uid whose legs are listed. A null or empty list
                // ends the check with a pass.
                ArrayList<Leg> voyagesByDriverId = VoyageTable.listVoyagesByUid(reservationDriver.getLabel(), context);
                if (voyagesByDriverId != null && voyagesByDriverId.size() > 0) {
                    // A non-blank stockItem description skips the comparison, so the call passes.
                    if (stockItem.description == null || stockItem.description.trim().isEmpty()) {

                        Leg lastVoyage = voyagesByDriverId.get(voyagesByDriverId.size() - 1);
                        // Example: a last action at 09:00 with batchSize 30 gives 09:30. If the
                        // final leg in the list departs at 09:15, the shifted time is later and
                        // the call fails. The message is the literal code ASK_DEVIATION, not a
                        // resource string.
                        if (driverActionDate.after(lastVoyage.getDepartureTime())) {

                            return new ResultHolder<>(
                                    Boolean.FALSE,
                                    "ASK_DEVIATION");
                        }
                    }

                }
            }
        }

        return new ResultHolder<>(Boolean.TRUE);
    }

    /**
     * There is no action-code check here. The assignment check runs first, and its failure is
     * returned even when SettingsStore has no parameters.
     */
    public static ResultHolder<Boolean> validateStandardAction(Leg rowData, Location location, Context context) {

        Resources x = context.getResources();

        ResultHolder<Boolean> validateAssignment = validateAssignment(rowData, context, x);
        if (!validateAssignment.value) {
            return validateAssignment;
        }

        // Null parameters end the checks with a pass, so only the assignment check has applied.
        FeatureFlags offlineValidationParameter = SettingsStore.getOfflineValidationParameters(context);
        if (offlineValidationParameter == null) {
            return new ResultHolder<>(Boolean.TRUE);
        }

        if (offlineValidationParameter.visible) {
            Date targetTime = rowData.getDueTime();
            // The due-time check applies only when visible is set, the leg has a due time, and
            // contact.kind equals E in any case. Both contact and kind must be non-null at this
            // point.
            if (targetTime != null && rowData.contact.kind.equalsIgnoreCase("E")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(targetTime);
                int timeDeviftionSeconds = offlineValidationParameter.timeoutSec;
                // A timeoutSec of zero or less leaves the due time unchanged, so the action is
                // refused whenever the due time is still ahead.
                if (timeDeviftionSeconds > 0)
                    calendar.add(Calendar.SECOND, timeDeviftionSeconds * -1);
                // Example: a due time of 10:00:00 with timeoutSec 300 gives 09:55:00, so the
                // action fails at 09:54 and passes from 09:55 on.
                ResultHolder<Boolean> validateNotFuture = validateNotFuture(calendar.getTime(), new Date(), x);
                if (!validateNotFuture.value) {
                    return validateNotFuture;
                }
            }
        }

        if (offlineValidationParameter.enabled) {
            Calendar calendar = Calendar.getInstance();
            // validSince is now minus pageSize seconds. validateLocation passes fixes older than
            // that without judging them, so with pageSize 60 a fix taken 90 seconds ago never
            // fails.
            calendar.add(Calendar.SECOND, offlineValidationParameter.pageSize * -1);
            // width is passed as the speed limit and zoom as the radius in metres.
            ResultHolder<Boolean> validateLocation = validateLocation(rowData, location, calendar.getTime(), offlineValidationParameter.width, offlineValidationParameter.zoom, x);
            if (!validateLocation.value) {
                return validateLocation;
            }
        }


        return new ResultHolder<>(Boolean.TRUE);
    }

    public static ResultHolder<Boolean> validateSecondaryAction(Leg rowData, Location location, Context context) {

        Resources x = context.getResources();

        // Action code 2 requires status.failed to equal 1 on this leg.
        ResultHolder<Boolean> validateAction = checkActionType(rowData, 2, context, x);
        if (!validateAction.value) {
            return validateAction;
        }

        ResultHolder<Boolean> validateAssignment = validateAssignment(rowData, context, x);
        if (!validateAssignment.value) {
            return validateAssignment;
        }

        FeatureFlags offlineValidationParameter = SettingsStore.getOfflineValidationParameters(context);
        if (offlineValidationParameter == null) {
            return new ResultHolder<>(Boolean.TRUE);
        }

        // The calendar starts at the current time and is moved and read only when enabled is set.
        Calendar calendar = Calendar.getInstance();
        if (offlineValidationParameter.enabled) {
            calendar.add(Calendar.SECOND, offlineValidationParameter.pageSize * -1);
            // quality and height serve as the speed limit and radius, the same pair
            // validateQuaternaryAction uses.
            ResultHolder<Boolean> validateLocation = validateLocation(rowData, location, calendar.getTime(), offlineValidationParameter.quality, offlineValidationParameter.height, x);
            if (!validateLocation.value) {
                return validateLocation;
            }
        }

        return new ResultHolder<>(Boolean.TRUE);
    }

    public static ResultHolder<Boolean> validateTertiaryAction(Leg rowData, Location location, Context context) {

        Resources x = context.getResources();

        // Action code 15 passes only when status.failed is 1.
        ResultHolder<Boolean> validateAction = checkActionType(rowData, 15, context, x);
        if (!validateAction.value) {
            return validateAction;
        }

        ResultHolder<Boolean> validateAssignment = validateAssignment(rowData, context, x);
        if (!validateAssignment.value) {
            return validateAssignment;
        }

        FeatureFlags offlineValidationParameter = SettingsStore.getOfflineValidationParameters(context);
        if (offlineValidationParameter == null) {
            return new ResultHolder<>(Boolean.TRUE);
        }

        Calendar calendar = Calendar.getInstance();
        if (offlineValidationParameter.enabled) {
            calendar.add(Calendar.SECOND, offlineValidationParameter.pageSize * -1);
            // density and copies are the speed limit and radius, a pair shared with
            // validateOvertimeAction.
            ResultHolder<Boolean> validateLocation = validateLocation(rowData, location, calendar.getTime(), offlineValidationParameter.density, offlineValidationParameter.copies, x);
            if (!validateLocation.value) {
                return validateLocation;
            }
        }

        return new ResultHolder<>(Boolean.TRUE);
    }

    public static ResultHolder<Boolean> validateBreakAction(Leg rowData, Location location, Context context) {

        Resources x = context.getResources();

        // Action code 3 follows the same status.failed == 1 rule as code 2.
        ResultHolder<Boolean> validateAction = checkActionType(rowData, 3, context, x);
        if (!validateAction.value) {
            return validateAction;
        }

        ResultHolder<Boolean> validateAssignment = validateAssignment(rowData, context, x);
        if (!validateAssignment.value) {
            return validateAssignment;
        }

        FeatureFlags offlineValidationParameter = SettingsStore.getOfflineValidationParameters(context);
        if (offlineValidationParameter == null) {
            return new ResultHolder<>(Boolean.TRUE);
        }

        Calendar calendar = Calendar.getInstance();
        if (offlineValidationParameter.enabled) {
            calendar.add(Calendar.SECOND, offlineValidationParameter.pageSize * -1);
            // margin and colorMode give the speed limit and radius, as in validatePostAction.
            ResultHolder<Boolean> validateLocation = validateLocation(rowData, location, calendar.getTime(), offlineValidationParameter.margin, offlineValidationParameter.colorMode, x);
            if (!validateLocation.value) {
                return validateLocation;
            }
        }

        return new ResultHolder<>(Boolean.TRUE);
    }

    public static ResultHolder<Boolean> validateOvertimeAction(Leg rowData, Location location, Context context) {

        Resources x = context.getResources();

        // Action code 16 passes only when status.failed is 1.
        ResultHolder<Boolean> validateAction = checkActionType(rowData, 16, context, x);
        if (!validateAction.value) {
            return validateAction;
        }

        ResultHolder<Boolean> validateAssignment = validateAssignment(rowData, context, x);
        if (!validateAssignment.value) {
            return validateAssignment;
        }

        FeatureFlags offlineValidationParameter = SettingsStore.getOfflineValidationParameters(context);
        if (offlineValidationParameter == null) {
            return new ResultHolder<>(Boolean.TRUE);
        }

        Calendar calendar = Calendar.getInstance();
        if (offlineValidationParameter.enabled) {
            calendar.add(Calendar.SECOND, offlineValidationParameter.pageSize * -1);
            ResultHolder<Boolean> validateLocation = validateLocation(rowData, location, calendar.getTime(), offlineValidationParameter.density, offlineValidationParameter.copies, x);
            if (!validateLocation.value) {
                return validateLocation;
            }
        }

        return new ResultHolder<>(Boolean.TRUE);
    }

    public static ResultHolder<Boolean> validatePostAction(Leg rowData, Location location, Context context) {

        Resources x = context.getResources();

        // Action code 5 also passes when the leg's sequence is 28, whatever its failed flag.
        ResultHolder<Boolean> validateAction = checkActionType(rowData, 5, context, x);
        if (!validateAction.value) {
            return validateAction;
        }

        ResultHolder<Boolean> validateAssignment = validateAssignment(rowData, context, x);
        if (!validateAssignment.value) {
            return validateAssignment;
        }

        FeatureFlags offlineValidationParameter = SettingsStore.getOfflineValidationParameters(context);
        if (offlineValidationParameter == null) {
            return new ResultHolder<>(Boolean.TRUE);
        }

        Calendar calendar = Calendar.getInstance();
        if (offlineValidationParameter.enabled) {
            calendar.add(Calendar.SECOND, offlineValidationParameter.pageSize * -1);
            ResultHolder<Boolean> validateLocation = validateLocation(rowData, location, calendar.getTime(), offlineValidationParameter.margin, offlineValidationParameter.colorMode, x);
            if (!validateLocation.value) {
                return validateLocation;
            }
        }

        return new ResultHolder<>(Boolean.TRUE);
    }

    public static ResultHolder<Boolean> validateQuaternaryAction(Leg rowData, Location location, Context context) {

        Resources x = context.getResources();

        // Code 4 shares the code 5 rule: sequence 28 or status.failed 1.
        ResultHolder<Boolean> validateAction = checkActionType(rowData, 4, context, x);
        if (!validateAction.value) {
            return validateAction;
        }

        ResultHolder<Boolean> validateAssignment = validateAssignment(rowData, context, x);
        if (!validateAssignment.value) {
            return validateAssignment;
        }

        FeatureFlags offlineValidationParameter = SettingsStore.getOfflineValidationParameters(context);
        if (offlineValidationParameter == null) {
            return new ResultHolder<>(Boolean.TRUE);
        }

        Calendar calendar = Calendar.getInstance();
        if (offlineValidationParameter.enabled) {
            calendar.add(Calendar.SECOND, offlineValidationParameter.pageSize * -1);
            ResultHolder<Boolean> validateLocation = validateLocation(rowData, location, calendar.getTime(), offlineValidationParameter.quality, offlineValidationParameter.height, x);
            if (!validateLocation.value) {
                return validateLocation;
            }
        }

        return new ResultHolder<>(Boolean.TRUE);
    }

    /**
     * Succeeds only when ReservationDao reports exactly zero active drivers. A count above zero
     * fails with the pendingRecordsExist message; otherwise the message stays empty.
     */
    public static ResultHolder<Boolean> validateNoPendingRecords(Context context) {

        String message = "";
        long driverCount = ReservationDao.getActiveDriverCount(context);
        if (driverCount > 0) {
            message = context.getResources().getString(ResourceIds.pendingRecordsExist);
        }
        return new ResultHolder<>(driverCount == 0, message);
    }

    // Fails with a message when the leg's current status does not allow the given action code
    private static ResultHolder<Boolean> checkActionType(Leg rowData, int action, Context context, Resources x) {

        String text = "";
        boolean result = true;

        // Code 1 and any code without a case pass. Codes 2, 3, 15 and 16 need status.failed equal
        // to 1, and codes 4 and 5 also accept sequence 28.
        switch (action) {

            case 1:

                break;

            case 2:
            case 3:

                if (rowData.status.failed != 1) {
                    text = x.getString(ResourceIds.actionNotAllowed);
                    result = false;
                }

                break;

            case 4:
            case 5:

                // Example: sequence 28 with failed 0 passes, sequence 12 with failed 0 fails, and
                // any sequence with failed 1 passes. With sequence 28 the status is not read at
                // all.
                if (rowData.sequence != 28 && rowData.status.failed != 1) {
                    text = x.getString(ResourceIds.actionNotAllowed);
                    result = false;
                }

                break;

            case 15:
            case 16:

                if (rowData.status.failed != 1) {
                    text = x.getString(ResourceIds.actionNotAllowed);
                    result = false;
                }

                break;

            default:
                break;
        }

        return new ResultHolder<>(result, text);
    }

    /**
     * Fails only when targetDate is strictly after currentDate, so a null target or an equal
     * instant passes. The failure message shows the target formatted by
     * DateUtils.formatIsoMinuteAlt.
     */
    private static ResultHolder<Boolean> validateNotFuture(Date targetDate, Date currentDate, Resources x) {

        if (targetDate != null && targetDate.after(currentDate)) {

            return new ResultHolder<>(
                    Boolean.FALSE,
                    String.format(x.getString(ResourceIds.dateInFuture), DateUtils.formatIsoMinuteAlt(targetDate)));
        }
        return new ResultHolder<>(Boolean.TRUE);
    }

    private static ResultHolder<Boolean> validateLocation(Leg rowData, Location currentLocation, Date validSince, int maxSpeed, int maxRadius, Resources x) {

        String text;

        // With no location fix the location rules cannot apply, so the action passes.
        if (currentLocation == null) {
            return new ResultHolder<>(Boolean.TRUE);
        }
        // A fix taken before validSince counts as stale and passes without the speed or distance
        // checks.
        Date gpsDate = DateUtils.locationToDate(currentLocation);
        if (gpsDate.before(validSince)) {

            return new ResultHolder<>(Boolean.TRUE);
        }

        // A negative maxSpeed disables the speed check, and fixes without speed are skipped.
        // getSpeed is in metres per second, so maxSpeed 5 rejects a fix moving at 6.2 m/s, and
        // maxSpeed 0 rejects any positive speed.
        if (maxSpeed >= 0 && currentLocation.hasSpeed() && currentLocation.getSpeed() > maxSpeed) {
            text = x.getString(ResourceIds.speedTooHigh);

            return new ResultHolder<>(Boolean.FALSE, text);
        }

        // A zero or negative maxRadius disables the distance check, and so does a stop without
        // coordinates. distanceTo returns metres.
        if (maxRadius > 0 && rowData.location.coordinates != null) {
            Location targetLocation = new Location("");
            targetLocation.setLatitude(rowData.location.coordinates.latitude);
            targetLocation.setLongitude(rowData.location.coordinates.longitude);
            // Example: with maxRadius 200, a fix 250 m from the stop fails and one 150 m away
            // passes.
            float distanceFromStationMeters = currentLocation.distanceTo(targetLocation);

            if (distanceFromStationMeters > maxRadius) {

                // The distance and the limit are logged at debug level before the failure is
                // returned.
                Log.d("FleetApp", "ValidateActionArrive returned false : too far .... Distance : " + distanceFromStationMeters + "  , MaxRadius : " + maxRadius);

                text = x.getString(ResourceIds.tooFarFromStop);

                return new ResultHolder<>(Boolean.FALSE, text);
            }
        }
        return new ResultHolder<>(Boolean.TRUE);
    }

    /**
     * Checks the leg preceding this one. With no previous leg, it fails only when the reservation
     * was not started by the driver.
     */
    private static ResultHolder<Boolean> validateAssignment(Leg rowData, Context context, Resources x) {

        // The leg before this one is looked up by this leg's label and arriveText.
        Leg voyageFromDb = VoyageTable.findPreviousVoyage(rowData.label, rowData.arriveText, context);
        if (voyageFromDb == null) {
            // getReservation must return a non-null result with details set (StartedByDriver).
            if (ReservationDao.getReservation(rowData.label, context).details.rowNumber == 0) {

                return new ResultHolder<>(
                        Boolean.FALSE,
                        x.getString(ResourceIds.reservationNotAssigned));
            }
        } else {

            // Sequence 28 requires pending to be exactly 2, and sequence 29 always passes. Any
            // other sequence fails only when pending and done are both 0, so either flag being
            // non-zero is enough.
            switch (voyageFromDb.sequence) {
                case 28:

                    if (voyageFromDb.status.pending != 2) {
                        return new ResultHolder<>(
                                Boolean.FALSE,
                                x.getString(ResourceIds.previousLegNotDone));
                    }

                    break;
                case 29:

                    break;
                default:

                    if (voyageFromDb.status.pending == 0 && voyageFromDb.status.done == 0) {
                        return new ResultHolder<>(
                                Boolean.FALSE,
                                x.getString(ResourceIds.previousLegNotDone));
                    }

                    break;
            }
        }
        return new ResultHolder<>(Boolean.TRUE);
    }
}
