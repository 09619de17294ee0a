/*
 * Builds a plain-text diagnostics report by joining separately built sections for build info,
 * database version, display, CPU and application state. buildReport is the only public entry point
 * and fixes the section order. Each private section method returns a heading that begins with
 * CRLF, followed by tab-indented label and value lines that end in CRLF, so the sections can be
 * joined without extra separators. Values come from static Build fields, the window manager,
 * /proc/cpuinfo, DatabaseHelper, and app state held by AppSettings, PrintState, LoginPrefs and
 * SettingsHolder.
 */
package app.audio;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.PrintState;
import app.core.SettingsHolder;

import app.database.DatabaseHelper;
import app.database.StatusDao;

import com.pelterix.common.types.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class DiagnosticsReport {

    /**
     * The default locale is captured once, when the instance is created, and every String.format
     * call uses it, so numbers follow that locale even if the device locale changes later.
     */
    Locale locale = Locale.getDefault();

    /**
     * Produces the Application section with three subsections: session URLs and live state,
     * preferences from the stored login, and vehicle status from the settings.
     */
    private String applicationSection(Context ctx) {
        String sessionSection = "";
        String preferencesSection = "";
        String statusSection = "";
        sessionSection += String.format(locale, "\t\tDispatch url: %s\r\n", AppSettings.getInstance(ctx).getDispatchUrl());
        sessionSection += String.format(locale, "\t\tService url: %s\r\n",  AppSettings.getInstance(ctx).getServiceUrl());
        // The %d conversions here and in the preferences lines need integral values; String.format
        // throws IllegalFormatConversionException if one of these fields holds any other type.
        sessionSection += String.format(locale, "\t\tBattery: %d\r\n", PrintState.status);
        sessionSection += String.format(locale, "\t\tIsGPSOn: %s\r\n", PrintState.active);

        final Session loginResponse = LoginPrefs.getInstance(ctx).getLoginResponse();
        // With no stored login the Preferences heading is still written, but no lines appear under
        // it.
        if (loginResponse != null) {
        preferencesSection += String.format(locale, "\t\tBatch size: %s\r\n", loginResponse.cacheSize);
        preferencesSection += String.format(locale, "\t\tGps distance: %d\r\n", loginResponse.gpsDistance);
        preferencesSection += String.format(locale, "\t\tGps interval: %d\r\n", loginResponse.gpsInterval);
        preferencesSection += String.format(locale, "\t\tForceLogoutAfterHours: %d\r\n", loginResponse.retention);
        preferencesSection += String.format(locale, "\t\tHeartbeat 1: %s\r\n", loginResponse.depth);
        preferencesSection += String.format(locale, "\t\tHeartbeat 2: %s\r\n", loginResponse.retries);
        preferencesSection += String.format(locale, "\t\tHeartbeat 3: %s\r\n", loginResponse.timeout);
        preferencesSection += String.format(locale, "\t\tURL: %s\r\n", loginResponse.serviceUrl);
        preferencesSection += String.format(locale, "\t\tWeb URL: %s\r\n", loginResponse.webUrl);
        }

        StatusDao statusDao = SettingsHolder.getInstance(ctx).getSettings();
        // The vehicle status heading and its lines sit one tab deeper than the HTService heading,
        // so they read as a subsection of it.
        final String vehicleStatusSection = "\t\tVehicle Status\r\n";
        statusSection += String.format(locale, "\t\t\tAcceptCalls: %s\r\n", statusDao.acceptCalls);
        statusSection += String.format(locale, "\t\t\tAvailable: %s\r\n", statusDao.available);

        String report = "\r\nApplication\r\n";
        report += "\r\n\tSession\r\n" + sessionSection;
        report += "\r\n\tPreferences\r\n" + preferencesSection;
        report += "\r\n\tHTService\r\n";
        report += vehicleStatusSection;
        report += statusSection;

        return report;
    }

    /**
     * Builds three sections: static Build fields, Build.VERSION fields, and a BuildConfig-style
     * block.
     */
    private String buildSection() {
        String buildSection = "";
        buildSection += String.format(locale, "\tBoard : %s\r\n", Build.BOARD);
        buildSection += String.format(locale, "\tBrand : %s\r\n", Build.BRAND);
        buildSection += String.format(locale, "\tDevice : %s\r\n", Build.DEVICE);
        buildSection += String.format(locale, "\tManifacturer : %s\r\n", Build.MANUFACTURER);
        buildSection += String.format(locale, "\tModel : %s\r\n", Build.MODEL);
        buildSection += String.format(locale, "\tProduct : %s\r\n", Build.PRODUCT);
        buildSection += String.format(locale, "\tSerial : %s\r\n", Build.SERIAL);
        buildSection += String.format(locale, "\tType : %s\r\n", Build.TYPE);
        buildSection += String.format(locale, "\tUser : %s\r\n", Build.USER);

        String buildVersionSection = "";
        buildVersionSection += String.format(locale, "\tCode name : %s\r\n", Build.VERSION.CODENAME);
        buildVersionSection += String.format(locale, "\tIncremental : %s\r\n", Build.VERSION.INCREMENTAL);
        buildVersionSection += String.format(locale, "\tRelease : %s\r\n", Build.VERSION.RELEASE);
        buildVersionSection += String.format(locale, "\tRelease : %d\r\n", Build.VERSION.SDK_INT);

        String buildConfigSection = "";
        // These values are literals in the code rather than read from the installed package, so
        // the report shows them unchanged until they are edited here.
        buildConfigSection += String.format(locale, "\tApplication Code : %s\r\n", "com.example.dispatchapp");
        buildConfigSection += String.format(locale, "\tBuild Type : %s\r\n", "release");
        buildConfigSection += String.format(locale, "\tDebug : %s\r\n", Boolean.FALSE);
        buildConfigSection += String.format(locale, "\tVersion Code : %s\r\n", 97);
        buildConfigSection += String.format(locale, "\tVersion Name : %s\r\n", "1.0.96");

        String report = "\r\nBuild\r\n";
        report += buildSection;
        report += "\r\nBuild Version\r\n";
        report += buildVersionSection;
        report += "\r\nBuildConfig\r\n";
        report += buildConfigSection;

        return report;
    }

    /**
     * Uses a StringBuilder because /proc/cpuinfo can run to many lines, and appending to a String
     * in a loop would copy the text each time.
     */
    private String cpuSection() {
        StringBuilder cpuInfosBuilder = new StringBuilder();
        cpuInfosBuilder.append("\r\nCPU\r\n");
        cpuInfosBuilder.append("\tabi: ");
        cpuInfosBuilder.append(Build.CPU_ABI);
        cpuInfosBuilder.append("\r\n");

        //Check if cpuinfo file exists
        if (new File("/proc/cpuinfo").exists())
        {
            try
            {
                // Each line of /proc/cpuinfo is copied as it stands with a leading tab, so it sits
                // under the CPU heading.
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line;
                while ((line = br.readLine()) != null)
                {
                    cpuInfosBuilder.append(String.format(locale, "\t%s\r\n", line));
                }
                br.close();
            }
            catch (IOException e)
            {
                // A read error is logged under the tag "DispatchApp", and the section keeps
                // whatever lines were appended before the failure.
                Log.e("DispatchApp", null, e);
            }
        }

        return cpuInfosBuilder.toString();
    }

    /**
     * Reports only the schema version that DatabaseHelper gives, under a Database heading.
     */
    private String databaseSection() {

        String databaseSection = "";
        databaseSection += String.format(locale, "\tVersion :%s\r\n", DatabaseHelper.getDatabaseVersion());


        String report = "\r\nDatabase\r\n";
        report += databaseSection;

        return report;
    }

    private String displaySection(Context mContext) {
        String displaySection = "";
        Point displaySize = displaySize(mContext);
        displaySection += String.format(locale, "\tWidth  : %s\r\n", displaySize.x);
        displaySection += String.format(locale, "\tHeight : %s\r\n", displaySize.y);

        String density = "(UNKNOWN)";
        // Only the five exact bucket constants get a name; any other value, for example 420 dpi or
        // the 640 dpi XXXHIGH bucket, keeps "(UNKNOWN)". A device at 320 dpi matches DENSITY_XHIGH
        // and shows "(XHigh Density)".
        switch (mContext.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = "(Low Density)";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "(Medium Density)";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "(High Density)";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "(XHigh Density)";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = "(XXHigh  Density)";
                break;
        }
        displaySection += String.format(locale, "\tDensity : %s\r\n", density);

        String report = "\r\nDisplay\r\n";
        report += displaySection;

        return report;
    }

    /**
     * Display.getSize gives the size in pixels for the current rotation, so width and height swap
     * between portrait and landscape.
     */
    private Point displaySize(Context mContext) {

        final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Sections are joined in the fixed order Build, Database, Display, CPU and Application; each
     * one supplies its own leading line break.
     */
    public String buildReport(Context mContext) {
        String report = buildSection();
        report += databaseSection();
        report += displaySection(mContext);
        report += cpuSection();
        report += applicationSection(mContext);
        return report;
    }
}
