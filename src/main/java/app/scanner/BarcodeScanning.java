/*
 * Checks the options are non-null with the given message, then obtains a scanner for those options
 * from the shared BaseDependency instance.
 */
package app.scanner;

import platform.BaseDependency;

import util.Preconditions;

public class BarcodeScanning {
    public static BarcodeScanner getClient(ScannerOptions options) {
        Preconditions.checkNotNull(options, "You must provide a valid BarcodeScannerOptions.");
        return BaseDependency.getInstance().get(com.google.mlkit.vision.barcode.internal.d_2.class).a(options);
    }
}
