/*
 * Collects six string resource ids for the bluetooth printer and printer list as int constants
 * read through static fields, so those screens name their messages through one class rather than
 * through R directly.
 */
package bluetooth;

import com.pelterix.hyprapro.R;

/**
 * The strings the bluetooth printer and the printer list show.
 */
public final class StringIds {
    public static final int bluetoothNotSupported = R.string.bluetooth_not_supported;
    public static final int bluetoothNotEnabled = R.string.bluetooth_not_enabled;
    public static final int deviceNotSet = R.string.printer_device_not_set;
    public static final int deviceNotFound = R.string.printer_device_not_found;
    public static final int noPrinterModel = R.string.printer_no_model;
    public static final int permissionBluetooth = R.string.permission_bluetooth;
}
