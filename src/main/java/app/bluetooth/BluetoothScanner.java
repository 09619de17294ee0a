package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.Collections;
import java.util.Set;

import scan.DeviceScanner;

/**
 * The device's bluetooth adapter, for the devices already paired with it. A device without
 * bluetooth has none.
 */
public class BluetoothScanner {

    private final BluetoothAdapter adapter;

    /** Discovery, when wanted, is run by DeviceScanner with this listener; null when not. */
    public BluetoothScanner(Context context, DeviceScanner.ScanListener listener) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
    }

    public boolean isDiscovering() {
        return adapter != null && adapter.isDiscovering();
    }

    public boolean startDiscovery() {
        return adapter != null && adapter.startDiscovery();
    }

    public boolean cancelDiscovery() {
        return adapter != null && adapter.cancelDiscovery();
    }

    public Set<BluetoothDevice> getPairedDevices() {
        if (adapter == null)
            return Collections.emptySet();
        return adapter.getBondedDevices();
    }
}
