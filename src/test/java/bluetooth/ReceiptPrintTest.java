/*
 * Builds a receipt print job end to end under Robolectric from three saved inputs: a printer model
 * and paired address saved through PrinterPrefs, and a JSON template saved through
 * PrinterTemplateDao. PrintHelper.printSevTrx then prints an Invoice whose header carries the
 * values. The test reads every byte written to the shadow Bluetooth socket and checks the ESC/POS
 * sequence in order: reset and init code, styled lines, QR store and print, closing feeds.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.types.PrinterTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.core.PrintHelper;
import app.core.PrintResult;
import app.database.PrinterTemplateDao;
import printer.command.PrinterPrefs;
import printer.model.GroupEntry;
import printing.StatusTypes;

/** A SEV receipt rendered from its template goes to the paired printer as one ESC/POS job. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSevReceiptIsPrintedOnTheBluetoothPrinter() throws Exception {
        // Grants BLUETOOTH_CONNECT and turns the shadow default adapter on before printing starts.
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GroupEntry model = new GroupEntry();
        model.id = "M1";
        model.charset = "ISO-8859-1";
        model.lineWidth = 32;
        model.codeSize = 6;
        model.initCode = "1B7400";
        PrinterPrefs prefs = new PrinterPrefs();
        // The model supplies the charset, line width and hex init code of the job; the address
        // names the paired printer.
        prefs.saveInfo(model, context);
        prefs.saveAddress(context, "00:11:22:33:44:55", "Receipt printer");
        PrinterTemplate template = new PrinterTemplate();
        template.id = "SevTrx";
        template.template = "{\"elements\":["
                + "{\"type\":\"style\",\"alignment\":\"Center\",\"bold\":true},"
                + "{\"type\":\"text\",\"valueKey\":\"mandataire\"},"
                + "{\"type\":\"style\",\"alignment\":\"Left\",\"bold\":false},"
                + "{\"type\":\"text\",\"valueKey\":\"number\",\"text\":\"Receipt #%s\"},"
                + "{\"type\":\"text\",\"valueKey\":\"total\",\"text\":\"TOTAL %.2f $\"},"
                + "{\"type\":\"link\",\"valueKey\":\"qr\"}]}";
        ArrayList<PrinterTemplate> templates = new ArrayList<>();
        templates.add(template);
        PrinterTemplateDao.savePrinterTemplates(templates, true, context);
        InvoiceRecord header = new InvoiceRecord("ARQ");
        header.customerCode = "Taxi Central";
        header.number = 42;
        header.discount = 14.38;
        header.terms = "https://mev.example/qr?no=00042";

        // The invoice has only a header, with empty item lists, so the job holds just the
        // template's lines.
        PrintResult result = PrintHelper.printSevTrx(new Invoice(header, new ArrayList<>(), new ArrayList<>()), null,
                StatusTypes.PrintMode.Display, context);

        // PrintResult's printer field is read by reflection to reach the Bluetooth link behind it.
        BluetoothPrinter printer = ReflectionHelpers.getField(result, "printer");
        BluetoothPrinter2 link = printer.connection;
        // The socket may appear only after printSevTrx returns, so the test polls every 10 ms for
        // up to 10 seconds, then fails on a null socket.
        long end = System.currentTimeMillis() + 10000;
        while (link.socket == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNotNull("no socket opened", link.socket);
        InputStream sink = shadowOf(link.socket).getOutputStreamSink();
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        // Copies the shadow socket's output sink byte by byte until read returns -1.
        for (int b; (b = sink.read()) >= 0; ) {
            job.write(b);
        }
        // ISO-8859-1 maps each byte to one char, so the string indices below are byte offsets.
        String sent = new String(job.toByteArray(), StandardCharsets.ISO_8859_1);

        // init, the model's init code, then the centred bold name and the left-aligned lines
        assertTrue(sent.startsWith("\033@\033t\0\033a\001\033E\001"));
        // customerCode fills the centred bold line; right after its newline the next style turns
        // to left alignment with bold off.
        assertTrue(sent.contains("Taxi Central\n\033a\0\033E\0"));
        // Number 42 fills "Receipt #%s", and 14.38 is formatted by "%.2f" to two decimals.
        assertTrue(sent.contains("Receipt #42\nTOTAL 14.38 $\n"));
        // the QR code is stored in the printer's symbol area, then printed
        int qr = sent.indexOf("\035(k\042\0001P0https://mev.example/qr?no=00042");
        // The store command's length byte, octal 042 or 34, counts the 31-byte URL plus the three
        // bytes "1P0".
        assertTrue(qr > 0);
        // The 8 header bytes plus the 31-byte URL make 39, so the print command must follow the
        // stored data directly.
        assertEquals(qr + 39, sent.indexOf("\035(k\003\0001Q0"));
        assertTrue(sent.endsWith("\n\n\n\n\033@"));
    }
}
