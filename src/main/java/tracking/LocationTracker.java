package tracking;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.core.LocationState;
import app.core.UiUtils;

/**
 * Keeps LocationState.lastLocation, which the screens and requests read, up to date. It listens on
 * the passive provider, so it only sees the fixes that HTService's GPS requests produce and follows
 * the same on/off window.
 */
public class LocationTracker {
    private LocationManager locationManager = null;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationState.lastLocation = location;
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
     * Without location permission nothing is registered and the last location stays as it was.
     */
    public void start(Context context) {
        if (ContextCompat.checkSelfPermission(context, UiUtils.locationPermission()) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location known = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (known != null && (LocationState.lastLocation == null || known.getTime() > LocationState.lastLocation.getTime())) {
            LocationState.lastLocation = known;
        }
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, listener);
    }

    public void stop(Context context) {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
            locationManager = null;
        }
    }
}
