/*
 * Exercises the SEV billing path end to end. setUp points the SEV address at a local test server,
 * seeds the mandataire, tax, rate, fare template and list tables, and enrols an EC key with a
 * self-signed certificate. The first test builds a receipt from those templates, totals, numbers
 * and signs it, and sends it. It then checks the server's record and verifies the QR signature
 * against the enrolled key. The other two tests store sales directly through TrxRecorder and read
 * the yearly SalesReceipt totals back.
 */
package app.billing.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.pelterix.common.sev.types.Account;
import com.pelterix.common.sev.types.ActionRecord;
import com.pelterix.common.sev.types.Customer;
import com.pelterix.common.sev.types.CustomerInfo;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceLine;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Line;
import com.pelterix.common.sev.types.LineItem;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.ReceiptLine;
import com.pelterix.hyprapro.TestSupport;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import app.core.AppSettings;
import app.core.CertificateKeyStore;
import app.core.DateUtils;
import app.database.SettingsStore;
import app.db.InvoiceDao;
import app.db.InvoiceDetailDefinitionDao;
import app.db.InvoiceDetailTemplateDao;
import app.db.ListDao;
import app.db.MandataireDao;
import app.db.SevDatabaseHelper;
import app.db.TaxDefinitionStore;
import app.db.TaxRateStore;
import app.signature.SignatureGenerator;
import standin.AndroidKeyStoreProvider;
import standin.StandInServer;

/** A closing receipt is built from its template, signed with the mandataire's key and sent. */
@RunWith(RobolectricTestRunner.class)
public class SevTransactionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * The key pair enrol creates in setUp; the first test verifies the recorded signature with its
     * public half.
     */
    private KeyPair key;

    @Before
    public void setUp() throws Exception {
        // Comes before enrol, which stores the private key and certificates through
        // CertificateKeyStore.
        AndroidKeyStoreProvider.install();
        server = StandInServer.start();
        // The server must already be started so its SEV base URL is known; SEV requests of this
        // test then go to it.
        SettingsStore.setSevUrl(server.baseUrl(StandInServer.SEV), context);
        // Drops any settings snapshot a previous test left behind.
        AppSettings.reset();
        seedTemplates();
        // Agency ARQ and mandataire M-1 are the same identifiers the seeded mandataire and the
        // first test use.
        key = enrol("ARQ", "M-1");
    }

    @After
    public void tearDown() {
        TestSupport.finish(server);
    }

    /**
     * Fills the SEV tables that SevInvoiceFactory and computeTotals read: one mandataire, two
     * taxes with their rates, one fare template with its definition, and the list tying the fare
     * to its taxes. The database is closed at the end so the code under test opens its own.
     */
    private void seedTemplates() {
        SQLiteDatabase db = new SevDatabaseHelper(context).getWritableDatabase();
        Operation mandataire = new Operation();
        mandataire.id = "M-1";
        mandataire.name = "Taxi Central";
        // The first test expects the receipt number 42 after assignNextNumber runs on this
        // mandataire.
        mandataire.timestamp = 41;
        MandataireDao.saveMandataire(mandataire, db);
        ArrayList<InvoiceLine> taxes = new ArrayList<>();
        taxes.add(new InvoiceLine(1, "TPS", 1, "123456789RT0001"));
        taxes.add(new InvoiceLine(2, "TVQ", 2, "1234567890TQ0001"));
        TaxDefinitionStore.replaceAll(taxes, db);
        ArrayList<LineItem> rates = new ArrayList<>();
        // Both rates cover a window that includes the current time, so computeTotals finds them: 5
        // % for tax 1 and 9.975 % for tax 2.
        rates.add(new LineItem(1, "20000101000000", "29991231000000", 0.05));
        rates.add(new LineItem(2, "20000101000000", "29991231000000", 0.09975));
        TaxRateStore.replaceAll(rates, db);
        ReceiptLine fare = new ReceiptLine();
        fare.id = 7;
        fare.count = 3;
        fare.label = "FARE";
        fare.description = "FP";
        fare.quantity = 1;
        // One unit at 12.50 is the whole pre-tax amount of the receipt.
        fare.price = 12.5;
        fare.kind = 1;
        fare.status = 1;
        ArrayList<ReceiptLine> lines = new ArrayList<>();
        lines.add(fare);
        InvoiceDetailTemplateDao.replaceAll(lines, db);
        Customer definition = new Customer();
        // Same id 7 as the fare template above.
        definition.id = 7;
        definition.firstName = "FARE";
        definition.lastName = "Fare";
        ArrayList<Customer> definitions = new ArrayList<>();
        definitions.add(definition);
        InvoiceDetailDefinitionDao.saveDefinitions(definitions, db);
        Account taxable = new Account();
        taxable.code = "tax";
        taxable.subtitle = "FP";
        // The list coded tax gives FP, the fare's description, the tax ids 1 and 2; the expected
        // total depends on the fare being charged both.
        taxable.reference = "1,2";
        ArrayList<Account> lists = new ArrayList<>();
        lists.add(taxable);
        ListDao.saveLists(lists, db);
        db.close();
    }

    /** What the SEV enrolment leaves on the device: an EC key and its certificate in the key store. */
    private KeyPair enrol(String agency, String mandataire) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // The secp256r1 key matches the SHA-256 ECDSA signatures made and verified in this class.
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        // Issuer and subject are the same name, so the certificate is self-signed by the key it
        // certifies.
        X500Name name = new X500Name("CN=TRP-Taxi Central");
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        tbs.setSerialNumber(new ASN1Integer(1));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        // Valid from one day back (86400000 ms) to 365 days ahead, so small clock differences
        // can't make it not yet valid.
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 365 * 86400000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        tbs.setSignature(algorithm);
        TBSCertificate certificate = tbs.generateTBSCertificate();
        // Signs the DER of the to-be-signed part; the same algorithm identifier sits inside that
        // part and after it.
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(pair.getPrivate());
        signer.update(certificate.getEncoded());
        // To-be-signed part, algorithm and signature bits, in this order, form the X.509
        // Certificate sequence.
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(certificate);
        parts.add(algorithm);
        parts.add(new DERBitString(signer.sign()));
        // The MIME encoder breaks the base64 into lines of 76 characters, the layout PEM uses.
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(new DERSequence(parts).getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        // The same PEM is passed as both certificates; the store must report two entries.
        assertTrue(CertificateKeyStore.storeCertificates(agency, mandataire, pair.getPrivate(), pem, pem).size() == 2);
        return pair;
    }

    @Test
    public void aClosingReceiptIsComputedSignedAndRecordedByTheSevServer() throws Exception {
        // Opens a session as driver1; this driver object is where the server records the
        // transaction, read back below.
        JsonObject driver = server.find("drivers", "user", "driver1");
        String session = server.openSession(driver);
        Operation mandataire = MandataireDao.getMandataire(context);

        // Builds a receipt for the seeded mandataire from the templates; saving and reloading by
        // the header's type gives the stored form that computeTotals then works on.
        Invoice invoice = SevInvoiceFactory.create("ARQ", mandataire, "driver1", 3, "D-1001", null, null,
                -1, 1.0, true, context);
        assertTrue(InvoiceDao.saveBundle(invoice, false, context));
        invoice = InvoiceDao.getInvoiceBundle(invoice.getHeader().type, context);
        // Totals come from the reloaded lines, taxes and rates; header.discount ends up holding
        // the tax-inclusive total.
        invoice.computeTotals(context);
        InvoiceRecord header = invoice.getHeader();
        header.transactionType = "RFER";
        header.printMode = "FAC";
        header.shippingMethod = "PAP";
        // Numbering follows the transaction fields and precedes signing, since the number is among
        // the fields the QR code carries.
        header.assignNextNumber(mandataire);
        String date = DateUtils.formatCompactSecond(new Date());
        SignatureGenerator signed = new SignatureGenerator(header, invoice.getTaxes(), date, "FAC",
                mandataire.type, null, "https://mev.example/qr");
        // The signature, QR URL and thumbprint go into these header fields; terms is parsed as the
        // QR URL further down.
        header.shippingAddress = signed.getSignature();
        header.terms = signed.getQrCode();
        header.paymentMethod = signed.getThumbprint();

        AtomicReference<CustomerInfo> reply = new AtomicReference<>();
        // The reply lands in the AtomicReference; any error fails the test from inside the
        // listener.
        SevRequests.sendTrx(context, null, new ActionRecord(session, invoice, "ARQ", "fr", context), reply::set,
                error -> fail(String.valueOf(error)));
        // No assertion runs before the listener has stored a reply.
        TestSupport.idleUntil(() -> reply.get() != null);

        // 12.50 of fare, 0.63 of TPS (5 %) and 1.25 of TVQ (9.975 %)
        assertEquals(14.38, header.discount, 1e-9);
        assertEquals(1, reply.get().status);
        JsonObject recorded = driver.getAsJsonArray("sevTransactions").get(0).getAsJsonObject();
        // The server's id for the recorded transaction comes back in customerCode.
        assertEquals(recorded.get("id").getAsString(), reply.get().customerCode);
        assertEquals(42, recorded.get("number").getAsLong());
        assertEquals(14.38, recorded.get("total").getAsDouble(), 1e-9);

        // The QR code carries the signed fields in order; the signature verifies for them with the
        // mandataire's certificate.
        Uri qr = Uri.parse(header.terms);
        StringBuilder data = new StringBuilder();
        for (String field : qr.getQueryParameterNames()) {
            // sig and em are left out; the other values, joined in the order they appear in the
            // URL, are the signed message.
            if (!field.equals("sig") && !field.equals("em")) {
                data.append(qr.getQueryParameter(field));
            }
        }
        // Receipt number 42 appears zero-padded to five digits.
        assertEquals("00042", qr.getQueryParameter("no"));
        // The P1363 form takes r and s concatenated rather than DER, matching the bytes decoded
        // from the server's record.
        Signature verifier = Signature.getInstance("SHA256withECDSAinP1363Format");
        verifier.initVerify(key.getPublic());
        verifier.update(data.toString().getBytes("UTF-8"));
        assertTrue(verifier.verify(android.util.Base64.decode(recorded.get("signature").getAsString(), android.util.Base64.NO_WRAP)));
    }

    /** A paid fare of 2026 (RFER / OPE / FAC), as InvoiceActionHandler hands it to TrxRecorder. */
    private static InvoiceRecord sale(double tax) {
        InvoiceRecord sale = new InvoiceRecord("ARQ");
        sale.endDate = "20260315120000";
        sale.transactionType = "RFER";
        sale.transactionMode = "OPE";
        sale.printMode = "FAC";
        sale.subtotal = 12.5;
        sale.tax = tax;
        // discount holds fare plus tax, the same field computeTotals fills with the total in the
        // first test.
        sale.discount = 12.5 + tax;
        return sale;
    }

    @Test
    public void aTaxFirstChargedOnALaterSaleIsTotalledInTheUserReport() {
        SQLiteDatabase db = new SevDatabaseHelper(context).getWritableDatabase();
        ArrayList<Line> tps = new ArrayList<>();
        // The first sale carries TPS only, the second TPS and TVQ; the report must sum TPS over
        // both (0.63 + 0.63 = 1.26) and take TVQ from the second alone (1.25).
        tps.add(new Line(1, 1, 12.5, 0.63, "TPS", "%"));
        TrxRecorder.storeTrx(sale(0.63), tps, db);
        ArrayList<Line> both = new ArrayList<>(tps);
        both.add(new Line(2, 2, 12.5, 1.25, "TVQ", "%"));
        TrxRecorder.storeTrx(sale(1.88), both, db);
        db.close();

        // Report for agency ARQ over the year of the sales' end date.
        SalesReceipt report = new SalesReceipt("ARQ", 2026, context);
        assertEquals(1.26, report.tax1Amount, 1e-9);
        assertEquals(1.25, report.tax2Amount, 1e-9);
    }

    @Test
    public void theSalesSummaryOfAYearWithOneTaxShowsItsAmounts() {
        SQLiteDatabase db = new SevDatabaseHelper(context).getWritableDatabase();
        ArrayList<Line> tps = new ArrayList<>();
        tps.add(new Line(1, 1, 12.5, 0.63, "TPS", "%"));
        TrxRecorder.storeTrx(sale(0.63), tps, db);
        db.close();

        // Entries 4 and 5 are the two tax amounts; the tax never charged must read 0.0, since a
        // null would fail the Double unboxing.
        Object[] summary = (Object[]) new SalesReceipt("ARQ", 2026, context).onExportableValue("summary-of-sales", context);
        assertEquals(0.63, (Double) summary[4], 1e-9);
        assertEquals(0.0, (Double) summary[5], 1e-9);
    }
}
