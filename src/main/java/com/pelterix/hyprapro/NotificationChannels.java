/*
 * Registers the app's two notification channels on API 26 and later and builds ongoing
 * notifications for the first one. It wraps a Context, so channel setup, the cached
 * NotificationManager and the builder's application context all come from that one wrapped
 * context. Every builder is pinned to channel 1, while channel 2 is only registered here.
 */
package com.pelterix.hyprapro;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationChannels extends ContextWrapper {
    private NotificationManager notificationManager;

    public NotificationChannels(Context con) {
        super(con);
        //As all these channels makes sense in
        //Android Oreo and above we created a separate check here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    @TargetApi(26)
    public void createChannels() {
        // create android channel

        NotificationChannel androidChannel = new NotificationChannel("com.pelterix.hyprapro.channel_1",
            "DRIVER APP CHANNEL 1", NotificationManager.IMPORTANCE_DEFAULT);
        // Sets whether notifications posted to this channel appear on the lockscreen or not
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Channel 1 has default importance and private lockscreen visibility, so its content is
        // hidden on a secure lockscreen.
        getNotificationManager().createNotificationChannel(androidChannel);

        // Registering a channel whose id already exists keeps the importance and vibration it was
        // first created with, so constructing this class again does not reset them.
        NotificationChannel androidChannel2 = new NotificationChannel("com.pelterix.hyprapro.channel_2",
            "DRIVER APP CHANNEL 2", NotificationManager.IMPORTANCE_HIGH);

        androidChannel2.enableLights(true);
        androidChannel2.enableVibration(true);
        // Values alternate pause and vibration in milliseconds: wait 100, vibrate 200, wait 300,
        // vibrate 400, and so on.
        androidChannel2.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        androidChannel2.setLightColor(Color.BLUE);
        androidChannel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        getNotificationManager().createNotificationChannel(androidChannel2);
    }

    // Receive notification manager
    public NotificationManager getNotificationManager() {
        // Fetched on first use and cached, so later calls return the same manager.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * On API 26 and later the builder is tied to channel 1; older versions use the channel-less
     * constructor. The ongoing and no-auto-cancel defaults set here are replaced by
     * NotificationHelper from its data.
     */
    public NotificationCompat.Builder createBuilder(String title, String body) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), "com.pelterix.hyprapro.channel_1");
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }
        builder.setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.gps_on)
                .setAutoCancel(false)
                .setOngoing(true);
        return builder;
    }
}
