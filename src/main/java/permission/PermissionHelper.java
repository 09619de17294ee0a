package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.UiUtils;

/**
 * Checks runtime permissions and, when asked to, requests the missing ones from the system. The
 * answer comes back to the activity's onRequestPermissionsResult under the given request code.
 */
public class PermissionHelper {

    /** Request code of checkPermissions. */
    public static final int LOCATION_REQUEST = 0;

    private PermissionHelper() {
    }

    /**
     * True when the permission is granted. When it is not and request is set, it is requested
     * under requestCode.
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode, boolean request) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (request) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return false;
    }

    /**
     * The single check of RequestPermissionActivity: the location permission, requested under
     * LOCATION_REQUEST when missing and request is set.
     */
    public static boolean checkPermissions(Activity activity, boolean request) {
        return requestPermission(activity, UiUtils.locationPermission(), LOCATION_REQUEST, request);
    }
}
