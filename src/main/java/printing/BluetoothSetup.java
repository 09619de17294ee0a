package printing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Date;

import app.core.LoginPrefs;
import app.database.PrinterStatusDao;
import bluetooth.BasePrinter;
import bluetooth.BluetoothPrinter;
import com.pelterix.common.types.Session;
import listener.PrintCallback;
import printer.command.PrinterPrefs;

/**
 * Follows a bluetooth print job: an error is kept in the printer status history (read by the SEV
 * printer report) and, unless the job prints silently, shown to the user; once the job is sent
 * the printer is closed, which releases its socket.
 */
public class BluetoothSetup implements PrintCallback {
    /** Status codes of the printer status history (see PrinterStatus.getErrorMessage). */
    static final int STATUS_UNDEFINED = 0;
    static final int STATUS_NO_PAPER = 1;
    static final int STATUS_NO_PRINTER = 3;

    protected final StatusTypes.PrintMode printMode;
    protected final StatusTypes.PrinterStatus printerStatus;
    protected final Context context;
    private BasePrinter printer;

    public BluetoothSetup(StatusTypes.PrintMode printMode, StatusTypes.PrinterStatus printerStatus, Context context) {
        this.printMode = printMode;
        this.printerStatus = printerStatus;
        this.context = context.getApplicationContext();
    }

    public void attachPrinter(BasePrinter printer) {
        this.printer = printer;
    }

    @Override
    public void onError(BluetoothPrinter.ErrorCode code, String message) {
        int status;
        switch (code) {
            case NoPaper:
                status = STATUS_NO_PAPER;
                break;
            case Socket:
            case BluetoothNotSupported:
            case BluetoothNotEnabled:
            case DeviceNotFound:
            case DeviceNotSet:
            case DeviceNotPaired:
                status = STATUS_NO_PRINTER;
                break;
            default:
                status = STATUS_UNDEFINED;
                break;
        }
        record(status);
        show(message);
    }

    @Override
    public void onSent() {
        if (printer != null) {
            printer.close();
        }
    }

    /** Keeps the status with the paired printer's address, as the printer history shows them. */
    protected void record(int status) {
        Session session = LoginPrefs.getInstance(context).getLoginResponse();
        String driver = session != null ? session.path : null;
        PrinterStatusDao.insertHistory(new Date(), status, new PrinterPrefs().getAddress(context), null, driver,
                StatusTypes.PrinterStatusType.UNDEFINED, context);
    }

    protected void show(String message) {
        if (printMode == StatusTypes.PrintMode.Nothing || message == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }
}
