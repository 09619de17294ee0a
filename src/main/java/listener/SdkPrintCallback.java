package listener;

import bluetooth.SdkPrinter;

/**
 * Errors of a print job on the built-in printer.
 */
public interface SdkPrintCallback {
    void onError(SdkPrinter.SdkErrorCode code, String message);
}
