package printing;

import android.content.Context;

import bluetooth.SdkPrinter;
import listener.SdkPrintCallback;

/**
 * Follows a print job on the built-in printer: as BluetoothSetup, an error is kept in the
 * printer status history and shown to the user.
 */
public class SdkSetup extends BluetoothSetup implements SdkPrintCallback {

    public SdkSetup(StatusTypes.PrintMode printMode, StatusTypes.PrinterStatus printerStatus, Context context) {
        super(printMode, printerStatus, context);
    }

    @Override
    public void onError(SdkPrinter.SdkErrorCode code, String message) {
        record(code == SdkPrinter.SdkErrorCode.NoPaper ? STATUS_NO_PAPER : STATUS_UNDEFINED);
        show(message);
    }
}
