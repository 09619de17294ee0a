/*
 * Small Activity and View helpers: orientation from the login preference, showing and hiding the
 * keyboard, cache cleanup, QR bitmaps, a freshness check on the last known location, and email
 * validation.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.Date;

import net.glxn.qrgen.android.QRCode;

public class UiUtils {
    // Required to select the permission
    public static String locationPermission() {
        return Manifest.permission.ACCESS_FINE_LOCATION;
    }

    /**
     * The orientation changes only when isPorEnabled is true, to reverse portrait; otherwise the
     * current request is kept.
     */
    public static void lockLandscape(Activity activity) {
        if (LoginPrefs.getInstance(activity).isPorEnabled()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    /**
     * Always sets a request: reverse portrait when isPorEnabled is true, plain portrait otherwise.
     */
    public static void toggleOrientation(Activity appCompatActivity) {
        boolean isPor = LoginPrefs.getInstance(appCompatActivity).isPorEnabled();
        int flag = isPor ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        appCompatActivity.setRequestedOrientation(flag);
    }

    /**
     * Returns how many cache entries were deleted, or -1 when an exception escapes; the cache
     * directory itself is kept.
     */
    public static int clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            return deleteRecursive(dir);
        }
        catch (Exception ex) {
            // Ignore
        }
        return -1;
    }

    public static void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            final Handler handler = new Handler();
            // The 100 ms delay runs on a Handler bound to the calling thread's Looper.
            handler.postDelayed(() -> showKeyboardNow(inputMethodManager, view), 100);
        }
    }

    private static void showKeyboardNow(InputMethodManager inputMethodManager, View view) {
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Deletes children depth first and counts every file and directory removed, so a subdirectory
     * holding two files counts 3. An exception, including from a null listFiles result, is logged
     * and the count so far is returned.
     */
    private static int deleteRecursive(File fileOrDirectory) {

        int result = 0;

        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            try {
                for (File file : fileOrDirectory.listFiles()) {
                    if (file.isDirectory()) {
                        result += deleteRecursive(file);
                    }
                    if (file.delete()) {
                        result++;
                    }
                }
            }
            catch (Exception ex) {
                String message = String.format("Failed to clean the cache, error %s", ex.getMessage());
                Log.e("PosApp", message);
            }
        }
        return result;
    }

    // Creates a bitmap for the given value and dimensions
    public static Bitmap loadBitmap(String url, int width, int height) {
        // The value is encoded as a QR code of the given pixel size; it need not be a URL.
        return QRCode.from(url)
                .withSize(width, height)
                .bitmap();
    }

    /**
     * With lookbackSeconds 30, a fix 20 seconds old is returned and one 31 seconds old gives null;
     * a fix time after now gives a negative age and also passes.
     */
    public static Location recentLocation(Date now, int lookbackSeconds) {
        Location location = LocationState.lastLocation;
        if (location != null) {
            long msecAgo = now.getTime() - DateUtils.locationToDate(location).getTime();
            if (msecAgo <= lookbackSeconds * 1000) {
                return location;
            }
        }
        return null;
    }

    /**
     * Null or empty input is false before the pattern is tried, and the whole string must match.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
