package gps;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.os.BatteryManager;
import android.os.Bundle;

import app.core.AppSettings;
import app.core.PrintState;
import app.database.DatabaseHelper;
import app.database.LocationDao;

/**
 * Receives the GPS fixes that HTService asks for and stores each one in the Location table, where
 * the heartbeat picks them up. The helper belongs to the service, which closes it when GPS stops.
 */
public class GpsLocationListener implements LocationListener {
    private final Context context;
    private final DatabaseHelper database;
    private final String sessionUid;

    public GpsLocationListener(Context context, DatabaseHelper database, String sessionUid) {
        this.context = context;
        this.database = database;
        this.sessionUid = sessionUid;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The battery level goes with every fix; it is kept in PrintState for the other writers of
        // the Location table.
        PrintState.status = batteryLevel();
        String vignette = AppSettings.getInstance(context).getCurrentVignette(context);
        LocationDao.saveLocation(sessionUid, location, vignette, PrintState.status, database, context);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Percent from the sticky battery broadcast, or -1 when it is not known.
     */
    private int batteryLevel() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) return -1;
        return level * 100 / scale;
    }
}
