package api;

/**
 * Told which bluetooth device the user picked.
 */
public interface DeviceSelectListener {
    void onDeviceSelected(String deviceMac, String name);
}
