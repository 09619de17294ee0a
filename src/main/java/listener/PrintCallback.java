package listener;

import bluetooth.BluetoothPrinter;

/**
 * Outcome of a bluetooth print job.
 */
public interface PrintCallback {
    void onError(BluetoothPrinter.ErrorCode code, String message);

    void onSent();
}
