package permission;

/**
 * Told whether the permission asked under requestCode was granted.
 */
public interface PermissionCallback {
    void onPermissionResult(boolean granted, int requestCode);
}
