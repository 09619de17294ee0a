/*
 * Stand-in server (not part of the app): the web pages of the web server (WebUrl) that the app
 * shows in its web views (WebViewActivity and its subclasses, WebNoteDialog): each a plain HTML
 * page built from its query and the state, whose buttons call the JavaScript bridge that the
 * screen registers for it (androidInterface.*). A page is known by its file name (the folders of
 * its path are the request's args); the other areas register theirs from their own Endpoints
 * classes with page(), button() and query(). See StandInServer.
 *
 * State used:
 *   drivers[]               the driver whose open session the query's suid is; a closed session
 *                           gives a page whose button tells the app (invalidSession)
 *   vehicles[], reservations[]   the driver's vehicle (Agreement, MyProfile) and trips (LoginNote,
 *                           Boarding: its ruid, opened through getReservation)
 *   privacyPolicy{en,fr}    the text of the privacy policy in each language
 *   paymentTransactions[]   the driver's payments (PaymentTransactions: a receipt for each), as
 *                           their processor reported them (/GetPayment on the service server),
 *                           and those started on the pay server (SevEndpoints)
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelterix.common.types.PaymentRecord;
import com.pelterix.common.types.ProcessorPaymentCardInfo;
import com.pelterix.common.types.ProcessorPaymentInfo;

import java.util.ArrayList;
import java.util.List;

final class PageEndpoints {

    private PageEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle("PrivacyPolicyEn.aspx", (request, s) -> privacyPolicy("en", s));
        server.handle("PrivacyPolicyFr.aspx", (request, s) -> privacyPolicy("fr", s));
        server.handle("LoginNote.aspx", PageEndpoints::loginNote);
        server.handle("MyProfile.aspx", PageEndpoints::profile);
        server.handle("Agreement.aspx", PageEndpoints::agreement);
        server.handle("PaymentTransactions.aspx", PageEndpoints::paymentTransactions);
        server.handle("Boarding.aspx", PageEndpoints::boarding);
        server.handle("GetPayment", PageEndpoints::payment);
    }

    // ---------------------------------------------------------------- pages

    /** The privacy policy of the service, in the page's language. */
    private static Object privacyPolicy(String language, StandInServer server) {
        JsonObject policy = server.state().getAsJsonObject("privacyPolicy");
        return page(language.equals("fr") ? "Politique de confidentialité" : "Privacy policy",
                "<p>" + escape(policy.get(language).getAsString()) + "</p>");
    }

    /** The note shown after the login: the driver's trips of today. */
    private static Object loginNote(StandInServer.Request request, StandInServer server) {
        JsonObject driver = driver(request, server);
        if (driver == null) {
            return sessionClosed();
        }
        List<JsonObject> trips = trips(driver, 0, server);
        StringBuilder body = new StringBuilder("<p>Hello " + escape(driver.get("name").getAsString()) + ", you have "
                + trips.size() + " trip(s) today.</p><ul>");
        for (JsonObject trip : trips) {
            body.append("<li>").append(escape(trip.get("time").getAsString() + " " + trip.get("passenger").getAsString()))
                    .append("</li>");
        }
        return page("Note", body + "</ul>");
    }

    /** The driver's profile: name, pocket number, company, phone and vehicle. */
    private static Object profile(StandInServer.Request request, StandInServer server) {
        JsonObject driver = driver(request, server);
        if (driver == null) {
            return sessionClosed();
        }
        JsonObject vehicle = server.find("vehicles", "id", HomeEndpoints.vehicleOf(driver));
        return page(driver.get("name").getAsString(),
                row("Pocket", driver.get("pocket").getAsString()),
                row("Company", driver.get("company").getAsString()),
                row("Phone", driver.get("phone").getAsString()),
                row("Vehicle", vehicle == null ? "" : vehicle.get("label").getAsString()));
    }

    /** The agreement between the company and the driver, for the vehicle the app names (vignette). */
    private static Object agreement(StandInServer.Request request, StandInServer server) {
        JsonObject driver = driver(request, server);
        if (driver == null) {
            return sessionClosed();
        }
        JsonObject vehicle = server.find("vehicles", "label", String.valueOf(query(request, "vignette")));
        if (vehicle == null) {
            return page("Agreement", "<p>No vehicle " + escape(query(request, "vignette")) + ".</p>",
                    button("Close", "closeActivity"));
        }
        String text = "Agreement between " + driver.get("company").getAsString() + " and " + driver.get("name").getAsString()
                + " (pocket " + driver.get("pocket").getAsString() + ") for the vehicle " + vehicle.get("label").getAsString()
                + ", plate " + vehicle.get("plate").getAsString() + ".";
        // Print hands the text to the printer, tagged as WebViewActivity's print prints it ([C], [L] lines)
        return page("Agreement", "<p>" + escape(text) + "</p>",
                button("Print", "print", "agreement", "[C]\nAGREEMENT\n[L]\n" + text),
                button("Close", "closeActivity"));
    }

    /** The driver's payments, newest day first, each with a button that reprints its receipt. */
    private static Object paymentTransactions(StandInServer.Request request, StandInServer server) {
        JsonObject driver = driver(request, server);
        if (driver == null) {
            return sessionClosed();
        }
        List<JsonObject> payments = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("paymentTransactions")) {
            if (element.getAsJsonObject().get("driver").getAsString().equals(driver.get("uid").getAsString())) {
                payments.add(element.getAsJsonObject());
            }
        }
        payments.sort((a, b) -> Integer.compare(b.get("day").getAsInt(), a.get("day").getAsInt()));
        StringBuilder body = new StringBuilder(payments.isEmpty() ? "<p>No payment.</p>" : "");
        for (JsonObject payment : payments) {
            body.append(row(StandInServer.shown(StandInServer.day(payment.get("day").getAsInt())) + " " + payment.get("reservation").getAsString(),
                    payment.get("amount").getAsString() + " " + payment.get("method").getAsString()))
                    .append(button("Receipt " + payment.get("uid").getAsString(), "receipt", payment.get("uid").getAsString()));
        }
        return page("Payment transactions", body.toString(), button("Close", "closeActivity"));
    }

    /** /GetPayment: c = one of the driver's payments, with its total, tip and card as the processor gave them. */
    private static Object payment(StandInServer.Request request, StandInServer server) {
        PaymentRecord reply = new PaymentRecord();
        JsonObject driver = server.driver(request);
        JsonObject row = server.find("paymentTransactions", "uid", String.valueOf(request.get("c")));
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
        } else if (row != null && row.get("driver").getAsString().equals(driver.get("uid").getAsString())) {
            ProcessorPaymentInfo payment = new ProcessorPaymentInfo();
            payment.paymentId = row.get("uid").getAsString();
            payment.date = StandInServer.shown(StandInServer.day(row.get("day").getAsInt()));
            payment.reference = row.get("reservation").getAsString();
            payment.status = row.get("status").getAsString();
            payment.approvalCode = row.has("approval") ? row.get("approval").getAsString() : null;
            payment.terminalId = row.get("terminal").getAsString();
            payment.currency = "CAD";
            payment.amount = row.get("amount").getAsDouble();
            payment.tipAmount = row.has("tip") ? row.get("tip").getAsDouble() : null;
            payment.totalAmount = payment.amount + (payment.tipAmount != null ? payment.tipAmount : 0);
            JsonObject card = row.getAsJsonObject("card");
            payment.cardInfo = new ProcessorPaymentCardInfo();
            payment.cardInfo.cardType = card.get("type").getAsString();
            payment.cardInfo.network = card.get("network").getAsString();
            payment.cardInfo.entryMode = card.get("entry").getAsString();
            reply.payment = payment;
            reply.status = 1;
        }
        return reply;
    }

    /** A scanned boarding pass: the reservation (ruid) it stands for, which the driver opens. */
    private static Object boarding(StandInServer.Request request, StandInServer server) {
        JsonObject driver = driver(request, server);
        if (driver == null) {
            return sessionClosed();
        }
        String ruid = String.valueOf(query(request, "ruid"));
        JsonObject trip = server.find("reservations", "uid", ruid);
        if (trip == null || !trip.get("driver").getAsString().equals(driver.get("uid").getAsString())) {
            return page("Boarding", "<p>Reservation " + escape(ruid) + " is not yours.</p>", button("Close", "closeActivity"));
        }
        return page("Boarding " + ruid,
                row("Passenger", trip.get("passenger").getAsString()),
                row("When", StandInServer.day(trip.get("day").getAsInt()) + " " + trip.get("time").getAsString()),
                row("From", trip.get("from").getAsString()),
                row("To", trip.get("to").getAsString()),
                button("Open the reservation", "getReservation", ruid),
                button("Close", "closeActivity"));
    }

    // ---------------------------------------------------------------- for every area's pages

    /** The value of a parameter of the page's query (suid, lang, ...), or null. */
    static String query(StandInServer.Request request, String key) {
        if (request.query != null) {
            for (String pair : request.query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && pair.substring(0, equals).equalsIgnoreCase(key)) {
                    return pair.substring(equals + 1);
                }
            }
        }
        return null;
    }

    /** The driver whose open session the query carries as suid, or null. */
    static JsonObject driver(StandInServer.Request request, StandInServer server) {
        String session = query(request, "suid");
        return session == null ? null : server.find("drivers", "session", session);
    }

    /** The page for a closed session: its button tells the app, which logs out. */
    static String sessionClosed() {
        return page("Session closed", "<p>Your session has ended.</p>",
                button("Log in again", "invalidSession", "invalid_session"));
    }

    /** A page: its title, then the parts of its body (HTML, e.g. from row() and button()). */
    static String page(String title, String... body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + String.join("", body) + "</body></html>";
    }

    /** A labelled value. */
    static String row(String label, String value) {
        return "<p><b>" + escape(label) + "</b>: " + escape(value) + "</p>";
    }

    /** A button that calls androidInterface.method('arg', ...) of the screen's bridge; true and false go as booleans, line breaks as \n. */
    static String button(String label, String method, String... args) {
        return "<button onclick=\"" + escape(call(method, args)) + "\">" + escape(label) + "</button>";
    }

    /** The page's script that calls androidInterface.method('arg', ...) as the page loads. */
    static String script(String method, String... args) {
        return "<script>" + call(method, args) + "</script>";
    }

    private static String call(String method, String... args) {
        List<String> quoted = new ArrayList<>();
        for (String arg : args) {
            quoted.add(arg.equals("true") || arg.equals("false") ? arg : "'" + arg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'");
        }
        return "androidInterface." + method + "(" + String.join(",", quoted) + ")";
    }

    static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The driver's trips of a day (offset from today), in the order of the seed. */
    private static List<JsonObject> trips(JsonObject driver, int offset, StandInServer server) {
        List<JsonObject> trips = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("reservations")) {
            JsonObject trip = element.getAsJsonObject();
            if (trip.get("driver").getAsString().equals(driver.get("uid").getAsString()) && trip.get("day").getAsInt() == offset) {
                trips.add(trip);
            }
        }
        return trips;
    }
}
