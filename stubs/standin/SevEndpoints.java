/*
 * Stand-in server (not part of the app): the endpoints of the vendor's SEV server (SevUrl), where
 * the app sends the sales it recorded and signed, and of its pay server (PayUrl), which follows the
 * card payments made with Square. See StandInServer.
 *
 * State used, per driver (the one whose open session the request carries under "a"):
 *   sevTransactions[]   the transactions received: {id (a UUID: their TransactionID), agency,
 *                       mandataire, number, signature, total, date, invoice (as sent)}; the
 *                       server refuses a number that is not above the mandataire's last one
 *   sevPin, sevUserCode, sevEmail   the SEV PIN, user code and default email (login options)
 *   sevReports[]        the user reports sent by email
 * vouchers[] (seeded: code, customer, pin when the customer must give one; trip once used)
 * paymentTransactions[] (the driver's payments, which /GetPayment and the payments page read,
 *                       PageEndpoints) the card payments started (pay/BeforePayment), PENDING until
 *                       CANCELLED or APPROVED
 * and the seeded lists: sevMandataires (the mandataire and device registration of a driver, per
 * agency; "enrolled" once register.aspx has issued the device's certificate), sevTaxes (tax
 * definitions and rates), sevTransactionErrors (per driver), sevAgencies, and sevReferenceData
 * (the invoice templates, detail templates, lists, payment types and their relations, kept as the
 * app's reference-data reply reads them: one-letter keys).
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
import com.pelterix.common.sev.types.ItemRef;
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
import com.pelterix.common.types.EntrySaver;
import com.pelterix.common.types.ReceiptSummary;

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
        server.handle("BeforePayment", SevEndpoints::beforePayment);
        server.handle("CancelPayment", SevEndpoints::endPayment);
        server.handle("ConfirmPayment", SevEndpoints::endPayment);
        server.handle("CheckVoucher", SevEndpoints::checkVoucher);
        server.handle("CheckCustomerPaymentPin", SevEndpoints::checkVoucherPin);
        server.handle("CreateRsvVoucher", SevEndpoints::createVoucherTrip);
        server.handle("transactionsSearchResult.aspx", SevEndpoints::searchPage);
        server.handle("hypralogin.aspx", SevEndpoints::enrolmentPage);
        server.handle("partnersubscriptions.aspx", SevEndpoints::enrolmentPage);
        server.handle("register.aspx", SevEndpoints::registerPage);
        server.handle("operationsReport.aspx", SevEndpoints::operationsPage);
    }

    /** A button calling the SEV screen's bridge(type, data[]). */
    private static String bridgeButton(String label, String type, String... data) {
        StringBuilder args = new StringBuilder();
        for (String value : data) {
            args.append(args.length() == 0 ? "" : ",").append('\'').append(value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")).append('\'');
        }
        return "<button onclick=\"androidInterface.bridge('" + type + "',[" + args + "])\">" + PageEndpoints.escape(label) + "</button>";
    }

    /**
     * The SEV enrolment page of an agency (rid): the driver's mandataire, a button that names it to
     * the app (before_arq_auth) and one that starts the registration (action register), after which
     * the page asks the app for its certificate request (csr) with the mandataire's details; once the
     * device is enrolled (register.aspx issued its certificate), it says so instead.
     */
    private static Object enrolmentPage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        if (driver == null) {
            return PageEndpoints.sessionClosed();
        }
        JsonObject mandataire = server.find("sevMandataires", "driver", driver.get("uid").getAsString());
        if (mandataire == null || !text(mandataire, "agency").equals(PageEndpoints.query(request, "rid"))) {
            return PageEndpoints.page("Sales recording", "<p>No mandataire of " + PageEndpoints.escape(PageEndpoints.query(request, "rid")) + " for you.</p>");
        }
        if (mandataire.has("enrolled")) {
            return PageEndpoints.page("Sales recording", PageEndpoints.row("Mandataire", text(mandataire, "name")),
                    "<p>This device is enrolled.</p>", PageEndpoints.row("SEV ID", text(mandataire, "registration")));
        }
        String[] names = driver.get("name").getAsString().split(" ");
        return PageEndpoints.page("Sales recording",
                PageEndpoints.row("Mandataire", text(mandataire, "name")),
                bridgeButton("Sign in", "before_arq_auth", text(mandataire, "id"), text(mandataire, "registration"), text(mandataire, "name")),
                bridgeButton("Register this device", "action", "register"),
                // the subject of the request, in the order the app reads it: unit, given name,
                // locality, province, country, surname
                bridgeButton("Request the certificate", "csr", text(mandataire, "name"), names[0], text(mandataire, "city"),
                        "QC", "CA", names[names.length - 1]));
    }

    /**
     * register.aspx?suid&rid&csr: issues the device's certificate for the request (a PKCS#10 PEM
     * body) signed by the stand-in's certificate authority, and a button that hands both
     * certificates to the app (certif); then the steps that the app goes on with: the registration
     * confirmed (confirm_registration, whose value comes back to addCurrentUserToARQ) and the SEV
     * data loaded (getSevData: the print template, and the page shown once done, replacePage).
     */
    private static Object registerPage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        if (driver == null) {
            return PageEndpoints.sessionClosed();
        }
        JsonObject mandataire = server.find("sevMandataires", "driver", driver.get("uid").getAsString());
        try {
            org.bouncycastle.pkcs.PKCS10CertificationRequest csr = new org.bouncycastle.pkcs.PKCS10CertificationRequest(
                    java.util.Base64.getMimeDecoder().decode(PageEndpoints.query(request, "csr").replaceAll("-----[^-]*-----", "")));
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("EC");
            generator.initialize(new java.security.spec.ECGenParameterSpec("secp256r1"));
            java.security.KeyPair authority = generator.generateKeyPair();
            org.bouncycastle.asn1.x500.X500Name issuer = new org.bouncycastle.asn1.x500.X500Name("CN=Stand-in PSI");
            Date from = new Date(System.currentTimeMillis() - 60000L), to = new Date(System.currentTimeMillis() + 365 * 86400000L);
            org.bouncycastle.operator.ContentSigner signer = new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withECDSA").build(authority.getPrivate());
            byte[] psi = new org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(issuer, java.math.BigInteger.ONE, from, to, issuer,
                    authority.getPublic()).build(signer).getEncoded();
            byte[] sev = new org.bouncycastle.cert.X509v3CertificateBuilder(issuer, java.math.BigInteger.valueOf(System.currentTimeMillis()),
                    from, to, csr.getSubject(), csr.getSubjectPublicKeyInfo()).build(signer).getEncoded();
            mandataire.addProperty("enrolled", true);
            // each value at the position where the app stores it (JsBridge "certif",
            // SevRegistrationTask.registerCertificate): the mode ("add": the registration goes on
            // with the current user), the mandataire's device, the device (SevInfo), the PSI and
            // SEV certificates, the MEV url and the SEV id
            String done = "/partners/sev/hyprapro/partnersubscriptions.aspx?suid=" + PageEndpoints.query(request, "suid")
                    + "&rid=" + PageEndpoints.query(request, "rid");
            return PageEndpoints.page("Certificate",
                    bridgeButton("Install the certificate", "certif", "add", text(mandataire, "device"), text(mandataire, "device"),
                            pem(psi), pem(sev), text(mandataire, "mevUrl"), text(mandataire, "registration")),
                    bridgeButton("Confirm the registration", "confirm_registration", done),
                    bridgeButton("Load the sales data", "getSevData", "SEV", done));
        } catch (Exception e) {
            return PageEndpoints.page("Certificate", "<p>The certificate request is not valid.</p>");
        }
    }

    private static String pem(byte[] der) {
        return "-----BEGIN CERTIFICATE-----\n" + java.util.Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der) + "\n-----END CERTIFICATE-----\n";
    }

    /**
     * The search result page: the driver's transactions (suid) of that mode whose display number
     * holds num, between start and end (yyyyMMddHHmm) and of that type; each with a button that
     * hands it to the screen's menu (setupSevTransactionInfo).
     */
    private static Object searchPage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        if (driver == null) {
            return PageEndpoints.sessionClosed();
        }
        String num = PageEndpoints.query(request, "num"), type = PageEndpoints.query(request, "type");
        String start = PageEndpoints.query(request, "start"), end = PageEndpoints.query(request, "end");
        StringBuilder body = new StringBuilder();
        for (JsonElement element : transactions(driver)) {
            JsonObject trx = element.getAsJsonObject();
            InvoiceRecord header = server.gson().fromJson(trx.get("invoice"), Invoice.class).getHeader();
            String minute = trx.get("date").getAsString().substring(0, 12);
            if (header.number == 0 || !String.valueOf(header.transactionMode).equals(PageEndpoints.query(request, "mode"))
                    || (num != null && !String.valueOf(header.formattedNumber).contains(num))
                    || (type != null && !type.equals(header.transactionType))
                    || (start != null && minute.compareTo(start) < 0) || (end != null && minute.compareTo(end) > 0)) {
                continue;
            }
            body.append(PageEndpoints.row(header.formattedNumber + " " + header.transactionType, String.format(java.util.Locale.US, "%.2f $", header.discount)))
                    .append(PageEndpoints.button("Actions", "setupSevTransactionInfo", trx.get("id").getAsString(),
                            String.valueOf(header.number), "false", "true", "true", "true", "true", "false", "false", "false"));
        }
        return PageEndpoints.page("Transactions", body.length() == 0 ? "<p>No transaction.</p>" : body.toString());
    }

    /**
     * operationsReport.aspx?suid&lang&rid: the driver's numbered transactions of that agency (rid;
     * copies aside), each with its number, type, print mode, date and total, and their total.
     */
    private static Object operationsPage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        if (driver == null) {
            return PageEndpoints.sessionClosed();
        }
        StringBuilder body = new StringBuilder();
        double total = 0;
        for (JsonElement element : transactions(driver)) {
            JsonObject trx = element.getAsJsonObject();
            if (trx.get("number").getAsLong() == 0 || !trx.get("agency").getAsString().equals(PageEndpoints.query(request, "rid"))) {
                continue;
            }
            InvoiceRecord header = server.gson().fromJson(trx.get("invoice"), Invoice.class).getHeader();
            body.append(PageEndpoints.row(header.formattedNumber + " " + header.transactionType + " " + header.printMode + " "
                    + StandInServer.shown(trx.get("date").getAsString()),
                    String.format(java.util.Locale.US, "%.2f $", header.discount)));
            total += header.discount;
        }
        return PageEndpoints.page("Operations", body.length() == 0 ? "<p>No transaction.</p>" : body.toString(),
                PageEndpoints.row("Total", String.format(java.util.Locale.US, "%.2f $", total)), PageEndpoints.button("Close", "closeActivity"));
    }

    /** The seeded voucher of that code (b), or null. */
    private static JsonObject voucher(StandInServer.Request request, StandInServer server) {
        return server.find("vouchers", "code", String.valueOf(request.get("b")));
    }

    /**
     * service/CheckVoucher: -5 for a code that does not exist, -6 for one already used, 2 when the
     * customer's PIN is needed first, else 1 with the customer's name.
     */
    private static Object checkVoucher(StandInServer.Request request, StandInServer server) {
        com.pelterix.common.types.InvoiceRecord reply = new com.pelterix.common.types.InvoiceRecord();
        JsonObject voucher = voucher(request, server);
        if (server.driver(request) == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
        } else if (voucher == null) {
            reply.status = -5;
            reply.message = "The voucher " + request.get("b") + " does not exist.";
        } else if (voucher.has("trip")) {
            reply.status = -6;
            reply.message = "The voucher " + request.get("b") + " was already used.";
        } else {
            reply.status = voucher.has("pin") && !voucher.has("pinChecked") ? 2 : 1;
            reply.message = "Voucher of " + text(voucher, "customer");
        }
        return reply;
    }

    /** service/CheckCustomerPaymentPin: b the voucher, c the customer's PIN; -5 for a wrong one. */
    private static Object checkVoucherPin(StandInServer.Request request, StandInServer server) {
        ReceiptSummary reply = new ReceiptSummary();
        JsonObject voucher = voucher(request, server);
        if (server.driver(request) == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
        } else if (voucher == null || voucher.has("trip")) {
            reply.status = -7;
            reply.message = "The voucher " + request.get("b") + " cannot be used.";
        } else if (!String.valueOf(request.get("c")).equals(text(voucher, "pin"))) {
            reply.status = -5;
            reply.message = "The PIN is not correct.";
        } else {
            voucher.addProperty("pinChecked", true);
            reply.status = 1;
            reply.message = "Voucher of " + text(voucher, "customer");
        }
        return reply;
    }

    /**
     * service/CreateRsvVoucher: b the voucher, c and f the pickup and drop-off addresses; a trip of
     * today for the driver, sent back as the roadmap's reservation with its legs.
     */
    private static Object createVoucherTrip(StandInServer.Request request, StandInServer server) {
        EntrySaver reply = new EntrySaver();
        JsonObject driver = server.driver(request);
        JsonObject voucher = voucher(request, server);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        if (voucher == null || voucher.has("trip") || (voucher.has("pin") && !voucher.has("pinChecked"))) {
            return LoginEndpoints.reply(reply, -5, "The voucher " + request.get("b") + " cannot be used.");
        }
        JsonObject trip = new JsonObject();
        trip.addProperty("uid", "R-" + (6000 + server.state().getAsJsonArray("reservations").size()));
        trip.addProperty("driver", driver.get("uid").getAsString());
        trip.addProperty("day", 0);
        trip.addProperty("time", new SimpleDateFormat("HHmm").format(new Date()));
        trip.addProperty("passenger", text(voucher, "customer"));
        trip.addProperty("from", request.get("c"));
        trip.addProperty("to", request.get("f"));
        server.state().getAsJsonArray("reservations").add(trip);
        voucher.add("trip", trip.get("uid"));
        com.pelterix.common.types.SyncPayload payload = HomeEndpoints.reservationPayload(trip, driver, server);
        reply.owner = HomeEndpoints.dayBatch(driver, 0, server).header;
        reply.detail = payload.session;
        reply.legs = payload.services;
        reply.status = 1;
        return reply;
    }

    private static JsonArray payments(StandInServer server) {
        return server.state().getAsJsonArray("paymentTransactions");
    }

    /**
     * pay/BeforePayment: a card payment about to start (c processor, d trip, f amount, g tip) is
     * kept with the driver's payments as pending; the reply's itemCode is its id.
     */
    private static Object beforePayment(StandInServer.Request request, StandInServer server) {
        ItemRef reply = new ItemRef();
        JsonObject driver = server.find("drivers", "session", String.valueOf(request.get("a")));
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        if (request.get("f") == null || Double.parseDouble(request.get("f")) <= 0) {
            reply.status = 0;
            return reply;
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("uid", "PAY-" + (payments(server).size() + 1));
        payment.add("driver", driver.get("uid"));
        payment.addProperty("day", 0);
        payment.addProperty("reservation", request.get("d") != null ? request.get("d") : "");
        payment.addProperty("amount", request.get("f"));
        if (request.get("g") != null) {
            payment.addProperty("tip", request.get("g"));
        }
        payment.addProperty("method", "Card");
        payment.addProperty("status", "PENDING");
        payment.addProperty("terminal", request.get("c"));
        // the card as the pay server knows it: one tendered through the processor
        JsonObject card = new JsonObject();
        card.addProperty("type", "CARD");
        card.addProperty("network", request.get("c"));
        card.addProperty("entry", "POS");
        payment.add("card", card);
        payments(server).add(payment);
        reply.status = 1;
        reply.itemCode = payment.get("uid").getAsString();
        return reply;
    }

    /** pay/CancelPayment and pay/ConfirmPayment: the pending payment "c" is cancelled or confirmed. */
    private static Object endPayment(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.find("drivers", "session", String.valueOf(request.get("a")));
        if (driver != null) {
            for (JsonElement element : payments(server)) {
                JsonObject payment = element.getAsJsonObject();
                if (payment.get("uid").getAsString().equals(request.get("c")) && payment.get("driver").equals(driver.get("uid"))
                        && "PENDING".equals(payment.get("status").getAsString())) {
                    payment.addProperty("status", request.name.equals("ConfirmPayment") ? "APPROVED" : "CANCELLED");
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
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

    /** /EmailUserRpt: keeps the user report sent to the address in "c" (d the agency, e its QR code). */
    private static Object emailUserReport(StandInServer.Request request, StandInServer server) {
        CompanyInfo reply = new CompanyInfo();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        if (request.get("c") == null || !request.get("c").contains("@")) {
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
        boolean copy = "DUP".equals(header.printMode) || "RPR".equals(header.printMode);
        if (!copy && header.number <= lastNumber(transactions, header)) {
            return null;
        }
        String id = java.util.UUID.randomUUID().toString();
        JsonObject trx = new JsonObject();
        trx.addProperty("id", id);
        trx.addProperty("agency", header.payload);
        trx.addProperty("mandataire", String.valueOf(header.owner));
        trx.addProperty("number", copy ? 0 : header.number);
        trx.addProperty("signature", header.shippingAddress);
        trx.addProperty("total", header.discount);
        trx.addProperty("date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        header.transactionId = id;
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
