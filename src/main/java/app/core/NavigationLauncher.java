/*
 * Starts external navigation and payment apps through ACTION_VIEW intents and checks by package
 * name whether such apps are installed, with all install checks going through isPackageInstalled.
 * Each launcher catches only ActivityNotFoundException and then shows a long Toast with a string
 * from ResourceIds.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.config.ResourceIds;
import com.pelterix.common.types.Contact;

import java.util.Locale;

public final class NavigationLauncher {
    
    public static void launchGoogleNavigation(final float lat, final float lng, final Context context) {
        try {
            // Locale.ENGLISH keeps the decimal point a dot; %f prints six decimals, so 48.5 and
            // 2.25 give q=48.500000, 2.250000.
            final String uri = String.format(Locale.ENGLISH, "google.navigation:q=%f, %f&dirflg=d", lat, lng);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // The target activity is set explicitly, so no chooser appears and a missing maps app
            // ends in the catch.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(ResourceIds.googleMapsNotFound), Toast.LENGTH_LONG).show();
        }
    }
    
    private static boolean isPackageInstalled(final String packagename, final Context context) {
        final PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException means the package is absent; the returned info is not used.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    public static boolean isGoogleMapsInstalled(final Context context) {
        return isPackageInstalled("com.google.android.apps.maps", context);
    }
    
    public static boolean isSquareInstalled(final Context context) {
        return isPackageInstalled("com.squareup", context);
    }
    
    public static boolean isWazeInstalled(final Context context) {
        return isPackageInstalled("com.waze", context);
    }
    
    public static boolean isZoomPayInstalled(final Context context) {
        return isPackageInstalled("solutions.afit.zoompay", context);
    }
    
    
    public static void launchZoomPay(final FragmentActivity contextWrapper, final Contact contact) {
        try {
        // The URI carries contact.phone and contact.email; a null contact throws a
        // NullPointerException that the catch does not handle.
        final String uri = String.format("zoompay://partnerid=YOUR_PARTNER_ID/username=%s/password=%s",contact.phone,contact.email);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            contextWrapper.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(contextWrapper, contextWrapper.getResources().getString(ResourceIds.zoomPayNotFound), Toast.LENGTH_LONG).show();
        }
    }
    
    public static void launchWaze(final float lat, final float lng, final Context context) {
        try {
            // Float concatenation uses Float.toString, so 48.5 and 2.25 give ll=48.5,2.25 without
            // a locale-dependent separator.
            final String uri = "waze://?ll=" + lat + "," + lng + "&navigate=yes";
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(ResourceIds.wazeNotFound), Toast.LENGTH_LONG).show();
        }
    }
}
