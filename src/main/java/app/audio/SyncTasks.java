/*
 * Stores the results of server sync in the local SQLite database: roadmaps, GPS on/off rows,
 * reservations, availability and commands. Most methods then report the result. Most methods first
 * read the stored login Session; if it is missing, they log the user out and return without
 * writing. Each write opens its own DatabaseHelper and closes the database and the helper in
 * finally blocks, and most writes group their work in one transaction. The methods on the service
 * side then run the command through MainUtils.executeAction, report it through LoginResultHandler,
 * or both, using the session's host and path as the operator and the prefix.
 */
package app.audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.DateUtils;
import app.core.LoginPrefs;
import app.core.SettingsHolder;

import com.pelterix.common.types.AccountInfo;
import com.pelterix.common.types.AddressDetails;
import com.pelterix.common.types.ConfigBundle;
import com.pelterix.common.types.EventDetail;
import com.pelterix.common.types.CommandBatch;
import com.pelterix.common.types.ListBundle;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.SyncBatch;
import com.pelterix.common.types.SyncPayload;
import com.pelterix.common.types.AgentRecord;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.NotificationHelper;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.ui.NotificationsActivity;

import java.util.ArrayList;
import java.util.Calendar;

import app.config.LocationHelper;

import app.database.AvailabilityDao;
import app.database.BeneficiaryDao;
import app.database.DatabaseHelper;
import app.database.DriverConfirm;
import app.database.GpsOnOffDao;
import app.database.LocationDao;
import app.database.MessageCenterItem;
import app.database.ReservationDao;
import app.database.ReservationStore;
import app.database.RoadmapDao;
import app.database.SettingsStore;
import app.database.VoyageStore;
import app.database.VoyageTable;

import app.notification.GpsNotifier;

public class SyncTasks {

    /**
     * Stores the roadmap packages and replaces the GPS on/off rows for the given prefixes in one
     * transaction, so a throw in either DAO call rolls both back. This method does not check the
     * login session.
     */
    public static void saveSelection(final ListBundle result,
                                     final String[] prefixes,
                                     final Activity activity) {
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        final Context context = activity.getApplicationContext();
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();

            db.beginTransaction();

            RoadmapDao.saveRoadmapPackages(result.groups, db);

            GpsOnOffDao.replaceForPrefixes(result.items, prefixes, db);

            db.setTransactionSuccessful();

        } finally {
            // If setTransactionSuccessful was never reached, endTransaction rolls back. When
            // getWritableDatabase throws, db is still null and only the helper is closed.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Replaces the stored roadmap for one reservation uid. The old roadmap is always deleted. The
     * GPS rows for that uid are then deleted when items is null or empty, and replaced by items
     * otherwise. No transaction is opened here.
     */
    public static void saveRoadmap(final String reservationUid,
                                   final ArrayList<AddressDetails> items,
                                   final Activity activity) {
        final Context context = activity.getApplicationContext();

        final Session loginInfo = LoginPrefs.getInstance(context).getLoginResponse();

        // With no login response, the user is logged out and no database work starts.
        if (loginInfo == null) {
            MyApplication.logoutToLogin(activity, "invalid_session");
            return;
        }

        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();

            // The delete runs before the GPS step, so an empty or null items list still clears the
            // old roadmap.
            RoadmapDao.deleteRoadmapByUid(reservationUid, db);
            if (items == null || items.size() == 0) {
                GpsOnOffDao.deleteByPrefix(reservationUid, db);
            } else {
                GpsOnOffDao.replaceAllInDb(items, reservationUid, db);
            }
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }

    }

    /**
     * Saves a whole sync batch and replaces its contacts as GPS on/off rows, all in one
     * transaction. The rows are keyed by the header's dateCode.
     */
    public static void saveRoadmapEntries(final SyncBatch syncData, final Activity activity) {
        final Context context = activity.getApplicationContext();

        final Session loginInfo = LoginPrefs.getInstance(activity).getLoginResponse();
        if (loginInfo == null) {
            MyApplication.logoutToLogin(activity, "invalid_session");
            return;
        }

        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            db.beginTransaction();

            // If saveSyncBatch throws, the transaction is never marked successful and the GPS rows
            // stay untouched.
            RoadmapDao.saveSyncBatch(syncData, db);

            // syncData.header must be non-null, because its dateCode keys the GPS rows.
            String reservationUid = syncData.header.dateCode;
            GpsOnOffDao.replaceAllInDb(syncData.contacts, reservationUid, db);

            db.setTransactionSuccessful();

        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Replaces one reservation and the rows that depend on it. Services are written only when
     * present. Reservations and beneficiary history are written only when services and
     * reservations are both present.
     */
    public static void saveReservation(final SyncPayload data,
                                       final Activity activity) {
        final Context context = activity.getApplicationContext();

        final Session loginInfo = LoginPrefs.getInstance(activity).getLoginResponse();
        if (loginInfo == null) {
            MyApplication.logoutToLogin(activity, "invalid_session");
            return;
        }

        final Voyage session = data.session;

        // The helper and the database are opened outside the try block, so the finally block can
        // end and close them without null checks.
        final DatabaseHelper helper = new DatabaseHelper(context);
        final SQLiteDatabase db = helper.getWritableDatabase();
        // The status is set to 1 before the insert, the same value that saveChange gives to an Add
        // command.
        session._MobileStatus_ = 1;
        db.beginTransaction();
        try {
            // The cascade delete runs before the insert, so a reservation that is sent again
            // replaces its rows instead of adding a second copy.
            ReservationDao.deleteReservationCascade(db, session.reservationUid);
            ReservationDao.insertReservation(session, db);

            if (data.settings != null) {
                ReservationStore.insertReservation(data.settings, db);
            }

            if (data.services != null) {
                VoyageTable.insertVoyages(data.services, db);
                if (data.reservations != null) {
                    VoyageStore.insertVoyages(data.reservations, db);
                    BeneficiaryDao.insertAll(data.history, db);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
            helper.close();
        }

        // The first eight characters of departureTime form the key for the GPS rows; a
        // departureTime shorter than eight characters throws here. This replacement runs after the
        // transaction has committed and the database has closed, so it is not part of that
        // transaction.
        String reservationUid = session.departureTime.substring(0, 8);
        GpsOnOffDao.replaceAll(data.schedules, reservationUid, context);

    }

    /**
     * Stores a reservation sent with a command, and selects by the command name, compared without
     * regard to case. Add and Update store the reservation, record the command, refresh the GPS
     * rows and send a change report. Refresh stores the reservation, runs the command at once and
     * refreshes the GPS rows. Any other name does nothing.
     */
    public static void saveChange(final SyncPayload result, final AgentRecord command,
                                  final HTService service) {
        final Context context = service.getApplicationContext();

        final Session loginInfo = LoginPrefs.getInstance(service).getLoginResponse();
        if (loginInfo == null) {
            MyApplication.logoutFromService(service, "invalid_session");
            return;
        }

        final String operator = loginInfo.host;
        final String prefix = loginInfo.path;
        final String commandType = command.name;
        final Voyage reservation = result.session;

        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        // Add and Update store the reservation with its command and report the change;
        // Refresh only reloads it and runs the command
        final boolean notifyChange;
        if (commandType.equalsIgnoreCase("Add") || commandType.equalsIgnoreCase("Update")) {
            try {
                helper = new DatabaseHelper(context);
                db = helper.getWritableDatabase();

                // Add marks the reservation with status 1 and Update with 2. The command id is
                // stored both on the reservation and in a DriverConfirm row, inside the same
                // transaction.
                reservation._MobileStatus_ = commandType.equalsIgnoreCase("Add") ? 1 : 2;
                reservation._LastCommandUID_ = command.id;
                db.beginTransaction();
                // The inner finally ends the transaction and the outer finally closes the database
                // and the helper, so a throw from any insert still releases both.
                try {
                    ReservationDao.deleteReservationCascade(db, reservation.reservationUid);

                    ReservationDao.insertReservation(reservation, db);

                    if (result.settings != null) {
                        ReservationStore.insertReservation(result.settings, db);
                    }

                    if (result.services != null) {
                        VoyageTable.insertVoyages(result.services, db);
                        if (result.reservations != null) {
                            VoyageStore.insertVoyages(result.reservations, db);
                            BeneficiaryDao.insertAll(result.history, db);
                        }
                    }

                    DriverConfirm driverConfirm = new DriverConfirm(command.id, reservation.reservationUid);
                    driverConfirm.save(db);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }
            notifyChange = true;
        } else if (commandType.equalsIgnoreCase("Refresh")) {
            try {
                helper = new DatabaseHelper(context);
                db = helper.getWritableDatabase();

                db.beginTransaction();
                try {
                    ReservationDao.deleteReservationCascade(db, reservation.reservationUid);

                    ReservationDao.insertReservation(reservation, db);

                    if (result.settings != null) {
                        ReservationStore.insertReservation(result.settings, db);
                    }

                    if (result.services != null) {
                        VoyageTable.insertVoyages(result.services, db);
                        if (result.reservations != null) {
                            VoyageStore.insertVoyages(result.reservations, db);
                            BeneficiaryDao.insertAll(result.history, db);
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }

            // The command runs only after the commit and the close, so a throw during the writes
            // skips it.
            MainUtils.executeAction(command, operator, prefix, service);
            notifyChange = false;
        } else {
            // An unknown command returns before the GPS rows are touched.
            return;
        }

        // Both Add/Update and Refresh reach this point, and the GPS rows are keyed by the first
        // eight characters of departureTime, as in saveReservation.
        String reservationUid = reservation.departureTime.substring(0, 8);
        GpsOnOffDao.replaceAll(result.schedules, reservationUid, context);

        if (!notifyChange) {
            return;
        }

        final Resources resources = service.getResources();
        // The exit message takes the form "<reservation label> : <command name> - <description>",
        // for example "<label> : Update - <description>".
        String exitMessage = String.format("%1$s : %2$s - %3$s",
                resources.getString(R.string.reservation),
                commandType,
                reservation.getDescription());
        String message = String.format(resources.getString(R.string.reservation_change),
                reservation.getDescription());
        // The report carries the reservation uid and the command. The same message and exit
        // message order is used in the roadmap methods below.
        LoginResultHandler.onDispatchResult(operator,
                reservation.reservationUid,
                prefix,
                service,
                command,
                true,
                message,
                exitMessage,
                true);
    }

    /**
     * Handles a command whose input is a reservation uid. Add and Update each cascade-delete that
     * reservation and record a DriverConfirm for the command. Refresh only deletes it. In every
     * case the transaction is closed before the command runs. Names are compared without regard to
     * case, and any other name does nothing.
     */
    public static void applyChange(final String input,
                                   final AgentRecord command,
                                   final HTService service) {
        final Context applicationContext = service.getApplicationContext();

        final Session loginInfo = LoginPrefs.getInstance(service).getLoginResponse();
        if (loginInfo == null) {
            MyApplication.logoutFromService(service, "invalid_session");
            return;
        }

        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        final String operator = loginInfo.host;
        final String prefix = loginInfo.path;

        if (command.name.equalsIgnoreCase("Add")) {
            try {
                helper = new DatabaseHelper(applicationContext);
                db = helper.getWritableDatabase();

                db.beginTransaction();
                try {
                    // The delete and the DriverConfirm share one transaction, so the confirmation
                    // is stored only if the delete succeeds.
                    ReservationDao.deleteReservationCascade(db, input);

                    DriverConfirm driverConfirm = new DriverConfirm(command.id, input);
                    driverConfirm.save(db);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

            } finally {
                if (db != null) {
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }

            MainUtils.executeAction(command, operator, prefix, service);
        } else if (command.name.equalsIgnoreCase("Update")) {
            try {
                helper = new DatabaseHelper(applicationContext);
                db = helper.getWritableDatabase();

                db.beginTransaction();
                try {
                    ReservationDao.deleteReservationCascade(db, input);

                    DriverConfirm driverConfirm = new DriverConfirm(command.id, input);
                    driverConfirm.save(db);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

            } finally {
                if (db != null) {
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }

            MainUtils.executeAction(command, operator, prefix, service);
        } else if (command.name.equalsIgnoreCase("Refresh")) {
            try {
                helper = new DatabaseHelper(applicationContext);
                db = helper.getWritableDatabase();

                db.beginTransaction();
                try {
                    // Refresh removes the reservation without recording a confirmation.
                    ReservationDao.deleteReservationCascade(db, input);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }

            MainUtils.executeAction(command, operator, prefix, service);
        }
    }

    /**
     * Saves the whole payload through its own saveToDatabase, then reports the reservation. The
     * departure time, formatted by DateUtils.toIsoDateTime, fills the text used as both the
     * message and the exit message.
     */
    public static void notifyReservationAdded(final SyncPayload bookingResponse,
                                              final HTService service) {
        final Session session = LoginPrefs.getInstance(service).getLoginResponse();
        if (session == null) {
            MyApplication.logoutFromService(service, "invalid_session");
            return;
        }

        final Context applicationContext = service.getApplicationContext();

        bookingResponse.saveToDatabase(applicationContext);

        final Voyage booking = bookingResponse.session;

        final Resources resources = service.getResources();
        final String message = String.format(resources.getString(R.string.reservation_added),
                DateUtils.toIsoDateTime(booking.departureTime));

        String operator = session.host;
        String prefix = session.path;

        // No command goes with this report, so null is passed in its place.
        LoginResultHandler.onDispatchResult(operator,
                booking.reservationUid,
                prefix,
                service,
                null,
                true,
                message,
                message,
                true);
    }

    /**
     * The value of header.getFormattedDate() fills the placeholder of both messages.
     */
    public static void notifyRoadmapReceived(final SyncBatch roadmapResponse,
                                             final AgentRecord command,
                                             final HTService service) {
        // The session is checked before saveAll, so nothing is stored when the user is logged out.
        final Session loginInfo = LoginPrefs.getInstance(service).getLoginResponse();
        if (loginInfo == null) {
            MyApplication.logoutFromService(service, "invalid_session");
            return;
        }

        String operator = loginInfo.host;
        String prefix = loginInfo.path;

        final Context applicationContext = service.getApplicationContext();

        roadmapResponse.saveAll(applicationContext);

        String reservationUid = roadmapResponse.header.getFormattedDate();

        final Resources resources = service.getResources();
        String exitMessage = String.format(resources.getString(R.string.roadmap_receive), reservationUid);
        String message = String.format(resources.getString(R.string.roadmap_change), reservationUid);
        // The change text goes first and the receive text second.
        LoginResultHandler.onServiceResult(operator,
                prefix,
                service,
                command,
                true,
                message,
                exitMessage,
                true);
    }

    /**
     * Shows a notification that opens NotificationsActivity, reports the command as a plain
     * result, then broadcasts a menu invalidation.
     */
    public static void notifyNewMessage(final AccountInfo input,
                                        final AgentRecord command,
                                        final HTService service) {
        final Session session = LoginPrefs.getInstance(service).getLoginResponse();
        if (session == null) {
            MyApplication.logoutFromService(service, "invalid_session");
            return;
        }

        String operator = session.host;
        String prefix = session.path;

        final Resources resources = service.getResources();
        String message = resources.getString(R.string.new_message_received);
        String title = resources.getString(R.string.message);
        NotificationHelper.getInstance(service).showNotification(title,
                message,
                R.drawable.notification,
                NotificationsActivity.class,
                true);

        LoginResultHandler.onPlainResult(operator, prefix, service, command);
        BroadcastSender.sendInvalidateMenu(service);
    }

    /**
     * Replaces the roadmap items for the key in input with extras, then reports an empty roadmap.
     * Input must hold at least eight characters.
     */
    public static void notifyRoadmapEmpty(final String input,
                                          final ArrayList<AddressDetails> extras,
                                          final AgentRecord command,
                                          final HTService service) {
        final Context applicationContext = service.getApplicationContext();

        final Session session = LoginPrefs.getInstance(service).getLoginResponse();
        if (session == null) {
            MyApplication.logoutFromService(service, "invalid_session");
            return;
        }

        SyncBatch.replaceItems(input, extras, applicationContext);

        final Resources resources = service.getResources();
        // Splits the key into groups of 4, 2 and 2 characters: an input of "ABCDEFGH" becomes
        // "ABCD-EF-GH".
        final String reservationUid = String.format("%1$s-%2$s-%3$s",
                input.substring(0, 4),
                input.substring(4, 6),
                input.substring(6, 8));
        String message = String.format(resources.getString(R.string.roadmap_receive_empty), reservationUid);
        String exitMessage = String.format(resources.getString(R.string.roadmap_change_empty), reservationUid);
        String operator = session.host;
        String prefix = session.path;
        // The local names are swapped compared with notifyRoadmapReceived, but the change text
        // still goes first and the receive text second, as there.
        LoginResultHandler.onServiceResult(operator,
                prefix,
                service,
                command,
                true,
                exitMessage,
                message,
                true);
    }

    /**
     * Deletes the uploaded cached locations, then runs the returned commands that are not already
     * known to the message center.
     */
    public static void syncPendingRequests(final ArrayList<EventDetail> cachedLocations,
                                           final ConfigBundle input,
                                           final HTService service) {
        // This delete runs before the empty check and the session check, so it happens even when
        // there is nothing to dispatch or no login.
        LocationDao.deleteLocations(cachedLocations, service.getApplicationContext());

        final ArrayList<AgentRecord> localCommands = input.entries;
        if (localCommands == null || localCommands.size() == 0) {
            return;
        }

        final Session loginInfo = LoginPrefs.getInstance(service).getLoginResponse();
        if (loginInfo == null) {
            MyApplication.logoutFromService(service, "invalid_session");
            return;
        }

        final String prefix = loginInfo.path;
        final String operator = loginInfo.host;

        // Messages already stored for this prefix whose uids match the returned commands are
        // removed from input by uid.
        ArrayList<MessageCenterItem> messages = MessageCenterItem.getMessagesForUids(prefix, localCommands,
                false, false, service);
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                final MessageCenterItem msg = messages.get(i);

                input.removeByName(msg.uid);
            }
        }

        // input.entries is read again after the removals, so the loop sees only the commands that
        // remain.
        final ArrayList<AgentRecord> remainingCommands = input.entries;
        for (int i = 0; i < remainingCommands.size(); i++) {
            AgentRecord command = remainingCommands.get(i);

            // A command is run only when dispatchCommand returns true for it.
            if (MainUtils.dispatchCommand(operator, prefix, command, service)) {
                MainUtils.executeAction(command, operator, prefix, service);
            }
        }
    }

    /**
     * Sync availability data for today or tomorrow
     *
     * @param result             Availability command result containing data
     * @param dayOffset          0 for today, otherwise tomorrow
     * @param command            Original command
     * @param applicationContext Context to work in; when it is the {@link HTService}, the command
     *                           is reported and GPS may be stopped
     */
    public static void syncAvailability(final CommandBatch result,
                                        final int dayOffset,
                                        final AgentRecord command,
                                        final Context applicationContext) {
        final Session loginInfo = LoginPrefs.getInstance(applicationContext).getLoginResponse();
        if (loginInfo == null) {
            MyApplication.logoutFromContext(applicationContext, "invalid_session");
            return;
        }

        final String operator = loginInfo.host;
        final String prefix = loginInfo.path;

        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try {
            helper = new DatabaseHelper(applicationContext.getApplicationContext());
            db = helper.getWritableDatabase();

            db.beginTransaction();

            // The availability rows, the GPS rows keyed by result.reference and the sync-date
            // setting share one transaction, so they commit together or not at all.
            AvailabilityDao.replaceAvailabilities(result.records, result.reference, db);

            GpsOnOffDao.replaceAllInDb(result.items, result.reference, db);

            // A dayOffset of 0 selects the today key; any other value, such as 1 or -1, selects
            // the tomorrow key.
            String key = dayOffset == 0
                    ? "LastTodayAvailabilitySyncDate"
                    : "LastTomorrowAvailabilitySyncDate";
            // The value stored is the current time formatted by DateUtils.formatCompactDay.
            SettingsStore.putSetting(key, DateUtils.formatCompactDay(Calendar.getInstance().getTime()), db);

            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }

        // The report is sent only when there is a command and the context is the service. A call
        // with an Activity or with a null command updates only the database.
        if (command != null && applicationContext instanceof HTService) {
            final Resources resources = applicationContext.getResources();
            String message = resources.getString(R.string.availability_reload);
            // For example, a dayOffset of 0 appends the today string to the reload text, and any
            // other offset appends the tomorrow string.
            if (dayOffset == 0) {
                message += resources.getString(R.string.today);
            } else {
                message += resources.getString(R.string.tomorrow);
            }
            GpsNotifier.showStatus(applicationContext, command, true, message);

            MainUtils.executeAction(command, operator, prefix, (HTService) applicationContext);
            LocationHelper.playNotificationSound(applicationContext.getApplicationContext());
        }

        // This check does not depend on command. For today's sync in the service, when the
        // settings do not accept calls, GPS is stopped and the GPS alarm is scheduled with 0.
        if (applicationContext instanceof HTService && dayOffset == 0
                && !SettingsHolder.getInstance(applicationContext).getSettings().acceptCalls) {
            final HTService service = (HTService) applicationContext;

            service.stopGps(true, true);
            service.scheduleGpsAlarm(0);
        }

    }
}
