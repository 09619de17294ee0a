package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.audio.BroadcastSender;
import app.config.LocationHelper;
import app.core.PendingIntentFactory;

import com.pelterix.common.types.AgentRecord;
import com.pelterix.common.types.SearchCriteria;
import com.pelterix.hyprapro.NotificationHelper;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.AvailabilityActivity;
import com.pelterix.hyprapro.ui.ReservationActivity;

/**
 * What the service and the sync tasks tell the driver through the status bar: the GPS state, the
 * roadmap to confirm, a changed reservation or roadmap, and a reloaded availability. It posts through
 * NotificationHelper and its channel_1. msg asks for a ticker, i.e. a heads-up of the change. A
 * change also goes to the open screens that show it, as the matching refresh broadcast.
 */
public final class GpsNotifier {

    private GpsNotifier() {
    }

    /** The ongoing GPS notification (id 101) shows whether positions are being recorded. */
    public static void update(Context context, boolean on, boolean msg) {
        NotificationHelper.getInstance(context).showGpsNotification(on, msg);
    }

    /** Reservations to confirm soon: the roadmap notification, which opens the roadmap. */
    public static void notifyTournee(Context context, String message, boolean msg) {
        NotificationHelper.getInstance(context).showRoadmapNotification(
                context.getResources().getString(R.string.app_name), message, msg);
    }

    /**
     * A reservation was added or changed by the server: the roadmap notification slot, opening that
     * reservation.
     */
    public static void notifyEvent(String reservationUid, Context context, boolean msg, String message, String title) {
        Context con = context.getApplicationContext();
        Intent intent = new Intent(con, ReservationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ruid", reservationUid);
        PendingIntent pendingIntent = PendingIntentFactory.getUpdatableActivity(con, 0, intent);

        SearchCriteria data = new SearchCriteria();
        data.keyword = title;
        data.zip = message;
        data.maxResults = R.drawable.confirm_tournee;
        if (msg) {
            data.lastName = title;
        }
        NotificationHelper.getInstance(con).postNotification(data, pendingIntent, "com.pelterix.hyprapro.Notifications", 104);
        LocationHelper.playNotificationSound(con);
        BroadcastSender.sendReservationRefresh(con, reservationUid);
    }

    /** The roadmap of a day was received or emptied by the server. */
    public static void notifyEventWithoutId(Context context, boolean msg, String message, String title) {
        NotificationHelper.getInstance(context).showRoadmapNotification(title, message, msg);
        BroadcastSender.sendRoadmapRefresh(context);
    }

    /** A command's work is done, e.g. the availability was reloaded: the generic notification. */
    public static void showStatus(Context context, AgentRecord command, boolean msg, String message) {
        NotificationHelper.getInstance(context).showNotification(
                context.getResources().getString(R.string.app_name), message,
                R.drawable.notification, AvailabilityActivity.class, msg);
        BroadcastSender.sendAvailabilityRefresh(context);
    }
}
