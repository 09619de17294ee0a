/*
 * Creates activity and broadcast PendingIntents with flags chosen by API level. From Android S on,
 * FLAG_IMMUTABLE is added, since that release requires each PendingIntent to state its mutability.
 * The update variant keeps an existing matching PendingIntent and replaces its extras, while the
 * broadcast variant cancels any match and makes a new one.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PendingIntentFactory {

    public static PendingIntent getImmutableActivity(final Context context, final int requestCode, final Intent intent){
        // Below S the flags stay 0, so an existing matching PendingIntent is returned unchanged,
        // extras included.
        int flags = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    public static PendingIntent getUpdatableActivity(final Context context, final int requestCode, final Intent intent){
        int flags = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    public static PendingIntent getUpdatableBroadcast(final Context context, final int requestCode, final Intent intent){
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        return PendingIntent.getBroadcast(context, requestCode, intent, flags);

    }
}
