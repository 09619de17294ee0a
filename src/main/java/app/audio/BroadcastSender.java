/*
 * Static helpers that each send one app-internal broadcast action, so receivers elsewhere in the
 * app can react to permission requests, menu invalidation, online status changes, pickup breaks,
 * data refreshes and service selection. Every intent is limited by setPackage to this app's own
 * package. Optional string extras are attached only when they are non-empty.
 */
package app.audio;

import android.content.Context;
import android.content.Intent;

import com.pelterix.common.types.ServiceInfo;

import java.util.ArrayList;

public class BroadcastSender {

    public static void sendAskPermission(Context context, String permission) {
        Intent i = new Intent("hp.action.ask_permission");
        // Limiting the intent to the app's own package keeps other apps' receivers from getting
        // it; every sender below repeats this step.
        i.setPackage(context.getPackageName());
        i.putExtra("permission", permission);
        context.sendBroadcast(i);
    }

    public static void sendInvalidateMenu(Context context) {
        Intent i = new Intent("hp.action.invalidate_menu");
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    public static void sendOnlineStatusChanged(Context context, String reason) {
        Intent i = new Intent("hp.action.online_status_my_changed");
        i.setPackage(context.getPackageName());
        // A null or empty reason leaves the extra out entirely, so receivers must treat a missing
        // "reason" key as no reason rather than expect an empty string.
        if (reason != null && !reason.isEmpty()) {
            i.putExtra("reason", reason);
        }
        context.sendBroadcast(i);
    }

    public static void sendPickupBreak(Context context, String action) {
        Intent i = new Intent("hp.action.pickup_break");
        i.setPackage(context.getPackageName());
        i.putExtra("action", action);
        context.sendBroadcast(i);
    }

    public static void sendAvailabilityRefresh(Context context) {
        Intent i = new Intent("hp.action.availability_refresh");
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    public static void sendReservationRefresh(Context context, String ruId) {
        Intent i = new Intent("hp.action.reservation.refresh");
        i.setPackage(context.getPackageName());
        // As with the reason above, a null or empty ruId sends the refresh with no "ruid" extra,
        // which receivers can read as a refresh that is not tied to one reservation.
        if (ruId != null && !ruId.isEmpty()) {
            i.putExtra("ruid", ruId);
        }
        context.sendBroadcast(i);
    }

    public static void sendRoadmapRefresh(Context context) {
        Intent i = new Intent("hp.action.roadmap_refresh");
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    public static void sendSelectService(Context context, ArrayList<ServiceInfo> services, boolean autoEmb, boolean modeC) {
        Intent i = new Intent("hp.action.select_service");
        i.setPackage(context.getPackageName());
        // An ArrayList resolves to the Serializable overload of putExtra, so receivers read the
        // list back with getSerializableExtra under the key "extra".
        i.putExtra("extra", services);
        i.putExtra("trigger_emb", autoEmb);
        i.putExtra("contract", modeC);
        context.sendBroadcast(i);
    }
}
