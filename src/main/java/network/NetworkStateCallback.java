/*
 * Tracks the default network for NetworkMonitor and records connectivity only while a login
 * session is stored. When a network becomes available, it classifies the transport and, for
 * cellular, collects a radio label and operator name. It then saves a connected history entry and
 * sends a report with a timestamp, the network type and those cellular details. Losing the network
 * or finding none saves only a disconnected history entry. The session is read again on each
 * event, and any failure while handling availability is logged and kept inside the callback.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.LoginPrefs;

import app.database.OfflineHistoryDao;

import app.db.MandataireDao;

import com.pelterix.common.types.Session;
import com.pelterix.common.types.PortInfo;

import java.util.Date;

public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    /**
     * This is the application context from NetworkMonitor; it is used for the session, database,
     * telephony and report calls.
     */
    Context context;
    ConnectivityManager connectivityManager;
    public NetworkStateCallback(Context context) {
        super();
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        // The session is read on every event, so nothing is recorded while the user is logged out.
        Session config = LoginPrefs.getInstance(context).getLoginResponse();
        if (config == null)
            return;
        try {
            String[] networkInfo = null;
            // The type stays UNDEFINED when the network capabilities cannot be read.
            String networkType = "UNDEFINED";
            NetworkCapabilities networkCaps = connectivityManager.getNetworkCapabilities(network);
            Date checkInDate = new Date();
            if (networkCaps != null) {
                // Cellular is tested first, so a network with both cellular and Wi-Fi transports
                // is reported as MOBILE.
                if (networkCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    networkType = "MOBILE";
                    networkInfo = networkTypeInfo();
                }
                else if (networkCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    networkType = "WIFI";
                }
                else if (networkCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                    networkType = "WIFI_AWARE";
                }
                else if (networkCaps.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                    networkType = "LOWPAN";
                }
                else if (networkCaps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    networkType = "ETHERNET";
                }
                else {
                    networkType = "UNKNOWN";
                }
            }
            // The history entry is saved before the report, so if saving throws, the catch below
            // skips the report as well.
            OfflineHistoryDao.saveHistory(checkInDate, true, MandataireDao.getMandataireUid(context),
                    config.path, context);

            PortInfo info = new PortInfo();
            info.name = DateUtils.formatCompactSecond(checkInDate);
            info.code = networkType;
            // networkInfo is set only for cellular, and networkTypeInfo returns two elements on
            // every path, so info.city gets the radio label and info.country the operator name.
            if (networkInfo != null && networkInfo.length == 2) {
                info.city = networkInfo[0];
                info.country = networkInfo[1];
            }
            sendNetworkReport(context, config.host, info);

        } catch (Exception e) {
            Log.e("HypraPro", null, e);
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        // Loss adds only a disconnected history entry; no report is sent.
        Session config = LoginPrefs.getInstance(context).getLoginResponse();
        if (config != null)
            OfflineHistoryDao.saveHistory(new Date(), false, MandataireDao.getMandataireUid(context),
                    config.path, context);
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        Session config = LoginPrefs.getInstance(context).getLoginResponse();
        if (config != null)
            OfflineHistoryDao.saveHistory(new Date(), false, MandataireDao.getMandataireUid(context),
                    config.path, context);

    }

    /**
     * Returns a pair of radio label and operator name; for example, an LTE data network gives
     * 4G:LTE with the operator's name.
     */
    private String[] networkTypeInfo() {
        String[] info = null;
        String operatorName = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator name is read before getDataNetworkType, so it is still set in the error
            // pairs below.
            operatorName = manager.getNetworkOperatorName();
            switch (manager.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    info = new String[]{"Unknown", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    info = new String[]{"2G:EDGE", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    info = new String[]{"2G:CDMA", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    info = new String[]{"2G:1xRTT", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    info = new String[]{"2G:IDEN", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    info = new String[]{"2G:GPRS", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    info = new String[]{"3G:UMTS", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    info = new String[]{"3G:HSDPA", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    info = new String[]{"3G:HSPA", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    info = new String[]{"3G:HSPAP", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    info = new String[]{"3G:EVDO_0", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    info = new String[]{"3G:EVDO_A", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    info = new String[]{"3G:EVDO_B", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    info = new String[]{"3G:EHRPD", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    info = new String [] {"4G:LTE", operatorName};
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    info = new String [] {"5G:NR", operatorName};
                    break;
                // Types not listed, such as HSUPA, get a null label with the operator name.
                default:
                    info = new String[]{null, operatorName};
                    break;
            }
        } catch (SecurityException e) {
            Log.e("HypraPro", null, e);
            info = new String[]{"Permission!", operatorName};
        } catch (Exception e) {
            Log.e("HypraPro", null, e);
            info = new String[]{"Error", operatorName};
        }
        return info;
    }

    private void sendNetworkReport(Context context, String hostName, PortInfo info) {
        String serviceUrl = AppSettings.getInstance(context).getServiceUrl();
        // The report is skipped when the service URL is empty.
        if (!TextUtils.isEmpty(serviceUrl))
            OrderService.sendCds(this.context, hostName, null, info, serviceUrl, null, null);
    }
}
