/*
 * Registers one broadcast receiver for the bluetooth found-device and discovery-finished actions
 * and forwards each to the listener given to start. Only one receiver is held at a time: start
 * calls stop first, and stop unregisters it and clears the field.
 */
package scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Hands the devices that bluetooth discovery finds, and the end of discovery, to a listener.
 * Discovery itself is started by the caller.
 */
public class DeviceScanner {

    public interface ScanListener {
        void onScanFinished();

        void onDeviceFound(BluetoothDevice device);
    }

    private BroadcastReceiver receiver;

    public void start(Context context, ScanListener listener) {
        // Unregisters any receiver from an earlier start so that two receivers never deliver the
        // same devices twice.
        stop(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A found-device broadcast without a device is dropped silently.
                    if (device != null) {
                        listener.onDeviceFound(device);
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    listener.onScanFinished();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // One filter covers both actions, so a single receiver handles every callback.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Does nothing when nothing is registered, so it can be called twice; pass the same context
     * that was given to start.
     */
    public void stop(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
