/*
 * Stand-in server (not part of the app): the endpoints of the vendor's SEV server (SevUrl), where
 * the app sends the sales it recorded and signed. See StandInServer.
 *
 * State used, per driver (the one whose open session the request carries under "a"):
 *   sevTransactions[]   the transactions received: {id, agency, mandataire, number, signature,
 *                       total, invoice (as sent)}; the server numbers them (TransactionID) and
 *                       refuses a number that is not above the mandataire's last one
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelterix.common.sev.types.CustomerInfo;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.ProductSummary;
import com.pelterix.common.types.ResultWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

final class SevEndpoints {

    private SevEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle("SendTrx", SevEndpoints::sendTransaction);
        server.handle("SendtrxBatch", SevEndpoints::sendBatch);
    }

    private static JsonArray transactions(JsonObject driver) {
        if (!driver.has("sevTransactions")) {
            driver.add("sevTransactions", new JsonArray());
        }
        return driver.getAsJsonArray("sevTransactions");
    }

    /** The highest number recorded for the mandataire of that agency, 0 without any. */
    private static long lastNumber(JsonArray transactions, InvoiceRecord header) {
        long last = 0;
        for (JsonElement element : transactions) {
            JsonObject trx = element.getAsJsonObject();
            if (trx.get("agency").getAsString().equals(header.payload)
                    && trx.get("mandataire").getAsString().equals(String.valueOf(header.owner))) {
                last = Math.max(last, trx.get("number").getAsLong());
            }
        }
        return last;
    }

    /**
     * Records one signed transaction; null when it is refused (no signature, or copies aside, a
     * number already used).
     */
    private static String record(JsonArray transactions, Invoice invoice, StandInServer server) {
        InvoiceRecord header = invoice != null ? invoice.getHeader() : null;
        if (header == null || header.shippingAddress == null || header.shippingAddress.isEmpty()) {
            return null;
        }
        boolean copy = "DUP".equals(header.taxAmount) || "RPR".equals(header.taxAmount);
        if (!copy && header.number <= lastNumber(transactions, header)) {
            return null;
        }
        String id = "TRX-" + (transactions.size() + 1);
        JsonObject trx = new JsonObject();
        trx.addProperty("id", id);
        trx.addProperty("agency", header.payload);
        trx.addProperty("mandataire", String.valueOf(header.owner));
        trx.addProperty("number", copy ? 0 : header.number);
        trx.addProperty("signature", header.shippingAddress);
        trx.addProperty("total", header.discount);
        trx.add("invoice", server.gson().toJsonTree(invoice));
        transactions.add(trx);
        return id;
    }

    private static <T extends ResultWrapper> T refused(T reply, String message) {
        reply.status = 0;
        reply.message = message;
        return reply;
    }

    /** /SendTrx: ActionRecord {a session, b language, c invoice}; replies with the transaction id. */
    private static Object sendTransaction(StandInServer.Request request, StandInServer server) {
        CustomerInfo reply = new CustomerInfo();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = -20;
            return reply;
        }
        Invoice invoice = request.body.has("c") ? server.gson().fromJson(request.body.get("c"), Invoice.class) : null;
        String id = record(transactions(driver), invoice, server);
        if (id == null) {
            return refused(reply, "transaction refused");
        }
        reply.status = 1;
        reply.customerCode = id;
        reply.address = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return reply;
    }

    /** /SendtrxBatch: ItemGroup {a session, b language, c invoices}; all or nothing. */
    private static Object sendBatch(StandInServer.Request request, StandInServer server) {
        ProductSummary reply = new ProductSummary();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = -20;
            return reply;
        }
        JsonArray kept = transactions(driver).deepCopy();
        Invoice[] invoices = request.body.has("c") ? server.gson().fromJson(request.body.get("c"), Invoice[].class) : new Invoice[0];
        for (Invoice invoice : invoices) {
            if (record(kept, invoice, server) == null) {
                return refused(reply, "transaction refused");
            }
        }
        driver.add("sevTransactions", kept);
        reply.status = 1;
        return reply;
    }
}
