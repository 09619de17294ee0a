/*
 * Checks what the print paths send to two printers: the bluetooth printer and the built-in printer
 * of a POS terminal. PrintedJobs collects the bluetooth printer's jobs as text. The built-in
 * printer is selected by setting the device manufacturer, and InnerPrinter records its committed
 * jobs as lists of call strings. Setup logs in, enables bluetooth and builds a bare Activity as
 * the context for PrintHelper. Jobs come from a page's JavaScript bridge, obtained through
 * openPage, or from PrintHelper directly. builtInJob polls for the job that follows a count taken
 * before printing, and printedText keeps only that job's text calls.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.core.PrintHelper;
import app.core.PrintResult;
import app.database.PrinterTemplateDao;

import bluetooth.PrintedJobs;

import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.types.TicketData;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.print.ui.DemoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import printing.StatusTypes;
import sdk.InnerPrinter;
import standin.StandInServer;

/** Printing from the screens that print, on the bluetooth printer and on the built-in printer of a POS terminal; the print library's sample screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintedJobs.class)
public class PrintJobsTest {

    StandInServer server;
    Activity context;

    @Before
    public void logIn() throws Exception {
        // The server is finished after each test in stopServer.
        server = TestSupport.loggedIn();
        // Bluetooth is enabled so that prints to the paired printer go ahead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A plain Activity is enough as the context for the PrintHelper calls.
        context = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
    }

    @Test
    public void aVadCheckFromTheSearchPagePrintsOnThePairedPrinter() throws Exception {
        WebViewActivity.JsBridge page = openPage("/Partners/Hypra/Web/Vad/SearchResult.aspx");

        // A check print first fetches the check from the server by its id and then asks for
        // confirmation.
        page.print("vad", "20261201073000");
        // Idling shows the confirmation dialog, whose positive button starts the print.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String job = PrintedJobs.nextJob();
        assertEquals("20261201073000", server.last("GetVad").get("c"));
        // driver1's printer is the 58 mm model (code page 0) that /GetPrn gave
        assertTrue(job.startsWith("\033@\033t\000\033a\001\033E\001"));
        assertTrue(job.contains("VEHICLE CHECK\n\033a\000\033E\000"));
        assertTrue(job.contains("Alex Martin\nPlate: T12 345\nPocket: 1001\n"));
    }

    @Test
    public void rawTextFromAPageIsAlignedAndStyledOnBothPrinters() throws Exception {
        // The tags [C], [L], [R] and [bold] set the alignment and boldness of the lines after
        // them, each tag on its own line.
        String text = "[C]\n[bold]\nTAXI CENTRAL\n[/bold]\n[L]\nFare 12.50 $\n[R]\nThank you";
        WebViewActivity.JsBridge page = openPage("/mobilepages/Boarding.aspx");

        page.print("text", text);

        assertEquals("\033@\033t\000\033a\001\033E\001TAXI CENTRAL\n\033E\000\033a\000Fare 12.50 $\n\033a\002Thank you\n\n\n\n\033@",
                PrintedJobs.nextJob());

        // Setting the manufacturer sends the next print to the built-in printer; the committed-job
        // count is taken first so builtInJob waits for the new job.
        ShadowBuild.setManufacturer("Wiseasy");
        int jobs = InnerPrinter.committedJobs().size();
        page.print("text", text);

        // There each styled line becomes a text call with font, size 20 and alignment, and bold is
        // appended only to the bold line.
        assertArrayEquals(new String[] {"text:TAXI CENTRAL|MONOSPACE|20|CENTER|bold", "text:Fare 12.50 $|MONOSPACE|20|LEFT",
                "text:Thank you|MONOSPACE|20|RIGHT"}, printedText(builtInJob(jobs)).toArray());
    }

    @Test
    public void aLineLongerThanTheModelsWidthWrapsAtIt() throws Exception {
        // The 41-character text breaks after its 32nd character, so the second printed line starts
        // with the space that followed it.
        PrintHelper.printTemplate("1200 Rue Sainte-Catherine Ouest, Montreal", StatusTypes.PrintMode.Display,
                StatusTypes.PrinterStatus.UNDEFINED, context);

        // the 58 mm model prints 32 characters a line
        assertTrue(PrintedJobs.nextJob().contains("\0001200 Rue Sainte-Catherine Ouest,\n Montreal\n\n"));
    }

    @Test
    public void aSevReceiptOnTheBuiltInPrinterPrintsItsTextAndQrCode() throws Exception {
        ShadowBuild.setManufacturer("Wiseasy");
        // A header with no lines: its customer code becomes the title, its number the receipt
        // line, its discount of 14.38 the total line, and its terms the QR code.
        InvoiceRecord header = new InvoiceRecord("ARQ");
        header.customerCode = "Taxi Central";
        header.number = 42;
        header.discount = 14.38;
        header.terms = "https://mev.example/qr?no=00042";
        int jobs = InnerPrinter.committedJobs().size();

        // The invoice is built with two empty lists.
        PrintHelper.printSevTrx(new Invoice(header, new ArrayList<>(), new ArrayList<>()), null, StatusTypes.PrintMode.Display, context);

        List<String> job = builtInJob(jobs);
        assertEquals(Arrays.asList("text:Taxi Central|MONOSPACE|20|CENTER|bold", "text:Receipt #42|MONOSPACE|20|LEFT",
                "text:TOTAL 14.38 $|MONOSPACE|20|LEFT"), printedText(job).subList(0, 3));
        // the 58 mm model prints its codes at size 6
        assertTrue(job.contains("qr:https://mev.example/qr?no=00042|6|CENTER"));
        // The last call of the job is a paper feed of 70.
        assertEquals("feed:70", job.get(job.size() - 1));
    }

    @Test
    public void aMissingTemplateGivesItsMessage() {
        // Saving an empty template list leaves no PickupCtr template for the print to use.
        PrinterTemplateDao.savePrinterTemplates(new ArrayList<>(), true, context);

        PrintResult result = PrintHelper.printPickupControl(new TicketData(), StatusTypes.PrintMode.Display, context);

        // The result's messages field, read through reflection, holds the not-found title naming
        // the template, the detail and the hint, in that order.
        assertArrayEquals(new String[] {context.getString(R.string.template_not_found, "PickupCtr"),
                context.getString(R.string.template_not_found_detail), context.getString(R.string.template_not_found_hint)},
                ReflectionHelpers.getField(result, "messages"));
    }

    @Test
    public void thePrintLibrarysSampleScreenPrintsItsDocument() throws Exception {
        // The sample screen prints its fixed document without any data entered.
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();

        demo.findViewById(R.id.print_button).performClick();

        // without data, the fixed parts of its document: the QR code of its link, then its styles and blank lines
        String job = PrintedJobs.nextJob();
        assertTrue(job.startsWith("\033@\033t\000\035(k\003\0001C\006"));
        assertTrue(job.contains("\035(k\027\0001P0http://www.google.ca\035(k\003\0001Q0\n\033a\001"));
        assertTrue(job.endsWith(" \n \n \n\n\n\n\033@"));
    }

    /** A page of the web server in the screen that shows pages, and the bridge it calls. */
    private static WebViewActivity.JsBridge openPage(String url) {
        // The page url and allowback go in the intent the screen is built from.
        Intent intent = new Intent().putExtra("url", url).putExtra("allowback", true);
        UrlWebViewActivity screen = Robolectric.buildActivity(UrlWebViewActivity.class, intent).setup().get();
        // The WebView is found by class, and the bridge registered under androidInterface is the
        // object the page's script calls.
        WebView view = (WebView) TestSupport.findView(screen.getWindow().getDecorView(), WebView.class);
        return (WebViewActivity.JsBridge) shadowOf(view).getJavascriptInterface("androidInterface");
    }

    /** Waits for the job that the built-in printer commits after the first done ones, and returns its calls. */
    private static List<String> builtInJob(int done) throws InterruptedException {
        // Polls for up to 10 seconds in 10 ms steps; if no new job arrives, get(done) fails the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (InnerPrinter.committedJobs().size() <= done && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Index done is the first job after the count, so with 3 jobs before printing the new job
        // is at index 3.
        return InnerPrinter.committedJobs().get(done);
    }

    private static List<String> printedText(List<String> job) {
        // Keeps only the calls starting with text:, in order, dropping the qr, feed and other
        // calls.
        List<String> text = new ArrayList<>();
        for (String call : job) {
            if (call.startsWith("text:")) {
                text.add(call);
            }
        }
        return text;
    }
}
