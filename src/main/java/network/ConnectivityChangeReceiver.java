/*
 * Receives the connectivity broadcast; NetworkMonitor uses it before Nougat. On each broadcast
 * while a session is stored, it sends a report with a timestamp and the active network's type name
 * if a network is available. In every such case it also saves a history entry marking the device
 * as connected or not. register and unregister must be given the same context.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.LoginPrefs;

import app.database.OfflineHistoryDao;

import app.db.MandataireDao;

import com.pelterix.common.types.PortInfo;

import java.util.Date;

/**
 * Broadcast receiver for watching for connectivity changes.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Nothing to report without a logged-in session
        if (LoginPrefs.getInstance(context).getLoginResponse() == null) {
            return;
        }

        boolean connected = false;
        // Without an available active network, no report is sent and the history entry records the
        // device as disconnected.
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            connected = true;

            PortInfo info = new PortInfo();
            info.name = DateUtils.formatCompactSecond(new Date());
            // This is the type name from NetworkInfo, such as WIFI or MOBILE.
            info.code = activeNetwork.getTypeName();
            sendReport(context, LoginPrefs.getInstance(context).getLoginResponse().host, info);
        }
        OfflineHistoryDao.saveHistory(new Date(), connected, MandataireDao.getMandataireUid(context),
                LoginPrefs.getInstance(context).getLoginResponse().path, context);
    }

    private void sendReport(Context context, String hostName, PortInfo info) {
        String serviceUrl = AppSettings.getInstance(context).getServiceUrl();
        // Both callbacks are null, so the service response is not handled.
        OrderService.sendCds(context.getApplicationContext(), hostName, null, info, serviceUrl, null, null);
    }
}
