/*
 * Checks that InvoiceDao stores an invoice header with its lines and taxes and reads them back,
 * that new line ids follow the stored ones, and that a schema upgrade keeps stored invoices. The
 * invoice helper builds one header, two fare lines and one tax, all keyed by the given id.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Line;
import com.pelterix.common.sev.types.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SevDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Invoice invoice(int id, String agency, long number) {
        InvoiceRecord header = new InvoiceRecord(agency);
        header.type = id;
        header.number = number;
        header.formattedNumber = "A-" + number;
        header.issueDate = "202503140830";
        header.discount = 28.74;
        ArrayList<Product> lines = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            Product line = new Product();
            line.id = id * 10 + i;
            line.level = id;
            line.used = i * 30;
            line.weight = i;
            line.price = 12.5;
            line.ratio = 12.5 * i;
            line.title = "FARE" + i;
            line.name = "Fare " + i;
            lines.add(line);
        }
        ArrayList<Line> taxes = new ArrayList<>();
        taxes.add(new Line(id, 1, 5.0, 1.25, "GST", "T1"));
        return new Invoice(header, taxes, lines);
    }

    @Test
    public void anInvoiceIsSavedAndReadBackWithItsLinesAndTaxes() {
        int id = 1;

        assertTrue(InvoiceDao.saveNewBundle(invoice(id, "AG-1", 1001), context));

        Invoice back = InvoiceDao.getInvoiceBundle(id, context);
        assertEquals("A-1001", back.getHeader().formattedNumber);
        // The agency passed to the InvoiceRecord constructor is read back as payload.
        assertEquals("AG-1", back.getHeader().payload);
        assertEquals(28.74, back.getHeader().discount, 1e-9);
        assertEquals(2, back.getLines().size());
        assertEquals("FARE1", back.getLines().get(0).title);
        assertEquals(25.0, back.getLines().get(1).ratio, 1e-9);
        assertEquals(1, back.getTaxes().size());
        assertEquals("GST", back.getTaxes().get(0).name);
        assertEquals("T1", back.getTaxes().get(0).unit);
        // New lines of any invoice take their ids after the stored lines.
        assertEquals(13, InvoiceDao.getNextInvoiceId(context));
    }

    @Test
    public void anUpgradeKeepsTheStoredInvoices() {
        SevDatabaseHelper helper = new SevDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        InvoiceDao.saveNewBundleInDb(invoice(7, "AG-1", 1007), db);

        // Upgrading from the version just below the current one runs the migration on a database
        // that already holds invoice 7.
        helper.onUpgrade(db, SevDatabaseHelper.getDbVersion() - 1, SevDatabaseHelper.getDbVersion());

        Invoice back = InvoiceDao.readInvoiceBundle(7, db);
        assertEquals(1007, back.getHeader().number);
        assertEquals(2, back.getLines().size());
        assertEquals(1, back.getTaxes().size());
        db.close();
    }
}
