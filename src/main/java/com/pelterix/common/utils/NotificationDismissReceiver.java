/*
 * A broadcast receiver that cancels the notification whose ID arrives in the notifid extra.
 */
package com.pelterix.common.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDismissReceiver extends BroadcastReceiver {
    public NotificationDismissReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the extra is missing, the ID defaults to 0, so notification 0 is the one cancelled.
        int notificationId = intent.getIntExtra("notifid", 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
