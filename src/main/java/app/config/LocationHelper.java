/*
 * Static Android helpers that the rest of the app calls directly; they share no state of their
 * own. They reverse-geocode a Location into one comma-joined address line, read the newest fix
 * from LocationState.lastLocation and the limits from the stored login session to judge whether
 * location data is usable, and pick the most accurate last known fix across the enabled providers.
 * The remaining helpers build a log tag from the app version code, play the default notification
 * sound, render HTML into a TextView, tint menu icons, prompt for GPS settings, read asset text
 * and build locale-specific Resources.
 */
package app.config;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.core.DeviceUtils;
import app.core.LocationState;
import app.core.LoginPrefs;

import com.pelterix.common.types.DeviceProfile;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.StatusMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocationHelper {

    /**
     * Asks the geocoder for at most one address and formats it with formatAddress. A null location
     * gives "", but no match or an IOException gives null, so callers must handle both results.
     */
    public static String getLocality(Context context, Location myLocation) {

        try {

            if (myLocation == null) return "";

            //get the nearest address
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(myLocation.getLatitude(), myLocation.getLongitude(), 1);

            if (addresses == null || addresses.size() == 0) {
                return null;
            } else {
                return formatAddress(addresses.get(0));
            }
        } catch (IOException e) {
            Log.e("AcmeApp", "MainModule.getLocality : " + e.getMessage());
            return null;
        }
    }


    /**
     * Uses <= because getMaxAddressLineIndex returns the index of the last line, not a count. An
     * address with no lines reports -1, so the loop never runs and the result is "".
     */
    public static String formatAddress(Address address) {
        List<String> addressParts = new ArrayList<>();
        for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
            addressParts.add(address.getAddressLine(index));
        }
        String addressText = TextUtils.join(", ", addressParts);
        return addressText;
    }

    /**
     * Appends the version code to "Acme.", so code 42 gives "Acme.42". If the version lookup
     * throws or returns null, the tag is just "Acme.".
     */
    public static String getLogTag(Context context){
        String version = "";
        try {
            StatusMessage statusMessage = DeviceUtils.getAppVersion(context);

            if (statusMessage!=null) {
                version = String.valueOf(statusMessage.code);
            }
        }catch(Exception e){
            //do nothing...
        }
        String cn = "Acme." + version;
        return cn;
    }

    /**
     * Any failure, from looking up the ringtone to playing it, is swallowed, so the sound is
     * best-effort and never interrupts the caller.
     */
    public static void playNotificationSound(Context context)  {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        }catch(Exception e){
            //unable to play sound...nothing to do..
        }
    }

    public static void setHtmlText(TextView textView, String html) {

        Spanned source = null;
        // The one-argument fromHtml is deprecated from API 24. Legacy mode keeps its paragraph
        // spacing, so both branches render alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            source = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        else{
            source = Html.fromHtml(html);
        }

        textView.setText(source);
    }

    /**
     * color is a color resource id resolved through getColor. mutate() before wrapping stops the
     * tint from reaching other menu items that share the same drawable state.
     */
    public static void tintMenuIcon(Context context, MenuItem item, int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable.mutate());
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(color));
        item.setIcon(wrapDrawable);
    }


    /**
     * Returns false and opens the location settings screen when the GPS provider is off; otherwise
     * it returns true without launching anything. FLAG_ACTIVITY_NEW_TASK lets the context be a
     * non-Activity, such as an application context.
     */
    public static boolean ensureGpsEnabled(Context context)
    {
        boolean isEnabled = true;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Check if enabled and if not send user to the GSP settings
        if (!enabled) {
            isEnabled = false;
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }

        return isEnabled;
    }

    public enum LocationStatus{
        Ok,
        InvalidSession,
        Speed,
        Unavailable
    }

    /**
     * Checks run in this order: missing session or options gives InvalidSession; power absent or
     * average <= 0 means no limits, so Ok; no fix gives Unavailable; speed above power.average
     * gives Speed; a fix dated in the future or older than power.count seconds gives Unavailable;
     * otherwise Ok. For example, with average 5.0, a speed of 6.2 gives Speed, and with count 30,
     * a fix 45 s old gives Unavailable.
     */
    public static LocationStatus checkLocationStatus(Context context){

        LocationStatus status = LocationStatus.Ok;

        // limites..
        Session response = LoginPrefs.getInstance(context).getLoginResponse();
        DeviceProfile device = null;

        if (response==null){
            status = LocationStatus.InvalidSession; //should never happen...
        }
        else{

            device  = response.options;
            if (device==null){
                status = LocationStatus.InvalidSession; //device should never be null...
            }
            else{
                // This empty branch leaves status at Ok, so a session without a positive average
                // skips every location check.
                if (device.power == null || device.power.average <= 0.0f ) {
                    // power = 0 is not assigned...
                }
                else{

                    // location available ?
                    if (LocationState.lastLocation == null)
                    {
                        status = LocationStatus.Unavailable; // location data is not available !
                    }
                    else {
                        // check speed...
                        if (LocationState.lastLocation.getSpeed() > device.power.average)
                        {
                            status = LocationStatus.Speed; // speed is limited...
                        }
                        else{

                            //check time diff...
                            long startMillis = -1;
                            // Both branches yield the current epoch milliseconds; the Date path
                            // covers devices below API 26, where OffsetDateTime is not available.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                Date d = new Date();
                                startMillis = d.getTime();
                            }
                            else {
                                OffsetDateTime d = OffsetDateTime.now();
                                startMillis = d.toInstant().toEpochMilli();
                            }

                            long diff = startMillis - LocationState.lastLocation.getTime();

                            // A negative age means the fix timestamp is ahead of the device clock,
                            // so it is rejected rather than treated as fresh.
                            if (diff < 0) {
                                status = LocationStatus.Unavailable; // INVALID !!!
                            } else
                            {
                                // toSeconds truncates, so a fix 30.9 s old counts as 30 and still
                                // passes with count 30.
                                long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                                if (seconds > device.power.count) {
                                    status = LocationStatus.Unavailable; // INVALID !!!
                                }
                            }
                        }
                    }
                }
            }
        }

        return status;
    }


    /**
     * Only enabled providers are scanned. The fix with the smallest accuracy radius wins, a tie
     * keeps the earlier provider, and null is returned when no provider has a fix.
     */
    public static Location getBestLastKnownLocation(Context context){

        // Get the location manager
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        List<String> matchingProviders = locationManager.getProviders(true);

        for (String provider : matchingProviders) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
        }

        return bestLocation;
    }

    /**
     * Joins the lines with '\n' and leaves no trailing newline; readLine strips the original line
     * terminators. Returns null when the asset cannot be opened or read, and decodes with the
     * platform default charset.
     */
    public static String readAssetText(String fileName, Context context) {
        BufferedReader reader = null;

        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(json));
            // do reading, usually loop until end of file reading
            String mLine;
            boolean first = true;
            while ((mLine = reader.readLine()) != null) {

                // The first flag keeps a separator from being added before the first line.
                if (!first) buf.append('\n');
                else first = false;

                buf.append(mLine);
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e("error", "Error opening asset " + fileName);
        } finally {
            // The reader is closed in finally on both the return path and the failure path; a
            // close error is only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("error", "Error closing asset " + fileName);
                }
            }
        }
        return null;
    }

    /**
     * Copies the Configuration before setLocale so the caller's context keeps its own locale; only
     * the returned Resources use desiredLocale.
     */
    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }


}
