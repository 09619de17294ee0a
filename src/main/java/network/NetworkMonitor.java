/*
 * start and stop are called in pairs on one instance. start registers a new callback or the
 * receiver; stop unregisters what start stored and clears that field, so the next start begins
 * fresh.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * Picks the network monitoring mechanism based on the Android version:
 * a default network callback from Nougat on, a connectivity broadcast receiver before.
 */
public class NetworkMonitor {
    ConnectivityChangeReceiver receiver = null;
    NetworkStateCallback callback = null;

    public void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The callback gets the application context, so it keeps no activity alive.
            callback = new NetworkStateCallback(context.getApplicationContext());
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerDefaultNetworkCallback(callback);
        } else {
            if (receiver == null) {
                receiver = new ConnectivityChangeReceiver();
            }
            receiver.register(context);
        }
    }

    public void stop(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Unregisters the callback stored by start, so a start on this instance must come
            // first.
            connectivityManager.unregisterNetworkCallback(callback);
            callback = null;
        } else {
            if (receiver != null) {
                receiver.unregister(context);
                receiver = null;
            }
        }
    }
}
