/*
 * Stand-in server (not part of the app): the endpoints of the vendor's SEV server (SevUrl), where
 * the app sends the sales it recorded and signed. See StandInServer.
 *
 * State used, per driver (the one whose open session the request carries under "a"):
 *   sevTransactions[]   the transactions received: {id, agency, mandataire, number, signature,
 *                       total, date, invoice (as sent)}; the server numbers them (TransactionID)
 *                       and refuses a number that is not above the mandataire's last one
 *   sevPin, sevUserCode, sevEmail   the SEV PIN, user code and default email (login options)
 *   sevReports[]        the user reports sent by email
 * and the seeded lists: sevMandataires (the mandataire and device registration of a driver, per
 * agency), sevTaxes (tax definitions and rates), sevTransactionErrors (per driver), sevAgencies,
 * and sevReferenceData (the invoice templates, detail templates, lists, payment types and their
 * relations, kept as the app's reference-data reply reads them: one-letter keys).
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

import com.pelterix.common.sev.types.BatchSubmitter;
import com.pelterix.common.sev.types.CompanyInfo;
import com.pelterix.common.sev.types.InvoiceHeader;
import com.pelterix.common.sev.types.InvoiceLine;
import com.pelterix.common.sev.types.InvoiceSubmitter;
import com.pelterix.common.sev.types.Line;
import com.pelterix.common.sev.types.LineBundle;
import com.pelterix.common.sev.types.LineItem;
import com.pelterix.common.sev.types.NamedValue;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.PingRequest;
import com.pelterix.common.sev.types.PingResponse;
import com.pelterix.common.sev.types.ProductInfo;
import com.pelterix.common.sev.types.Rate;
import com.pelterix.common.sev.types.Slot;
import com.pelterix.common.sev.types.SyncPayload;
import com.pelterix.common.types.ActionResult;
import com.pelterix.common.types.DeviceProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class SevEndpoints {

    private SevEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle("SendTrx", SevEndpoints::sendTransaction);
        server.handle("SendtrxBatch", SevEndpoints::sendBatch);
        server.handle("GetSevData", SevEndpoints::sevData);
        server.handle("GetTrxs", SevEndpoints::transactionList);
        server.handle("GetTrx", SevEndpoints::transaction);
        server.handle("ChangePin", SevEndpoints::changePin);
        server.handle("DefaultEmail", SevEndpoints::defaultEmail);
        server.handle("EmailUserRpt", SevEndpoints::emailUserReport);
    }

    /** The SEV options of the login reply: PIN, user code and default email; never a licence. */
    static void options(JsonObject driver, DeviceProfile profile) {
        profile.serial = driver.has("sevPin") ? driver.get("sevPin").getAsString() : null;
        profile.userCode = driver.has("sevUserCode") ? driver.get("sevUserCode").getAsString() : null;
        profile.locale = driver.has("sevEmail") ? driver.get("sevEmail").getAsString() : null;
        if (driver.has("tags")) {
            profile.tags = new com.google.gson.Gson().fromJson(driver.get("tags"), String[].class);
        }
    }

    /** The revenue agencies that a SEV driver records sales for (GetDriverData), none for others. */
    static ArrayList<NamedValue> agencies(JsonObject driver, StandInServer server) {
        ArrayList<NamedValue> agencies = new ArrayList<>();
        if (driver.get("sev").getAsBoolean()) {
            for (JsonElement element : server.state().getAsJsonArray("sevAgencies")) {
                JsonObject agency = element.getAsJsonObject();
                agencies.add(new NamedValue(text(agency, "id"), text(agency, "name"), text(agency, "description")));
            }
        }
        return agencies;
    }

    /** The seeded reference data of the SEV screens (GetApplicationData), as its reply reads it. */
    static JsonObject referenceData(StandInServer server) {
        return server.state().has("sevReferenceData") ? server.state().getAsJsonObject("sevReferenceData") : new JsonObject();
    }

    private static String text(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsString() : null;
    }

    private static ActionResult error(String text) {
        ActionResult result = new ActionResult();
        result.message = "err";
        result.arguments = new String[]{text};
        return result;
    }

    /**
     * /GetSevData: what the SEV screens need of the driver: transaction errors, the user reports of
     * each year computed from the transactions received, the mandataire with its last number and
     * signature, the device registration (SevInfo) and the taxes.
     */
    private static Object sevData(StandInServer.Request request, StandInServer server) {
        SyncPayload reply = LoginEndpoints.emptyLists(new SyncPayload());
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        String uid = driver.get("uid").getAsString();
        reply.status = 1;
        for (JsonElement element : server.state().getAsJsonArray("sevTransactionErrors")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("driver").getAsString().equals(uid)) {
                InvoiceHeader error = new InvoiceHeader();
                error.id = text(row, "uid");
                error.name = text(row, "agency");
                error.customerCode = text(row, "number");
                error.customerName = text(row, "data");
                error.date = text(row, "date");
                reply.invoices.add(error);
            }
        }
        JsonObject mandataire = server.find("sevMandataires", "driver", uid);
        JsonArray tokens = new JsonArray();
        if (mandataire != null) {
            String agency = text(mandataire, "agency");
            reply.customer = new Operation();
            reply.customer.id = text(mandataire, "id");
            reply.customer.name = text(mandataire, "name");
            reply.customer.address = text(mandataire, "address");
            reply.customer.city = text(mandataire, "city");
            reply.customer.zip = text(mandataire, "zip");
            reply.customer.phone = text(mandataire, "phone");
            reply.customer.email = text(mandataire, "email");
            Map<Integer, Slot> years = new LinkedHashMap<>();
            Map<String, Rate> taxes = new LinkedHashMap<>();
            JsonObject last = null;
            for (JsonElement element : transactions(driver)) {
                JsonObject trx = element.getAsJsonObject();
                if (!trx.get("agency").getAsString().equals(agency) || trx.get("number").getAsLong() == 0) {
                    continue;
                }
                if (last == null || trx.get("number").getAsLong() > last.get("number").getAsLong()) {
                    last = trx;
                }
                Invoice invoice = server.gson().fromJson(trx.get("invoice"), Invoice.class);
                int year = Integer.parseInt(trx.get("date").getAsString().substring(0, 4));
                Slot slot = years.computeIfAbsent(year, y -> new Slot(agency));
                slot.mode = year;
                slot.rows++;
                slot.cols += "RFER".equals(invoice.getHeader().name) ? 1 : 0;
                slot.ratio += invoice.getHeader().discount;
                slot.weight += invoice.getHeader().discount;
                for (Line tax : invoice.getTaxes() != null ? invoice.getTaxes() : new ArrayList<Line>()) {
                    slot.weight -= tax.value;
                    taxes.computeIfAbsent(year + "/" + tax.code, k -> new Rate(agency, year, tax.code, 0)).value += tax.value;
                }
            }
            reply.items.addAll(years.values());
            reply.payments.addAll(taxes.values());
            reply.customer.timestamp = last == null ? 0 : last.get("number").getAsLong();
            JsonObject token = new JsonObject();
            token.addProperty("a", agency);
            if (last != null) {
                token.add("b", last.get("signature"));
            }
            token.addProperty("c", reply.customer.timestamp);
            tokens.add(token);
            reply.products.add(new ProductInfo(text(mandataire, "device"), text(mandataire, "mevUrl"),
                    text(mandataire, "registration"), agency, (short) 1, (short) 1, text(mandataire, "message"),
                    text(mandataire, "designation"), text(mandataire, "version")));
        }
        reply.lines = new LineBundle();
        reply.lines.lines = new ArrayList<>();
        reply.lines.discounts = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("sevTaxes")) {
            JsonObject tax = element.getAsJsonObject();
            int id = tax.get("id").getAsInt();
            reply.lines.lines.add(new InvoiceLine(id, text(tax, "label"), tax.get("order").getAsInt(), text(tax, "reference")));
            reply.lines.discounts.add(new LineItem(id, "20000101000000", "29991231235959", tax.get("rate").getAsDouble()));
        }
        // the last number and signature of each agency ("e") is not a field the server can set
        JsonObject json = server.gson().toJsonTree(reply).getAsJsonObject();
        json.add("e", tokens);
        return json;
    }

    /** /GetTrxs: the transactions the server holds for the driver, with their TransactionID. */
    private static Object transactionList(StandInServer.Request request, StandInServer server) {
        BatchSubmitter reply = new BatchSubmitter();
        reply.invoices = new ArrayList<>();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        for (JsonElement element : transactions(driver)) {
            if (element.getAsJsonObject().get("number").getAsLong() > 0) {
                reply.invoices.add(server.gson().fromJson(element.getAsJsonObject().get("invoice"), Invoice.class));
            }
        }
        reply.revision = reply.invoices.size();
        reply.status = 1;
        return reply;
    }

    /** /GetTrx: one transaction of the driver, by its TransactionID or its display number ("c"). */
    private static Object transaction(StandInServer.Request request, StandInServer server) {
        InvoiceSubmitter reply = new InvoiceSubmitter();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        for (JsonElement element : transactions(driver)) {
            JsonObject trx = element.getAsJsonObject();
            Invoice invoice = server.gson().fromJson(trx.get("invoice"), Invoice.class);
            if (trx.get("id").getAsString().equals(request.get("c"))
                    || String.valueOf(invoice.getHeader().formattedNumber).equals(request.get("c"))) {
                reply.invoice = invoice;
                reply.status = 1;
                return reply;
            }
        }
        return LoginEndpoints.reply(reply, 0, "No transaction " + request.get("c"));
    }

    /** /ChangePin: c the current PIN, d the new one (4 characters). */
    private static Object changePin(StandInServer.Request request, StandInServer server) {
        PingRequest reply = new PingRequest();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
        } else if (!String.valueOf(request.get("c")).equals(text(driver, "sevPin"))) {
            reply.result = error("The current PIN is not correct.");
        } else if (request.get("d") == null || request.get("d").length() != 4) {
            reply.result = error("The new PIN must have 4 characters.");
        } else {
            driver.addProperty("sevPin", request.get("d"));
            reply.status = 1;
        }
        return reply;
    }

    /** /DefaultEmail: c the address that the receipts go to by default. */
    private static Object defaultEmail(StandInServer.Request request, StandInServer server) {
        PingResponse reply = new PingResponse();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
        } else if (request.get("c") == null || !request.get("c").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            reply.result = error("This is not an email address.");
        } else {
            driver.addProperty("sevEmail", request.get("c"));
            reply.status = 1;
        }
        return reply;
    }

    /** /EmailUserRpt: keeps the user report sent to the address in "e". */
    private static Object emailUserReport(StandInServer.Request request, StandInServer server) {
        CompanyInfo reply = new CompanyInfo();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        if (request.get("e") == null || !request.get("e").contains("@")) {
            return LoginEndpoints.reply(reply, 0, "This is not an email address.");
        }
        if (!driver.has("sevReports")) {
            driver.add("sevReports", new JsonArray());
        }
        driver.getAsJsonArray("sevReports").add(request.body);
        reply.status = 1;
        return reply;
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
        trx.addProperty("date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        header.taxCode = id;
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
