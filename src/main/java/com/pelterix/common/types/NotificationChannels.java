/*
 * Registers two high-importance Android notification channels, one for calls and one for commands,
 * each with its own light color and its own sound resource. Each create method first checks by ID
 * whether the channel already exists, and only builds and registers it when it is missing, so
 * calling either method again does nothing. buildChannel sets the description, lights, vibration
 * and a notification-usage sound. soundUri turns a raw resource ID into an android.resource URI
 * under the app's package. NotificationChannel and these manager calls exist only from API 26.
 */
package com.pelterix.common.types;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import java.util.Locale;

import app.config.NotificationSounds;

public class NotificationChannels {

    public static void createCallsChannel(NotificationManager notificationManager, Context context) {
        String name = "Calls";
        String description = "La liste des appels envoyés a Hypra Pro";
        int color = Color.RED;
        int soundRes = NotificationSounds.callSound;

        // The name also serves as the channel ID. An existing channel is left alone, because
        // Android keeps a channel's sound and importance fixed once it has been created.
        if (notificationManager.getNotificationChannel(name) == null) {
            NotificationChannel newCallsChannel = buildChannel(name, name, description, color, soundRes, context);
            notificationManager.createNotificationChannel(newCallsChannel);
        }
    }

    public static void createCommandsChannel(NotificationManager notificationManager, Context context) {
        String name = "Commands";
        String description = "La liste des commandes envoyés a Hypra Pro";
        int color = Color.BLUE;
        int soundRes = NotificationSounds.commandSound;

        // This check matches the calls channel, but it is keyed on the Commands ID.
        if (notificationManager.getNotificationChannel(name) == null) {
            NotificationChannel newCallsChannel = buildChannel(name, name, description, color, soundRes, context);
            notificationManager.createNotificationChannel(newCallsChannel);
        }
    }

    // Build the channel details but don't create the channel, this is done in a seperate call
    private static NotificationChannel buildChannel(String channelID, String channelName, String channelDesc, int color, int soundRes, Context context) {
        // High importance lets these notifications make a sound and appear as heads-up alerts.
        NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(channelDesc);

        channel.enableLights(true);
        channel.setLightColor(color);

        channel.enableVibration(true);

        Uri path = soundUri(soundRes, context);
        // The usage attribute marks the sound as a notification, so it plays on the notification
        // audio stream.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        channel.setSound(path, attributes);
        return channel;
    }

    private static Uri soundUri(int soundRes, Context context) {
        return Uri.parse(String.format(Locale.ROOT, "%s://%s/%d", ContentResolver.SCHEME_ANDROID_RESOURCE, context.getPackageName(), soundRes));
    }
}
