package zones;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.pelterix.common.types.Zone;

import java.util.ArrayList;

import app.core.UiUtils;
import app.database.ZoneDao;

/**
 * Watches the driver's position against the dispatch zones of the ZoneInfo table. When the driver
 * enters or leaves a zone, the heartbeat is run at once, so that the new position goes up and the
 * zone labels of its reply (order in zone, zones overview) follow without waiting for the next
 * beat. It listens on the passive provider: it only sees the fixes HTService's GPS produces.
 */
public class ZoneWatcher {
    private Context context = null;
    private LocationManager locationManager = null;
    private ArrayList<Zone> zones = null;
    /** The id of the zone the last fix fell in, "" for none, null before the first fix. */
    private String currentZone = null;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            String zone = zoneAt(location);
            if (!zone.equals(currentZone)) {
                currentZone = zone;
                Intent beat = new Intent("com.pelterix.hyprapro.ACTION_ALARM_HEARTBEAT");
                beat.setPackage(context.getPackageName());
                context.sendBroadcast(beat);
            }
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
    };

    /**
     * Nothing is watched without zones or without location permission.
     */
    public void start(Context context) {
        this.context = context;
        currentZone = null;
        zones = ZoneDao.loadZones(context);
        if (zones == null || zones.isEmpty()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, UiUtils.locationPermission()) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, listener);
    }

    public void stop(Context context) {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
            locationManager = null;
        }
    }

    /**
     * The id of the first zone holding the position: within its radius (metres) around the centre
     * when it has one, else inside its polygon. "" when none does.
     */
    private String zoneAt(Location location) {
        for (Zone zone : zones) {
            if (zone.updatedAt > 0) {
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), zone.centerLat, zone.centerLng, distance);
                if (distance[0] <= zone.updatedAt) {
                    return String.valueOf(zone.id);
                }
            } else if (inside(zone.getPolygonPoints(), location.getLatitude(), location.getLongitude())) {
                return String.valueOf(zone.id);
            }
        }
        return "";
    }

    /** Even-odd ray casting on latitude/longitude. */
    private static boolean inside(LatLng[] points, double lat, double lng) {
        if (points == null || points.length < 3) {
            return false;
        }
        boolean in = false;
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            if ((points[i].latitude > lat) != (points[j].latitude > lat)
                    && lng < (points[j].longitude - points[i].longitude) * (lat - points[i].latitude)
                    / (points[j].latitude - points[i].latitude) + points[i].longitude) {
                in = !in;
            }
        }
        return in;
    }
}
