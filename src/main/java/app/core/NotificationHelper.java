/*
 * Builds and posts three kinds of notification (call, command, speech) with NotificationCompat.
 * Each carries a tap intent and a full-screen intent to the given activity, with the options
 * copied in as extras. Command and speech notifications get a random id, returned to the caller,
 * and a close button that sends that id to NotificationDismissReceiver. Call notifications always
 * use id 45, so a new call replaces the previous one. On Android O and later a channel is created
 * and auto-close uses setTimeoutAfter; older versions set a sound URI and post a delayed cancel on
 * a Handler.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import app.config.DrawableIds;
import app.config.NotificationSounds;
import app.config.ResourceIds;

import com.pelterix.common.types.NotificationChannels;
import com.pelterix.common.types.ReceiptInfo;
import com.pelterix.common.utils.NotificationDismissReceiver;
import com.pelterix.hyprapro.R;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class NotificationHelper {
    /**
     * These fields hold NotificationSounds values, whatever their names. Below Android O they are
     * turned into a resource URI and passed to setSound().
     */
    private static final int commandIcon = NotificationSounds.commandSound;
    private static final int callIcon = NotificationSounds.callSound;
    private static final int defaultIcon = NotificationSounds.defaultSound;

    public static void showCallNotification(final ReceiptInfo data, final String title, final String payload, final Context con, final Class<?> destinationActivity, final long closeSeconds)
    {
        final Hashtable<String, Serializable> options = new Hashtable<>();
        // The ReceiptInfo goes in as a Serializable extra under "CallInfo", so the destination
        // activity reads it back with that key.
        options.put("CallInfo", data);
        // The channel id is read only on Android O and later; the priority of 1 (PRIORITY_HIGH)
        // takes effect only below O, where there are no channels.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(con, "Calls")
                .setSmallIcon(DrawableIds.icCall)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(payload)
                .setAutoCancel(true)
                .setPriority(1)
                .setContentIntent(NotificationHelper.createNotificationIntent(con, destinationActivity, options))
                .setCategory("call");

        final NotificationManager notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        // Passing true marks the full-screen intent as high priority; it carries the same options
        // as the content intent.
        builder.setFullScreenIntent(NotificationHelper.createFullScreenIntent(con, destinationActivity, options), true);

        // From Android O the timeout goes through setTimeoutAfter() in milliseconds, and the channel is created
        // before notify. Older versions post a delayed cancel instead. A closeSeconds of 30 gives
        // 30000 ms, and 0 or less sets no timeout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannels.createCallsChannel(notificationManager, con);
            if (closeSeconds > 0){
                builder.setTimeoutAfter(TimeUnit.SECONDS.toMillis(closeSeconds));
            }
        }
        else
        {
            builder.setSound(iconUri(callIcon, con));
            if (closeSeconds > 0)
            {
                final Handler sh = new Handler();
                // A no-argument Handler binds to the calling thread's Looper, so this path must
                // run on a thread that has one, such as the main thread; the posted cancel targets
                // id 45 like notify below.
                sh.postDelayed(() -> NotificationHelper.cancelCallNotification(notificationManager), TimeUnit.SECONDS.toMillis(closeSeconds));
            }
        }
        final Notification notification = builder.build();
        // Ids from nextNotificationId run from 50 to 10048, so this fixed id 45 never collides
        // with a command or speech notification.
        notificationManager.notify(45, notification);
    }

    public static int showCommandNotification(final Hashtable<String, Serializable> options, final String payload, final Context con, final Class<?> destinationActivity)
    {
        // The id is drawn first because the close action, the delayed cancel and notify all need
        // the same value.
        final int id = NotificationHelper.nextNotificationId();
        final String title = con.getResources().getString(ResourceIds.commandTitle);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(con, "Commands")
                .setSmallIcon(DrawableIds.icCommand)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(payload)
                .setAutoCancel(true)
                .setPriority(1)
                .setContentIntent(NotificationHelper.createNotificationIntent(con, destinationActivity, options))
                .setCategory("msg");

        final NotificationManager notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setFullScreenIntent(NotificationHelper.createFullScreenIntent(con, destinationActivity, options), true);
        // Icon 0 gives the close action no icon; its PendingIntent is tied to this notification's
        // id.
        builder.addAction(0, con.getString(R.string.close), NotificationHelper.createDismissIntent(con, id));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannels.createCommandsChannel(notificationManager, con);
            // Command notifications always close after two minutes (120000 ms); unlike the other
            // two kinds, there is no parameter to change or disable it.
            builder.setTimeoutAfter(TimeUnit.MINUTES.toMillis(2));
        }
        else
        {
            builder.setSound(iconUri(commandIcon, con));
            final Handler sh = new Handler();
            sh.postDelayed(() -> NotificationHelper.cancelCommandNotification(notificationManager, id), TimeUnit.MINUTES.toMillis(2));
        }
        final Notification notification = builder.build();
        notificationManager.notify(id, notification);
        return id;
    }

    public static int showSpeechNotification(final boolean confirm, final String title, final String payload, final Context con, final Class<?> destinationActivity, final long closeSeconds)
    {
        final int id = NotificationHelper.nextNotificationId();
        final Hashtable<String, Serializable> options = new Hashtable<>();
        // The boolean is autoboxed to a Boolean and arrives as the "speech" extra on both intents.
        options.put("speech", confirm);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(con, "Commands")
            .setSmallIcon(DrawableIds.icSpeech)
            .setTicker(title)
            .setContentTitle(title)
            .setContentText(payload)
            .setAutoCancel(true)
            .setPriority(1)
            .setContentIntent(NotificationHelper.createNotificationIntent(con, destinationActivity, options))
            .setCategory("msg");

        final NotificationManager notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setFullScreenIntent(NotificationHelper.createFullScreenIntent(con, destinationActivity, options), true);
        builder.addAction(0, con.getString(R.string.close), NotificationHelper.createDismissIntent(con, id));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannels.createCommandsChannel(notificationManager, con);
            if (closeSeconds > 0){
                builder.setTimeoutAfter(TimeUnit.SECONDS.toMillis(closeSeconds));
            }
        }
        else
        {
            // Speech reuses the command sound and the "Commands" channel.
            builder.setSound(iconUri(commandIcon, con));
            if (closeSeconds > 0){
                final Handler sh = new Handler();
                sh.postDelayed(() -> NotificationHelper.cancelSpeechNotification(notificationManager, id), TimeUnit.SECONDS.toMillis(closeSeconds));
            }
        }
        final Notification notification = builder.build();
        notificationManager.notify(id, notification);
        return id;
    }

    private static int nextNotificationId()
    {
        // nextInt(9999) returns 0 to 9998, so ids range from 50 to 10048.
        return new Random().nextInt(9999) + 50;
    }

    /**
     * The "fullscreen" action keeps this PendingIntent apart from the "notification" one. Extras
     * do not count when PendingIntents are matched, and this one uses request code 0, so every
     * notification for the same activity shares one full-screen intent.
     */
    private static PendingIntent createFullScreenIntent(final Context con, final Class<?> destinationActivity, final Hashtable<String, Serializable> options)
    {
        final Intent intent = new Intent(con, destinationActivity);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // clears any existing task so the activity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("fullscreen");
        if (options != null && options.size() > 0)
        {
            for (final Map.Entry<String, Serializable> entry : options.entrySet())
            {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // With FLAG_UPDATE_CURRENT each new notification rewrites the extras of this shared
        // intent, so a full-screen launch carries the options of the latest call.
        return PendingIntentFactory.getUpdatableActivity(con, 0, intent);
    }

    private static PendingIntent createNotificationIntent(final Context con, final Class<?> destinationActivity, final Hashtable<String, Serializable> options)
    {
        final Intent intent = new Intent(con, destinationActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("notification");
        if (options != null && options.size() > 0)
        {
            for (final Map.Entry<String, Serializable> entry : options.entrySet())
            {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // A random request code gives each tap intent its own PendingIntent, so later
        // notifications do not overwrite its extras.
        return PendingIntentFactory.getUpdatableActivity(con, new Random().nextInt(), intent);
    }

    /**
     * The close button: NotificationDismissReceiver cancels the notification whose id is in
     * "notifid". The id is the request code, so each notification keeps its own intent.
     */
    private static PendingIntent createDismissIntent(final Context con, final int id)
    {
        final Intent intent = new Intent(con, NotificationDismissReceiver.class);
        intent.putExtra("notifid", id);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same id before creating
        // this one.
        return PendingIntentFactory.getUpdatableBroadcast(con, id, intent);
    }

    private static Uri iconUri(final int iconResourceId, final Context ctx)
    {
        return Uri.parse(String.format(Locale.ROOT, "%s://%s/%d", ContentResolver.SCHEME_ANDROID_RESOURCE, ctx.getPackageName(), iconResourceId));
    }

    private static void cancelCallNotification(final NotificationManager notificationManager)
    {
        // Cancels whatever notification currently holds id 45, which may be a newer call than the
        // one that scheduled this.
        notificationManager.cancel(45);
    }

    private static void cancelCommandNotification(final NotificationManager notificationManager, final int id)
    {
        notificationManager.cancel(id);
    }

    private static void cancelSpeechNotification(final NotificationManager notificationManager, final int id){
        notificationManager.cancel(id);
    }
}
