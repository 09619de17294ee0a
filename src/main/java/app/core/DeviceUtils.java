/*
 * Static helpers that report device, build and app facts. getDeviceId2 picks an identifier in
 * falling order: a telephony device ID accepted by LuhnCheck on one manufacturer's devices, then a
 * hex-encoded MediaDrm device-unique ID, then a random UUID, and the lookups behind it return null
 * instead of throwing when their source fails. The app version and OS release are cached in static
 * fields after the first successful read.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.database.SettingsStore;
import com.pelterix.common.types.StatusMessage;

import java.util.UUID;

public final class DeviceUtils {
    
    private static final char[]    HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    
    private static StatusMessage   versionInfo;
    
    private static String          osVersion;
    
    public static String getSessionId(final Context context) {
        return SettingsStore.getDeviceUniqueID(context);
    }
    
    /**
     * Neither lookup is cached, so when both fail every call returns a different random UUID;
     * callers needing a stable ID must store the result.
     */
    public static String getDeviceId2(final Context context) {
        String deviceId = null;
            if(DeviceUtils.isSunmiDevice())
                deviceId =  DeviceUtils.getImei(context);
           if (TextUtils.isEmpty(deviceId))
                deviceId = DeviceUtils.getMediaDrmId();
           if (!TextUtils.isEmpty(deviceId))
                return deviceId;
        return UUID.randomUUID().toString();
    }
   
    public static boolean canResolveIntent(final Intent intent, final Context context) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
    
    public static boolean hasMicrophone(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
    
    /**
     * Each byte becomes two upper-case hex digits, high nibble first; masking with 0xff turns
     * negative bytes into 0 to 255, so 0x3A gives "3A" and (byte) -1 gives "FF".
     */
    private static String toHex(final byte[] value) {
        final char[] buffer = new char[value.length * 2];
        for (int i = 0; i < value.length; i++) {
            final int v = value[i] & 0xff;
            buffer[i * 2 + 0] = HEX_DIGITS[v >>> 4];
            buffer[i * 2 + 1] = HEX_DIGITS[v & 0xf];
        }
        return new String(buffer);
    }
    
    public static StatusMessage getAppVersion(final Context context) {
        try {
            // A failed lookup leaves the cache null, so the next call tries again and returns null
            // again if it fails.
            if (DeviceUtils.versionInfo == null) {
                final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                DeviceUtils.versionInfo = new StatusMessage(pi.versionCode, pi.versionName);
            }
            return DeviceUtils.versionInfo;
        } catch (final Exception e) {
            return null;
        }
    }
    
    public static String getModel() {
        return Build.MODEL;
    }
    
    private static String getImei(final Context context) {
        String imei = null;
        // Only tried below Android 10 and with READ_PHONE_STATE granted; Long.valueOf throws on a
        // non-numeric ID, which the empty catch turns into null like any other failure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE")==PackageManager.PERMISSION_GRANTED) {
                    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    final String deviceId = tm.getDeviceId();
                    if(!TextUtils.isEmpty(deviceId) && LuhnCheck.isValid(Long.valueOf(deviceId)))
                        return deviceId;
                }
            } catch (final Exception e) {
            }
        }
        return null;
    }
    
    private static String getMediaDrmId() {
        String devId = null;
        MediaDrm drm = null;
        final UUID WIDEVINE_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
        try {
            drm = new MediaDrm(WIDEVINE_UUID);
            final byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            // On success the raw byte ID becomes a hex string; any failure is logged and leaves
            // null.
            devId = DeviceUtils.toHex(id);
        } catch (final Exception e) {
            Log.e("FleetApp", null, e);
        } finally {
            // The MediaDrm is released whenever it was created: close() from API 28, release() on
            // older versions.
            if (drm != null) {
                if (Build.VERSION.SDK_INT >= 28)
                    drm.close();
                else
                    drm.release();
            }
        }
        return devId;
    }
    
    public static String getPlatformName() {
        return "Android";
    }
    
    public static String getOsVersion() {
        // Read once and then served from the static field.
        if (DeviceUtils.osVersion == null)
            DeviceUtils.osVersion = Build.VERSION.RELEASE;
        return DeviceUtils.osVersion;
    }
    
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNumber() {
        // Build.getSerial() is used from API 26 and Build.SERIAL before; any exception, such as a
        // missing permission, yields null.
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                return Build.getSerial();
            }
            return Build.SERIAL;
        } catch (final Exception e) {
            return null;
        }
    }
    
    public static boolean isSunmiDevice(){
        return Build.MANUFACTURER.equalsIgnoreCase("SUNMI");
    }

    public static boolean isWiseasyDevice(){return Build.MANUFACTURER.equalsIgnoreCase("Wiseasy");}
}
