/*
 * Sends receipts and reports to the device printer. Each public method fixes a template name and a
 * PrinterStatus, then hands its data to printData, or to printNamed with no data, or to
 * printCustom for plain text. These create a printer via createPrinter and open it with the
 * template name. They then load the template with PrinterTemplateDao and decode its JSON with Gson
 * into a Document. That Document's PrintJobBuilder turns the data plus the printer's config and
 * template into ReceiptItems to print. On success the printer is not closed here; it travels back
 * inside the PrintResult.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pelterix.hyprapro.R;
import app.billing.sales.SalesReceipt;
import app.database.PrinterTemplateDao;

import bluetooth.BasePrinter;
import bluetooth.BluetoothPrinter;
import bluetooth.SdkPrinter;

import com.pelterix.common.sev.types.Holder;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.types.InvoiceSummary2;
import com.pelterix.common.types.PrinterTemplate;
import com.pelterix.common.types.ProcessorPaymentInfo;
import com.pelterix.common.types.ReportFormatter;
import com.pelterix.common.types.TicketData;

import export.Exportable;

import com.google.gson.Gson;

import layout.Document;
import layout.PrintJobBuilder;
import receipt.ReceiptItems;

import printing.BluetoothSetup;
import printing.SdkSetup;
import printing.StatusTypes;

/**
 * Static entry points that pick a template name and printer status for each document type. Every
 * path returns a PrintResult and never throws: failures come back as messages. The printer is
 * closed here when an exception is caught or the template is missing or invalid.
 */
public abstract class PrintHelper {

    // Print a demo receipt
    public static PrintResult printDemo(StatusTypes.PrintMode printMode, Context context) {
        return printNamed("Demo", printMode, StatusTypes.PrinterStatus.DEMO, context);
    }

    // Print the given text as is
    public static PrintResult printTemplate(String templateName, StatusTypes.PrintMode printMode, StatusTypes.PrinterStatus printerStatus, Context context) {
        // templateName is printed literally as text; no template is looked up.
        return printCustom(templateName, printMode, printerStatus, context);
    }

    // Print a SEV Invoice
    public static PrintResult printSevTrx(Invoice invoice, String adText, StatusTypes.PrintMode printMode, Context context) {
        // A non-empty adText is written into the caller's Invoice object and stays there; a null
        // or empty text keeps the existing value.
        if (!TextUtils.isEmpty(adText)) {
            invoice.setAdText(adText);
        }
        return printData("SevTrx", invoice, printMode, StatusTypes.PrinterStatus.SEV_INVOICE, context);
    }

    // Print a payment receipt
    public static PrintResult printReceipt(ProcessorPaymentInfo ppi, StatusTypes.PrintMode printMode, Context context) {
        // Payment receipts share the SEV_INVOICE status; only the template name differs.
        return printData("PayRcpt", ppi, printMode, StatusTypes.PrinterStatus.SEV_INVOICE, context);
    }

    // Print a pickup control
    public static PrintResult printPickupControl(TicketData ticketData, StatusTypes.PrintMode printMode, Context context) {
        return printData("PickupCtr", ticketData, printMode, StatusTypes.PrinterStatus.PICKUP, context);
    }

    // Print a sales summary
    public static PrintResult printSalesSummary(InvoiceSummary2 summary, StatusTypes.PrintMode printMode, Context context) {
        return printData("SevSaleSum", summary, printMode, StatusTypes.PrinterStatus.SALES_SUMMARY, context);
    }

    // Print a user report, or return the holder's message when there is nothing to print
    public static PrintResult printUserReport(Holder holder, StatusTypes.PrintMode printMode, Context context) {
        SalesReceipt receipt = holder.payload;
        // No printer is created when there is no payload.
        if (receipt == null) {
            return new PrintResult(holder.label);
        }
        return printData("SevUsrRpt", receipt, printMode, StatusTypes.PrinterStatus.SEV_USER_REPPORT, context);
    }

    public static PrintResult printVad(ReportFormatter data, StatusTypes.PrintMode printMode, Context context) {
        return printData("VAD", data, printMode, StatusTypes.PrinterStatus.VAD, context);
    }

    /*****************************************************************************************
     *                            Internal Generic Implementation
     */

    // Generic printer
    private static PrintResult printCustom(String templateName, StatusTypes.PrintMode printMode, StatusTypes.PrinterStatus printerStatus, Context context) {
        // The printer is opened without a template name, and a failed open returns a message
        // without closing it.
        BasePrinter printer = null;
        try {
            printer =  createPrinter(printMode, printerStatus, context);

            if (printer.open(null, context)) {
                printer.printText(templateName);
                return new PrintResult(printer);
            }
            else {
                return new PrintResult("Printer Error....");
            }
        }
        catch(Exception ex) {
            // If createPrinter itself threw, printer is still null and closeAfterDelay returns at
            // once; a null ex.getMessage() becomes a null second message.
            closeAfterDelay(printer, 0);
            return new PrintResult(new String[] { "Exception", ex.getMessage() } );
        }
    }

    // Prints the named template filled with its own data
    private static PrintResult printNamed(String templateName, StatusTypes.PrintMode printMode, StatusTypes.PrinterStatus printerStatus, Context context) {
        // Same steps as printData, except the builder gets null as its data, so the output comes
        // from the template alone.
        BasePrinter printer = null;
        try {
            printer = createPrinter(printMode, printerStatus, context);

            // The printer is opened before the template is read. A missing or invalid template
            // therefore closes it again before the message is returned.
            if (printer.open(templateName, context)) {
                PrinterTemplate printerTemplate = PrinterTemplateDao.getPrinterTemplate(templateName, context);
                if (printerTemplate != null) {
                    final Gson codec = new Gson();
                    // A null document means the stored JSON decoded to nothing, such as an empty
                    // string; JSON that fails to parse throws and ends in the catch block instead.
                    final Document document = codec.fromJson(printerTemplate.template, Document.class);
                    if (document != null) {
                        final PrintJobBuilder builder = document.getBuilder();
                        if (builder != null) {
                            ReceiptItems items = builder.build(null, printer.getConfig(), printer.getTemplate(), context);
                            printer.print(items);
                            return new PrintResult(printer);
                        }
                        else {
                            closeAfterDelay(printer, 0);
                            return new PrintResult(context.getString(R.string.template_invalid, templateName));
                        }
                    }
                    else {
                        closeAfterDelay(printer, 0);
                        return new PrintResult(context.getString(R.string.template_invalid, templateName));
                    }
                }
                else {
                    closeAfterDelay(printer, 0);
                    return new PrintResult(new String[] { context.getString(R.string.template_not_found, templateName),
                            context.getString(R.string.template_not_found_detail),
                            context.getString(R.string.template_not_found_hint) });
                }
            }
            else {
                return new PrintResult("Printer Error....");
            }
        }
        catch(Exception ex) {
            closeAfterDelay(printer, 0);
            return new PrintResult(new String[] { "Exception", ex.getMessage() } );
        }
    }

    /**
     * After a successful open, each branch either prints and returns the open printer, or closes
     * it and returns messages. A missing template gives three lines (not found, detail, hint), and
     * no document or no builder gives one invalid-template line. A failed open returns "Printer
     * Error...." and leaves the printer as it is.
     */
    private static PrintResult printData(String templateName, Exportable exportable, StatusTypes.PrintMode printMode, StatusTypes.PrinterStatus printerStatus, Context context) {

        BasePrinter printer = null;
        try {
            printer =  createPrinter(printMode, printerStatus, context);

            if (printer.open(templateName, context)) {
                PrinterTemplate printerTemplate = PrinterTemplateDao.getPrinterTemplate(templateName, context);
                if (printerTemplate != null) {
                    final Gson codec = new Gson();
                    final Document document = codec.fromJson(printerTemplate.template, Document.class);
                    if (document != null) {
                        final PrintJobBuilder builder = document.getBuilder();
                        if (builder != null) {
                            ReceiptItems items = builder.build(exportable, printer.getConfig(), printer.getTemplate(), context);
                            printer.print(items);
                            return new PrintResult(printer);
                        }
                        else {
                            closeAfterDelay(printer, 0);
                            return new PrintResult(context.getString(R.string.template_invalid, templateName));
                        }
                    }
                    else {
                        closeAfterDelay(printer, 0);
                        return new PrintResult(context.getString(R.string.template_invalid, templateName));
                    }
                }
                else {
                    closeAfterDelay(printer, 0);
                    return new PrintResult(new String[] { context.getString(R.string.template_not_found, templateName),
                            context.getString(R.string.template_not_found_detail),
                            context.getString(R.string.template_not_found_hint) });
                }
            }
            else {
                return new PrintResult("Printer Error....");
            }
        }
        catch(Exception ex) {
            closeAfterDelay(printer, 0);
            return new PrintResult(new String[] { "Exception", ex.getMessage() } );
        }
    }

    /*****************************************************************************************
     *                                Creating & Closing
     */

    private static BasePrinter createPrinter(StatusTypes.PrintMode printMode, StatusTypes.PrinterStatus printerStatus, Context context) {
        // With PrintMode.Nothing both setups stay null and the printer is built with a null setup.
        // The device check in DeviceUtils selects SdkPrinter; otherwise a BluetoothPrinter is
        // used.
        BasePrinter printer;
        BluetoothSetup bluetoothSetup = null;
        SdkSetup wiseasySetup = null;

        // Create the setups only when a print mode is given
        if (printMode != StatusTypes.PrintMode.Nothing) {
            bluetoothSetup = new BluetoothSetup(printMode, printerStatus, context);
            wiseasySetup = new SdkSetup(printMode, printerStatus, context);
        }

        // Initialise a specific implementation
        if (DeviceUtils.isWiseasyDevice()) {
            printer = new SdkPrinter(wiseasySetup);
        }
        else {
            printer = new BluetoothPrinter(bluetoothSetup);
        }

        // Link the printer back to the bluetooth setup
        if (bluetoothSetup != null) {
            // The Bluetooth setup is linked even when an SdkPrinter was chosen, provided a print
            // mode was given.
            bluetoothSetup.attachPrinter(printer);
        }

        return printer;
    }

    /**
     * A positive delay posts the close to a Handler on the calling thread's Looper, which that
     * thread must have. Every call in this class passes 0, so closing here is synchronous.
     */
    private static void closeAfterDelay(BasePrinter printer, int delay) {
        if (printer==null) {
            return;
        }
        if (delay>0) {
            final Handler handler = new Handler();
            handler.postDelayed(() -> close(printer), delay);
        }
        else {
            printer.close();
        }
    }

    private static void close(BasePrinter printer) {
        printer.close();
    }
}
